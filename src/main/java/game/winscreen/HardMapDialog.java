/*
 * Offers the hard map for a rewarded video: an info dialog whose OK button moves left to make room
 * for a video button. The caller's one RewardCallback serves two paths: InfoDialog runs its
 * onDismissed when the dialog is closed, and the video's own callback forwards to it after
 * unlocking and opening the hard map.
 */
package game.winscreen;

import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import dialogs.InfoDialog;
import game.board.ActionButton;
import levels.BoardHost;
import levels.SaveData;
import managers.ServiceLocator;

/**
 * The offer of the hard map: the notice with a button beside its OK that opens the hard map for a
 * rewarded video. A watched video unlocks the hard map, shows it and calls onRewarded; closing the
 * dialog, or a video not watched to the end, calls onDismissed.
 */
public class HardMapDialog extends InfoDialog {
    /**
     * Kept so the video's result, which the platform reports later through the inner callback, can
     * reach the caller.
     */
    private final BoardHost.RewardCallback callback;

    public HardMapDialog(String title, String text, BoardHost.RewardCallback callback) {
        super(title, text, callback::onDismissed);
        this.callback = callback;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        ok.setX(panel.getX() + 44);
        ActionButton btnWatch = UiFactory.createFreeVideoButton();
        // Centres the video button on the OK button's height, whatever the two heights are, 225 to
        // the right of OK.
        btnWatch.setPosition(panel.getX() + 269, ok.getY() + (ok.getHeight() - btnWatch.getHeight()) / 2);
        root.addActor(btnWatch);
        btnWatch.setClickAction(Actions.run(() -> ServiceLocator.getInstance().getPlatform().showRewardedVideo(
                new BoardHost.RewardCallback() {
                    @Override
                    public void onRewarded() {
                        // The unlock is written and saved before the hard map screen is shown and
                        // before the caller hears of the reward.
                        SaveData.putBoolean("HardMapUnlocked", true);
                        SaveData.save();
                        ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL_HARD);
                        callback.onRewarded();
                    }

                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                })));
    }
}
