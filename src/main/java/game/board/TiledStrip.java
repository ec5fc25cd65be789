/*
 * Scrolling row strip. A static background fills the lower part, and a row of size+1 scaled tiles
 * sits above it. The strip is clipped to size steps of 70 units, and the row slides left 70 units
 * over each duration, then snaps back.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class TiledStrip extends ClippedGroup{
	public TiledStrip(TextureRegion rowTile, TextureRegion bgTile, float duration, int size, float height){
		buildStrip(rowTile, bgTile, duration, size, height);
	}

	private void buildStrip(TextureRegion rowTile, TextureRegion bgTile, float duration, int size, float height){
		float stepWidth = 70;
		float cellWidth = rowTile.getRegionWidth() * 0.7777778f;
		float cellHeight = rowTile.getRegionHeight() * 0.7777778f;
		// The background takes the height the tile row leaves, so the row sits on top of it.
		float bgHeight = height - cellHeight;
		// Example: for size 5 the background is 420 wide while only 350 is visible.
		addActor(new TextureActor(bgTile, (size+1) * stepWidth, bgHeight));

		Group rowGroup = new Group();
		addActor(rowGroup);
		// One tile more than the visible steps, so a tile is already in place to slide into view.
		for(int i = 0; i <= size; i++){
			Actor cell = new TextureSprite(rowTile, cellWidth, cellHeight);
			cell.setPosition(i * cellWidth, 0);
			rowGroup.addActor(cell);
		}
		rowGroup.setSize((size + 1) * cellWidth, cellHeight);
		rowGroup.setPosition(0, bgHeight);
		setSize(size * stepWidth, height);
		// The snap back keeps y at bgHeight so the row stays on top of the background.
		rowGroup.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-stepWidth, 0, duration), Actions.moveTo(0, rowGroup.getY()))));
	}
}
