/*
 * Plays the frames only while the playing flag is set. Each frame lasts 0.1 seconds.
 */
package sprites;

import anim.AnimatedSprite;
import app.ui.GameAssets;

/**
 * The main-icon picture of a piece kind with its frames (regions of that name, by index). It shows
 * the first frame until startAnimation, loops the frames until stopAnimation, then shows the first
 * frame again.
 */
public class AnimatedTileSprite extends AnimatedSprite {
	private boolean playing;

	public AnimatedTileSprite(String kindName) {
		super(GameAssets.getMainIcon().findRegions(kindName), 0.1f);
	}

	public void startAnimation() {
		playing = true;
		restart();
	}

	public void stopAnimation() {
		playing = false;
		restart();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// While stopped, every tick rewinds to the first frame, so the time that super.act has
		// just added never shows.
		if (!playing) restart();
	}
}
