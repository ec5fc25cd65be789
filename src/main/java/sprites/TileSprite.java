/*
 * Looks up one region by the kind's name, so this picture never animates.
 */
package sprites;

import app.ui.GameAssets;
import game.board.TextureSprite;

/**
 * The main-icon picture of a piece kind, at its atlas size.
 */
public class TileSprite extends TextureSprite {
	public TileSprite(String kindName) {
		super(GameAssets.getMainIcon().findRegion(kindName));
	}
}
