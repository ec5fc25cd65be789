/*
 * A 140 by 140 group showing the big locker picture. Each call to getTarget adds a fresh candy
 * centred on the locker and returns it. The locker never takes its candies back itself, so the
 * caller must move or remove each one.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.ui.GameAssets;

/**
 * The big locker, two cells by two. Each hit hands out a candy for the goal counter.
 */
public class CandyIcon extends Group {
	public CandyIcon() {
		TextureRegion locker = GameAssets.getMainIcon().findRegion("BigLocker");
		addActor(new TextureSprite(locker, locker.getRegionWidth() * 0.7777778f, locker.getRegionHeight() * 0.7777778f));
		setSize(140, 140);
	}

	/** A candy put on the middle of the locker, for the caller to fly to the goal counter. */
	public Actor getTarget() {
		TextureSprite candy = new TextureSprite(GameAssets.getMainIcon().findRegion("candy"));
		candy.setPosition((getWidth() - candy.getWidth()) / 2, (getHeight() - candy.getHeight()) / 2);
		addActor(candy);
		return candy;
	}
}
