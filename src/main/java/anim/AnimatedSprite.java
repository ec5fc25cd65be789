/*
 * Plays a frame animation as a scene2d actor. act advances the clock once the start delay has run
 * out. draw picks the frame for that clock and tints it with the actor's colour times the parent
 * alpha, then scales and turns it about the actor's origin. A one-shot sprite fires its callback
 * and leaves its parent the first time the clock passes the animation's end, and restart rewinds
 * it for another run.
 */
package anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import levels.BoardHost;

/**
 * An actor playing a frame animation, sized like its first frame. It loops unless made with mode 1:
 * then it plays the frames once, calls the completion callback and takes itself off its parent.
 */
public class AnimatedSprite extends Actor {
	private final Animation<TextureRegion> animation;
	private final boolean once;
	private float time;
	private float delay;
	private boolean finished;
	private BoardHost.Callback onComplete;

	public AnimatedSprite(Array<? extends TextureRegion> frames, float frameDuration) {
		this(frames, frameDuration, 0);
	}

	public AnimatedSprite(Array<? extends TextureRegion> frames, float frameDuration, int mode) {
		// Any mode other than 1 gives a looping sprite.
		once = mode == 1;
		animation = new Animation<TextureRegion>(frameDuration, frames,
				once ? Animation.PlayMode.NORMAL : Animation.PlayMode.LOOP);
		TextureRegion first = frames.first();
		// draw always uses this size, so later frames of another size are stretched to it.
		setSize(first.getRegionWidth(), first.getRegionHeight());
	}

	public void setPlayMode(Animation.PlayMode mode) {
		animation.setPlayMode(mode);
	}

	/** Shows the first frame for this many seconds before the animation starts. */
	public void setDelay(float seconds) {
		delay = seconds;
	}

	/** Plays again from the first frame. */
	public void restart() {
		time = 0;
		finished = false;
	}

	public void setOnComplete(BoardHost.Callback callback) {
		onComplete = callback;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// While the delay runs, time stays 0 and draw shows the first frame. The step that ends
		// the delay is not added to the clock: with a delay of 0.05 and a delta of 0.1, delay
		// becomes -0.05 and time is still 0.
		if (delay > 0) {
			delay -= delta;
			return;
		}
		time += delta;
		// finished keeps the callback to a single call even if the sprite is acted on again before
		// restart.
		if (once && !finished && animation.isAnimationFinished(time)) {
			finished = true;
			if (onComplete != null) onComplete.onComplete();
			remove();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(animation.getKeyFrame(time), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
				getScaleX(), getScaleY(), getRotation());
	}
}
