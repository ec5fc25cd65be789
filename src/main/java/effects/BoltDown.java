/*
 * Builds the cell timing for a bolt two rows high. Each row gets its own list from
 * CellEffect.line, timed by distance from the struck column, so a cell and the one under it are
 * reached together. Cells not on the board, such as a second row past the last, are left out.
 */
package effects;

import java.util.Arrays;

import com.badlogic.gdx.scenes.scene2d.Group;

import levels.Board;
import levels.BoardHost;
import levels.CellList;
import levels.Tile;

/**
 * A two-cell-wide bolt from a cloud below the struck cell: it sweeps the struck row and the row
 * below it, reaching their cells outward from the struck column.
 */
public class BoltDown extends CellEffect {
	private final CellList row1;
	private final CellList row2;

	public BoltDown(int col, int row, Tile.CellKind kind, Board board, BoardHost.CellMoveListener listener) {
		super(board, listener);
		row1 = line(board.startX, row, board.startX + board.size - 1, row, col, row);
		row2 = line(board.startX, row + 1, board.startX + board.size - 1, row + 1, col, row + 1);
	}

	public Iterable<CellList> getCellLists() {
		return Arrays.asList(row1, row2);
	}

	/** The flying picture of the two-cell bolt, its head at (x, y + 70); see BoltHorizontal.createEffect. */
	public static Group createEffect(Tile.CellKind kind, float x, float y, boolean first) {
		return BoltHorizontal.createEffect(kind, x, y, first, 2);
	}
}
