/*
 * Builds the cell timing for a bolt along one column: every playable cell of it, the struck one at
 * once and the others 0.1 s later per row of distance.
 */
package effects;

import java.util.Arrays;

import levels.Board;
import levels.BoardHost;
import levels.CellList;
import levels.Tile;

/**
 * A bolt along the column of the struck cell, reaching its cells outward from the struck one.
 */
public class BoltVertical extends CellEffect {
	private final CellList cells;

	public BoltVertical(int col, int row, Tile.CellKind kind, Board board, BoardHost.CellMoveListener listener) {
		super(board, listener);
		cells = line(col, board.startY, col, board.startY + board.size - 1, col, row);
	}

	public Iterable<CellList> getCellLists() {
		return Arrays.asList(cells);
	}
}
