/*
 * Shows a tap-to-close message bubble: a wrapped text label over a bubble picture, both sized to
 * the text. The constructor lays it out at full width and fitContent can narrow it later. show()
 * scales it in from nothing, and the click listener starts close(), which fades it, takes it off
 * its parent and then runs the callback set with setCallback.
 */
package game.winscreen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.ui.GameAssets;
import game.board.TextLabel;
import game.board.TextureSprite;
import levels.BoardHost;

/**
 * A message bubble: a wrapped text on a bubble 320 wide, placed by its lower left corner. show()
 * pops it in; a tap closes it: it fades out, leaves its parent and calls the callback.
 */
public class LevelData extends Group {
	private static final float WIDTH = 320;
	private static final float PAD = 20;

	private final TextureSprite bubble;
	private final TextLabel label;
	private BoardHost.Callback callback;

	public LevelData(String text, float x, float y) {
		bubble = new TextureSprite(GameAssets.getDialogScreen().findRegion("message_bubble"));
		addActor(bubble);
		label = new TextLabel(text, "dialog_text");
		label.setWrap(true);
		label.setAlignment(Align.center);
		addActor(label);
		layout(WIDTH);
		setPosition(x, y);
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});
	}

	/** Sizes the bubble to the text wrapped at the given width. */
	private void layout(float width) {
		// The width goes on first because a wrapped label's preferred height depends on it. At the
		// full 320 the text gets 280, and a text 60 high makes a bubble 100 high.
		label.setWidth(width - 2 * PAD);
		float height = label.getPrefHeight() + 2 * PAD;
		label.setBounds(PAD, PAD, width - 2 * PAD, height - 2 * PAD);
		bubble.setSize(width, height);
		setSize(width, height);
		// A centre origin makes show()'s scale grow from the middle of the bubble, not its corner.
		setOrigin(Align.center);
	}

	/** Narrows the bubble to the text when it is shorter than one line. */
	public void fitContent() {
		// Wrap is off only while one line is measured. A text 150 wide gives a bubble 190 wide,
		// and one wider than 280 keeps 320.
		label.setWrap(false);
		float textWidth = label.getPrefWidth();
		label.setWrap(true);
		layout(Math.min(WIDTH, textWidth + 2 * PAD));
	}

	public void show() {
		setScale(0);
		addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
	}

	/** Called when the bubble is closed by a tap. */
	public void setCallback(BoardHost.Callback callback) {
		this.callback = callback;
	}

	private void close() {
		// Touch goes off first so a second tap during the fade cannot queue a second close.
		setTouchable(Touchable.disabled);
		addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.run(new Runnable() {
			@Override
			public void run() {
				remove();
				if (callback != null) callback.onComplete();
			}
		})));
	}
}
