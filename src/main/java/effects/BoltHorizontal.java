/*
 * Times the cells of one row for a bolt and builds the bolt's flying picture. The constructor
 * hands the row to CellEffect.line, timed by distance from the struck column. createEffect makes a
 * group whose origin sits at its left middle, so rotating or scaling the group pivots about the
 * bolt's head.
 */
package effects;

import java.util.Arrays;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

import app.ui.GameAssets;
import game.board.BoardScene;
import game.board.TextureSprite;
import levels.Board;
import levels.BoardHost;
import levels.CellList;
import levels.Tile;

/**
 * A bolt along the row of the struck cell: it reaches the row's cells outward from the struck one,
 * a cell every 0.1 s, as its pictures sweep left and right.
 */
public class BoltHorizontal extends CellEffect {
	private final CellList cells;

	public BoltHorizontal(int col, int row, Tile.CellKind kind, Board board, BoardHost.CellMoveListener listener) {
		super(board, listener);
		cells = line(board.startX, row, board.startX + board.size - 1, row, col, row);
	}

	public Iterable<CellList> getCellLists() {
		return Arrays.asList(cells);
	}

	/**
	 * The flying picture of a one-cell bolt: its head at (x, y + 35), its tail trailing to the right,
	 * turning about the head. The first of a pair is drawn as it is; the other is mirrored top to
	 * bottom, so that once turned half round it still shows its upper side up.
	 */
	public static Group createEffect(Tile.CellKind kind, float x, float y, boolean first) {
		return createEffect(kind, x, y, first, 1);
	}

	/** The same for a bolt as wide as so many cells, its head at (x, y + 35 * cells). */
	static Group createEffect(Tile.CellKind kind, float x, float y, boolean first, int cellsWide) {
		TextureRegion region = GameAssets.getMainIconEffect().findRegion(kind + "_bolt");
		// Kinds without a bolt picture of their own fall back to the plain one.
		if (region == null) region = GameAssets.getMainIconEffect().findRegion("bolt");
		// The height spans cellsWide tiles, so a two-cell bolt is twice as tall as a one-cell
		// bolt.
		TextureSprite picture = new TextureSprite(region, region.getRegionWidth() * 0.7777778f, BoardScene.TILE_SIZE * cellsWide);
		picture.setOrigin(Align.center);
		// The picture's origin is its centre, so the flip mirrors it in place without moving it.
		if (!first) picture.setScaleY(-1);
		Group group = new Group();
		group.addActor(picture);
		group.setSize(picture.getWidth(), picture.getHeight());
		group.setOrigin(0, picture.getHeight() / 2);
		group.setPosition(x, y);
		return group;
	}
}
