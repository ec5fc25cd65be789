/*
 * Times a double bomb with CellEffect.line over the 5 by 5 window round the centre: the centre at
 * 0 s, the inner ring at 0.1 s and the outer ring at 0.2 s. Cells not on the board are skipped.
 */
package effects;

import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;

/**
 * Two bombs together: the blast reaches the cells up to two away from its centre, ring by ring.
 */
public class ExplosionAnimation extends CellEffect {
	private final CellList cells;

	public ExplosionAnimation(Cell center, Board board, BoardHost.CellMoveListener listener) {
		super(board, listener);
		cells = line(center.x - 2, center.y - 2, center.x + 2, center.y + 2, center.x, center.y);
	}

	/** The cells it hits. */
	public CellList getCells() {
		return cells;
	}
}
