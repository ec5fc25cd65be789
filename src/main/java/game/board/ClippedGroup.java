/*
 * Draws its children clipped to its own rectangle, with the batch flushed around the scissor.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ClippedGroup extends Group{
	@Override
	public void draw(Batch b, float parentAlpha) {
		// Pending draws are flushed first so that sprites batched before this group are not
		// clipped.
		b.flush();
		// draw children only inside this group's bounds
		if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
			super.draw(b, parentAlpha);
			b.flush();
			clipEnd();
		}
	}
}
