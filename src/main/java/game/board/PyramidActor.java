/*
 * A 140 by 140 group holding one picture, which build swaps for the next numbered pyramid picture.
 * step counts the pictures shown after the ground. build looks up step + 1 and counts it only when
 * the atlas has it, so hits after the top change nothing.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.ui.GameAssets;

/**
 * The big pyramid, two cells by two, built up a step a hit: big_pyramid0 is the bare ground,
 * big_pyramid1 and on the steps. Past the last picture the last one stays.
 */
public class PyramidActor extends Group {
	private final TextureSprite picture;
	private int step;

	public PyramidActor() {
		TextureRegion ground = GameAssets.getMainIconPyramid().findRegion("big_pyramid0");
		picture = new TextureSprite(ground, 140, 140);
		addActor(picture);
		setSize(140, 140);
	}

	/** Shows the next step with a little bounce. */
	public void build() {
		TextureRegion next = GameAssets.getMainIconPyramid().findRegion("big_pyramid" + (step + 1));
		if (next == null) return;
		step++;
		picture.applyTextureWithSize(next, 140, 140);
		picture.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(1, 1, 0.1f)));
	}
}
