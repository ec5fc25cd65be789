/*
 * A popup panel, a plain Group rather than a BaseScreen, that offers to pass the current level for
 * watching a rewarded video. Its content is built in the constructor. The first act call after it
 * gains a parent moves state from None to Init and slides it horizontally to the centre of a 640
 * px width. A reward only calls rewardListener; the panel does not hide itself or change state.
 */
package game.winscreen;

import app.ui.GameAssets;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import game.board.ActionButton;
import game.board.TextLabel;
import game.board.TextureSprite;
import levels.BoardHost;
import managers.Localization;
import managers.ServiceLocator;
import screens.GameState;

public class PassLevelDialog extends Group {
    /**
     * Used here only as a one-shot flag, so the intro starts at most once.
     */
    BaseScreen.State state = BaseScreen.State.None;
    private GameState game;
    private BoardHost.Callback rewardListener;

    public PassLevelDialog(GameState game) {
        this.game = game;
        buildContent();
    }

    private void buildContent() {
        Actor bg = new TextureSprite(GameAssets.getDialogScreen().findRegion("free_coin_bg"));
        // Scaled 1.2 by 1.1 around its bottom centre. The group size below uses the unscaled size,
        // so the stretched edges reach past the group's bounds.
        bg.setOrigin(Align.bottom);

        bg.setScale(1.2f, 1.1f);

        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        TextLabel text = new TextLabel(Localization.getInstance().getString("pass_level"), "dialog_text");
        text.setWidth(375);
        text.setHeight(100);
        text.setWrap(true);
        text.setFontScale(Localization.getInstance().getFloat("pass_level_text"));
        text.setAlignment(Align.center);
        // Starts 30 px left of the group's origin and wraps within 375 px.
        text.setPosition(-30, 10);
        addActor(text);

        final ActionButton btnVideo = UiFactory.createVideoButtonWithLabel(Localization.getInstance().getString("pass"));
        btnVideo.setPosition(355, 21);
        addActor(btnVideo);

        btnVideo.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.getInstance().getPlatform().logEvent("my_ads", "video_reward", "pass_level");
                ServiceLocator.getInstance().getPlatform().showRewardedVideo(new BoardHost.RewardCallback() {
                    @Override
                    public void onRewarded() {
                        // With no listener set, a reward has no effect.
                        if (rewardListener != null) rewardListener.onComplete();
                    }

                    @Override
                    public void onDismissed() {
                    }
                });

            }
        }));

        Actor spinner = new TextureSprite(GameAssets.getDialogScreen().findRegion("win_item2"));
        spinner.setOrigin(Align.center);
        spinner.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(10, 0.15f)));
        spinner.setPosition(btnVideo.getX() + (btnVideo.getWidth() - spinner.getWidth()) / 2, btnVideo.getY() + (btnVideo.getHeight() - spinner.getHeight()) / 2 + 9);
        spinner.setScale(.8f);
        // Placed right after the button in child order, so the spinner draws over it.
        addActorAfter(btnVideo, spinner);

    }

    /**
     * Keeps the current y and moves x to (640 - width) / 2 over 0.4 s. If there is no stage at
     * this point, state is already Init, so act does not try again.
     */
    protected void startIntro() {
        if (getStage() != null) {
            addAction(Actions.sequence(Actions.moveTo((640 - getWidth()) / 2, getY(), 0.4f)));
        }

    }

    public void setRewardListener(BoardHost.Callback listener) {
        this.rewardListener = listener;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (state == BaseScreen.State.None) {
            if (hasParent()) {
                state = BaseScreen.State.Init;
                startIntro();
            }
        }
    }

}
