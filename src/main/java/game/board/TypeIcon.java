/*
 * Shows a tile's static sprite, scaled to 0.7777778 about its centre inside a TILE_SIZE square.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.Group;

import levels.Tile;
import sprites.TileSprite;

public class TypeIcon extends Group{
	TileSprite icon;
	public TypeIcon(Tile t){
		String iconName = t.getKind().toString();
		// Type6 tiles use the Type1 art.
		if(t.hasKind(Tile.CellKind.Type6)){
			iconName = "Type1";
		}
		icon = new TileSprite(iconName);
		icon.setOrigin(icon.getWidth()/2, icon.getHeight()/2);
		icon.setScale(0.7777778f);
		icon.setPosition((BoardScene.TILE_SIZE-icon.getWidth())/2, (BoardScene.TILE_SIZE-icon.getHeight())/2);
		addActor(icon);
		setSize(BoardScene.TILE_SIZE , BoardScene.TILE_SIZE);
	}
}
