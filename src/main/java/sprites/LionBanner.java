/*
 * Parses each sprite file once per path into a shared static map, then builds a TextureRegion
 * animation from the atlas for the requested name. The constructors start on the name of the first
 * child element. setAnimation rebuilds the frames, sizes the actor to the first frame and calls
 * show to rewind the clock. act advances the time and, for a non-looping animation, fires the
 * single finish listener and removes the actor once; draw picks the key frame for the elapsed
 * time.
 */
package sprites;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import levels.BoardHost;

/**
 * An actor that plays the named animations of a sprite file over an atlas. A sprite file lists
 * animations, each with its frames (atlas regions), a frame time and whether it loops:
 * <pre>
 * &lt;Sprite&gt;
 *   &lt;Animation name="Loading" frameTime="0.1" loop="true"&gt;&lt;Frame region="loading"/&gt;&lt;/Animation&gt;
 * &lt;/Sprite&gt;
 * </pre>
 * The first animation plays until setAnimation picks another; one that doesn't loop removes the
 * actor when it has played. The actor is drawn centred on its
 * position; its origin is taken from the corner of the frame drawn.
 */
public class LionBanner extends Actor {
	/** Parsed sprite files by path. */
	public static final HashMap<String, XmlReader.Element> banners = new HashMap<String, XmlReader.Element>();

	private final XmlReader.Element sprite;
	private final TextureAtlas atlas;
	private Animation<TextureRegion> animation;
	private float time;
	private boolean finished;
	private BoardHost.Callback finishListener;

	public LionBanner(String xmlPath, TextureAtlas atlas) {
		// The cache is keyed by the exact path string, and nothing in this class clears it, so
		// each file is read from disk at most once per spelling.
		XmlReader.Element parsed = banners.get(xmlPath);
		if (parsed == null) {
			parsed = new XmlReader().parse(Gdx.files.internal(xmlPath));
			banners.put(xmlPath, parsed);
		}
		this.sprite = parsed;
		this.atlas = atlas;
		// Child 0 supplies the starting name, so a sprite file needs at least one child element.
		setAnimation(sprite.getChild(0).getAttribute("name"));
	}

	/**
	 * A copy shares the parsed element and atlas but has its own clock, flags and listener. It
	 * starts on the first animation, not on the template's current one.
	 */
	public LionBanner(LionBanner template) {
		this(template.sprite, template.atlas);
	}

	private LionBanner(XmlReader.Element sprite, TextureAtlas atlas) {
		this.sprite = sprite;
		this.atlas = atlas;
		setAnimation(sprite.getChild(0).getAttribute("name"));
	}

	/** Plays the named animation from its first frame. */
	public void setAnimation(String name) {
		for (XmlReader.Element anim : sprite.getChildrenByName("Animation")) {
			if (!anim.getAttribute("name").equals(name)) continue;
			Array<TextureRegion> frames = new Array<TextureRegion>();
			for (XmlReader.Element frame : anim.getChildrenByName("Frame"))
				frames.add(atlas.findRegion(frame.getAttribute("region")));
			// frameTime defaults to 0.1 seconds and loop defaults to true, so an animation repeats
			// unless it says loop="false".
			animation = new Animation<TextureRegion>(anim.getFloatAttribute("frameTime", 0.1f), frames,
					anim.getBooleanAttribute("loop", true) ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL);
			// An animation must list at least one Frame, and the actor takes the size of the first
			// one.
			TextureRegion first = frames.first();
			setSize(first.getRegionWidth(), first.getRegionHeight());
			show();
			return;
		}
		throw new IllegalArgumentException("no animation " + name + " in sprite");
	}

	/** Restarts the current animation. */
	public void show() {
		time = 0;
		finished = false;
		setVisible(true);
	}

	/**
	 * Only one listener is held; a second call replaces the first.
	 */
	public void addFinishListener(BoardHost.Callback listener) {
		finishListener = listener;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		time += delta;
		// A one-shot animation leaves the stage when it has played.
		if (!finished && animation.getPlayMode() == Animation.PlayMode.NORMAL && animation.isAnimationFinished(time)) {
			// finished stays set until show runs again, so the listener fires and the actor is
			// removed once per play.
			finished = true;
			if (finishListener != null) finishListener.onComplete();
			remove();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		TextureRegion frame = animation.getKeyFrame(time);
		// The batch alpha is the actor's alpha times the parent's, so a fade on an enclosing group
		// also fades this actor.
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
		// Subtracting half the size centres the frame on the actor's position. The origin is
		// passed unchanged, so scale and rotation pivot relative to the frame's drawn corner.
		batch.draw(frame, getX() - getWidth() / 2, getY() - getHeight() / 2, getOriginX(), getOriginY(), getWidth(),
				getHeight(), getScaleX(), getScaleY(), getRotation());
	}
}
