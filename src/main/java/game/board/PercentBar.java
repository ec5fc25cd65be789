/*
 * Draws a horizontal bar from a copy of a texture region and cuts it to a percentage of the
 * group's full width by narrowing both the region and the sprite.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class PercentBar extends Group {
	private float percent = 100;

	public PercentBar(TextureRegion region) {

		// A new TextureRegion is made so that narrowing it leaves the caller's region unchanged.
		bar = new TextureSprite(new TextureRegion(region));
		addActor(bar);

		setSize(region.getRegionWidth(), region.getRegionHeight());
		setOrigin(Align.center);

	}

	public void setPercent(float percent) {
		// Stops running actions before applying the value directly.
		clearActions();
		applyPercent(percent);
	}

	/**
	 * Clamps to 0–100. For example, 45 on a 200-wide bar sets the region width and the sprite
	 * width to 90.
	 */
	public void applyPercent(float percent) {
		if (percent > 100) {
			percent = 100;
		} else if (percent < 0) {
			percent = 0;
		}
		this.percent = percent;
		float barWidth = (percent / 100) * getWidth();
		bar.getTexture().setRegionWidth(MathUtils.round(barWidth));

		bar.setWidth(barWidth);
	}

	private TextureSprite bar;
}
