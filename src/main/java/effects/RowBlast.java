/*
 * Times the given cells by Chebyshev distance from start. It has no cell listener, so no cell is
 * reported as it is reached; when the farthest cell is 3 away, it calls back once 0.3 s have
 * passed.
 */
package effects;

import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;

/**
 * Runs along the listed cells from the start cell, one cell every 0.1 s, while the board pulses
 * them; once past the farthest it calls back, and the board clears them.
 */
public class RowBlast extends CellEffect {
	public RowBlast(Cell start, CellList cells, Board board, BoardHost.Callback onComplete) {
		super(board, null);
		for (Cell cell : cells)
			reach(cell, STEP * Math.max(Math.abs(cell.x - start.x), Math.abs(cell.y - start.y)));
		setOnComplete(onComplete);
	}
}
