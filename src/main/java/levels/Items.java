/*
 * Holds CollectType, the six piece names a level file may list.
 */
package levels;

/**
 * Names used in level files.
 */
public class Items {
	/** A piece a mission collects (CollectType in a level file); the names are Tile.CellKind's. */
	public enum CollectType {
		Type1, Type2, Type3, Type4, Type5, Type6
	}
}
