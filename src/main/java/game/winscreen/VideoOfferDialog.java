/*
 * Shows the win screen's video offer: a background with a wrapped localized text, a video button
 * on the right and a Later button on the left of the same row. Both buttons play the exit
 * animation and finish the screen. Only the video button then runs onAccept.
 */
package game.winscreen;

import app.ui.GameAssets;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.board.ActionButton;
import game.board.TextLabel;
import levels.BoardHost;
import managers.Localization;

/**
 * The win screen's offer of a rewarded video for 100 coins. Accepting closes the offer, then runs
 * onAccept, which plays the video and pays; later only closes it.
 */
public class VideoOfferDialog extends BaseScreen {
    private final BoardHost.Callback onAccept;

    public VideoOfferDialog(BoardHost.Callback onAccept) {
        this.onAccept = onAccept;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        Actor bg = UiFactory.createWinBackgroundTop();
        bg.setPosition(77, 420);
        root.addActor(bg);

        TextLabel text = new TextLabel(Localization.getInstance().getString("video_offer"), "dialog_text");
        text.setWidth(bg.getWidth() - 30);
        // The text starts 130 below the top of the background and is inset 15 on each side.
        text.setPosition(bg.getX() + 15, bg.getY() + bg.getHeight() - 130);
        text.setAlignment(Align.center);
        text.setWrap(true);
        root.addActor(text);

        ActionButton btnWatch = UiFactory.createFreeVideoButton();
        btnWatch.setPosition(bg.getX() + 269, bg.getY() + 25);
        root.addActor(btnWatch);
        // finish runs before onAccept, so the offer is gone before whatever onAccept starts. Both
        // wait for the exit animation.
        btnWatch.setClickAction(Actions.run(() -> exit(Actions.run(() -> {
            finish();
            onAccept.onComplete();
        }))));

        ActionButton btnLater = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_gray_medium"));
        btnLater.setLabel(Localization.getInstance().getString("later"), "button", 0);
        btnLater.setPosition(bg.getX() + 44, btnWatch.getY());
        root.addActor(btnLater);
        btnLater.setClickAction(Actions.run(() -> exit(Actions.run(this::finish))));
    }
}
