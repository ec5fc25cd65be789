/*
 * Shows a tile's animated sprite, shrunk to 0.7777778 about its centre inside a TILE_SIZE square.
 * The start and stop calls pass straight to the sprite.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.Group;

import levels.Tile;
import sprites.AnimatedTileSprite;

public class ItemIcon extends Group{
	AnimatedTileSprite icon;
	public ItemIcon(Tile t){
		icon = new AnimatedTileSprite(t.getKind().toString());
		icon.setOrigin(icon.getWidth()/2, icon.getHeight()/2);
		icon.setScale(0.7777778f);
		// Centring uses the unscaled size. Because the sprite scales about its own centre origin,
		// it stays centred after shrinking.
		icon.setPosition((BoardScene.TILE_SIZE-icon.getWidth())/2, (BoardScene.TILE_SIZE-icon.getHeight())/2);
		addActor(icon);
		setSize(BoardScene.TILE_SIZE , BoardScene.TILE_SIZE);
	}
	public void startAnimation(){
		icon.startAnimation();
	}

	public void stopAnimation(){
		icon.stopAnimation();
	}
}
