/*
 * Endless horizontally scrolling bar. Two copies of one texture sit side by side in a group
 * clipped to one copy's size. The group slides left by one width, then snaps back.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SlidingBar extends ClippedGroup{
	public SlidingBar(TextureRegion barIcon, float duration, float width, float height){
		buildBar(barIcon, duration, width, height);
	}

	private void buildBar(TextureRegion barIcon, float duration, float width, float height){
		Group bgGroup = new Group();
		addActor(bgGroup);
		bgGroup.addActor(new TextureSprite(barIcon, width, height));
		Actor bar = new TextureSprite(barIcon, width, height);
		// The second copy starts where the first ends. With width 100, at x -100 the view shows
		// exactly what it showed at x 0, so the jump back is invisible.
		bar.setPosition(width, 0);
		bgGroup.addActor(bar);
		bgGroup.setSize(2 * width, 2 * height);
		setSize(width, height);
		// scroll left by one width, then jump back for a seamless loop
		bgGroup.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-width, 0, duration), Actions.moveTo(0, 0))));

	}
}
