package game.board;

import graphics.BrickTile;
import math.MathUtil;
import scene.Group;

public class PercentBar extends Group {
	private float percent = 100;

	public PercentBar(BrickTile region) {

		bar = new TextureSprite(new BrickTile(region));
		addActor(bar);

		setSize(region.getRegionWidth(), region.getRegionHeight());
		setOrigin(1);

	}

	public void setPercent(float percent) {
		clearActions();
		applyPercent(percent);
	}

	public void applyPercent(float percent) {
		if (percent > 100) {
			percent = 100;
		} else if (percent < 0) {
			percent = 0;
		}
		this.percent = percent;
		float fPercent = (percent / 100) * getWidth();
		bar.getRegion().setWidthFraction(MathUtil.toColorComponent(fPercent));

		bar.setWidth(fPercent);
	}

	private TextureSprite bar;
}
