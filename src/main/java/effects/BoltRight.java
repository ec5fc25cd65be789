/*
 * Builds the cell timing for a bolt two columns wide. Each column is timed by distance from the
 * struck row, so a cell and its right neighbour are reached together. Cells not on the board are
 * left out.
 */
package effects;

import java.util.Arrays;

import levels.Board;
import levels.BoardHost;
import levels.CellList;
import levels.Tile;

/**
 * A two-cell-wide bolt from a cloud right of the struck cell: it sweeps the struck column and the
 * one to its right, reaching their cells outward from the struck row.
 */
public class BoltRight extends CellEffect {
	private final CellList column1;
	private final CellList column2;

	public BoltRight(int col, int row, Tile.CellKind kind, Board board, BoardHost.CellMoveListener listener) {
		super(board, listener);
		column1 = line(col, board.startY, col, board.startY + board.size - 1, col, row);
		column2 = line(col + 1, board.startY, col + 1, board.startY + board.size - 1, col + 1, row);
	}

	public Iterable<CellList> getCellLists() {
		return Arrays.asList(column1, column2);
	}
}
