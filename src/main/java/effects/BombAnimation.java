/*
 * Times a bomb's cells with CellEffect.line over the 3 by 3 window. Cells of the window that are
 * not on the board are skipped, so a bomb at an edge or corner hits fewer than nine.
 */
package effects;

import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;

/**
 * A bomb: it reaches the eight cells around its centre 0.1 s after the centre.
 */
public class BombAnimation extends CellEffect {
	private final CellList cells;

	public BombAnimation(Cell center, Board board, BoardHost.CellMoveListener listener) {
		super(board, listener);
		cells = line(center.x - 1, center.y - 1, center.x + 1, center.y + 1, center.x, center.y);
	}

	/** The cells it hits. */
	public CellList getCells() {
		return cells;
	}
}
