package game.board;

import levels.Tile;
import sprites.AnimatedTileSprite;

/**
 * Animated tile icon centred in a 70x70 cell.
 */
public class ItemIcon extends x2.e_2{
	AnimatedTileSprite icon;
	public ItemIcon(Tile t){
		icon = new AnimatedTileSprite(t.getType().toString());
		icon.k0(icon.J()/2, icon.y()/2);
		icon.q0(0.7777778f);
		// Offsets use the unscaled size, e.g. a 90-wide sprite sits at x -10.
		icon.n0((70-icon.J())/2, (70-icon.y())/2);
		G0(icon);
		s0(70 , 70);
	}
	public void startAnimation(){
		icon.startAnimation();
	}

	public void stopAnimation(){
		icon.stopAnimation();
	}
}
