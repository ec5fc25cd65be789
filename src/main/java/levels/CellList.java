/*
 * A list of cells whose membership test compares coordinates, plus the special level a matched
 * group makes.
 */
package levels;

import java.util.ArrayList;

/**
 * A list of cells: a matched group, the cells of a hint, a tutorial step.
 */
public class CellList extends ArrayList<Cell> {
	/**
	 * Package-private so Board can set it; a list built elsewhere keeps -1.
	 */
	int kindLevel = -1;

	/**
	 * For a group found by Board.findMatches, the special level the group makes (2 horizontal
	 * bolt, 3 vertical bolt, 4 or 5 bomb, 6 colour bomb, 7 bug); -1 when it makes none.
	 */
	public int getKindLevel() {
		return kindLevel;
	}

	public boolean containsCell(Cell cell) {
		// Cell does not override equals, so ArrayList.contains would test identity; this loop
		// compares coordinates through sameAs instead.
		for (Cell c : this)
			if (c.sameAs(cell)) return true;
		return false;
	}
}
