package game.board;

import levels.Tile;
import sprites.TileSprite;

/**
 * Static tile icon centred in a 70x70 cell.
 */
public class TypeIcon extends x2.e_2{
	TileSprite icon;
	public TypeIcon(Tile t){
		String iconName = t.getType().toString();
		// Type6 is drawn with the Type1 image.
		if(t.isType(Tile.CellKind.Type6)){
			iconName = "Type1";
		}
		icon = new TileSprite(iconName);
		icon.k0(icon.J()/2, icon.y()/2);
		icon.q0(0.7777778f);
		icon.n0((70-icon.J())/2, (70-icon.y())/2);
		G0(icon);
		s0(70 , 70);
	}
}
