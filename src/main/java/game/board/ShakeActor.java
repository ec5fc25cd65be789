/*
 * An actor with no picture whose act moves its grandparent group by a random offset that shrinks
 * to nothing over its duration. Each act first undoes the last offset, so the shakes never add up
 * and the group ends where it started.
 */
package game.board;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Put on the board's tile layer when a blocker breaks. The board waits while that layer has
 * children, so nothing falls until this has gone, after 0.3 s or the given time. Meanwhile it
 * shakes the board (the group holding the layer) by a few units, less and less, and leaves it
 * where it was.
 */
public class ShakeActor extends Actor {
	private final float duration;
	private float time;
	private float dx;
	private float dy;

	public ShakeActor() {
		this(0.3f);
	}

	public ShakeActor(float seconds) {
		duration = seconds;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		time += delta;
		Group board = getParent() == null ? null : getParent().getParent();
		if (board != null) board.moveBy(-dx, -dy);
		dx = dy = 0;
		if (time >= duration) {
			remove();
			return;
		}
		// The offset shrinks in a straight line. With 0.3 s, at 0.15 s each axis moves by up to 2
		// units.
		float reach = 4f * (1 - time / duration);
		dx = MathUtils.random(-reach, reach);
		dy = MathUtils.random(-reach, reach);
		if (board != null) board.moveBy(dx, dy);
	}
}
