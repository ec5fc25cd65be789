/*
 * A mutable pair of ints used as a grid cell or a plain pair of numbers, compared by value through
 * sameAs and isAdjacentTo rather than by identity; fall-path cells can also carry a Portal.
 */
package levels;

/**
 * A grid position: column x, row y, row 0 at the top. Also used as a plain pair of numbers (a
 * screen point in Level.Mission.helpPositions, an area in Tile.size()). A cell of a fall path may
 * carry a portal, where falling pieces leave the path and come back further on.
 */
public class Cell {
	/**
	 * Public and mutable, so whoever holds a Cell can move it in place.
	 */
	public int x, y;
	/** Null unless the cell is next to a break of its fall path. */
	public Portal portal;

	public static class Portal {
		/** The piece fades in here coming from the break, or fades out here going into it. */
		public boolean entering, leaving;
		/** Where, in cells from this one, the piece is seen while fading. */
		public float offsetX, offsetY;
	}

	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Copies only x and y; the copy has no portal.
	 */
	public Cell(Cell cell) {
		this(cell.x, cell.y);
	}

	public boolean sameAs(Cell cell) {
		// A null argument gives false, never an exception.
		return cell != null && cell.x == x && cell.y == y;
	}

	/** One step up, down, left or right; a cell is not adjacent to itself. */
	public boolean isAdjacentTo(Cell cell) {
		// Uses Manhattan distance, so (2,3) and (3,3) differ by 1 and are adjacent, while the
		// diagonal (3,4) sums to 2 and is not.
		return cell != null && Math.abs(cell.x - x) + Math.abs(cell.y - y) == 1;
	}
}
