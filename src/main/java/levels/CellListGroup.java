/*
 * A list of CellLists that can be asked whether any of them holds a cell with given coordinates.
 */
package levels;

import java.util.ArrayList;

/**
 * A list of cell lists: the groups one search for matches finds, the steps of a tutorial.
 */
public class CellListGroup extends ArrayList<CellList> {
	/** Whether any list holds the cell. */
	public boolean contains(Cell cell) {
		// This overloads ArrayList.contains(Object), so it is chosen only when the argument's
		// static type is Cell.
		for (CellList list : this)
			if (list.containsCell(cell)) return true;
		return false;
	}
}
