/*
 * Builds the free-moves strip under the level intro: a background that sets the group's size, a
 * wrapped localized text and a video button to its right. A press runs the free-move callback once
 * and disables the button. hide() later fades the strip and removes it from its parent.
 */
package game.winscreen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import app.ui.GameAssets;
import app.ui.UiFactory;
import game.board.ActionButton;
import game.board.TextLabel;
import game.board.TextureActor;
import levels.BoardHost;
import managers.Localization;

/**
 * The free-moves offer under the level intro: a text and a video button. The first press calls the
 * free-move callback (the intro shows the rewarded video there); hide() fades the panel out.
 */
public class MissionDialog extends Group {
    private BoardHost.Callback freeMoveCallback;
    private boolean used = false;

    public MissionDialog() {
        Actor bg = new TextureActor(GameAssets.getDialogScreen().findRegion("free_coin_bg"));
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        final ActionButton button = UiFactory.createVideoButtonWithLabel(Localization.getInstance().getString("free"));
        // The button is right-aligned 15 from the edge and centred on the background's height.
        button.setPosition(getWidth() - button.getWidth() - 15, (getHeight() - button.getHeight()) / 2);

        TextLabel text = new TextLabel(Localization.getInstance().getString("free_moves"), "dialog_text");
        // The text runs from x 20 to 10 short of the button, so the two never overlap.
        text.setBounds(20, 0, button.getX() - 30, getHeight());
        text.setWrap(true);
        text.setAlignment(Align.center);
        // The font scale is read from the localization under the same key as the text.
        text.setFontScale(Localization.getInstance().getFloat("free_moves"));
        addActor(text);
        addActor(button);

        button.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The offer is taken once; the button then stays pressed.
                if (used || freeMoveCallback == null) return;
                // A press before setFreeMoveCallback does nothing and leaves the offer open. used
                // is set before the callback runs.
                used = true;
                button.setTouchable(Touchable.disabled);
                freeMoveCallback.onComplete();
            }
        }));
    }

    public void setFreeMoveCallback(BoardHost.Callback callback) {
        this.freeMoveCallback = callback;
    }

    public void hide() {
        // Nothing can be pressed during the 0.3 second fade, and then the strip leaves its parent.
        setTouchable(Touchable.disabled);
        addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
    }
}
