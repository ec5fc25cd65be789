/*
 * Builds a mission's grid from its seven-character cell codes and then holds every rule of play on
 * it. The constructor decodes the codes, lays the fall paths, turns cells off every path into
 * holes, joins multi-cell blockers and backplane groups, deals the starting colours and records
 * the starting goal counts. resetMatches starts a clearing pass, removeTile empties cells and
 * counts what they held, resolveEffects drops and refills pieces, and refreshGoals recounts the
 * mission from the board. findMoves, findHints and matchesAfterSwap test swaps and always put the
 * board back. The cached hint is dropped by any change to the board.
 */
package levels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import com.badlogic.gdx.math.MathUtils;

import levels.Tile.BackplaneType;
import levels.Tile.CellKind;
import levels.Tile.LockStatus;

/**
 * The board of one mission and its match-3 rules. The grid is columns by height cells, x to the
 * right and y down (row 0 at the top), read from the mission's cell codes (see Tile). The cells on
 * the level's fall paths make up the board; a level without paths falls straight down each column.
 * Play happens in a square window of size cells from (startX, startY); a board taller than wide
 * scrolls it between the level's scroll cells.
 *
 * <p>Lines of three or more pieces of one colour (and 2 by 2 squares) match. A group makes a
 * special on one of its cells: a line of 4 a bolt along it (level 2 across, 3 down), a line of 5 a
 * colour bomb, crossing lines a bomb (4 for five cells, 5 for more), a square a bug (7). Pieces
 * fall along the paths, pass holes, stop on blockers, and new ones enter at the path starts. The
 * level's Type is the number of colours dealt.
 */
public class Board {
	public final Level level;
	public final Level.Mission mission;
	public final int columns, height;
	/** The play window: first column and row, and its side. */
	public int startX, startY, size;
	/** The paths pieces fall along, each from its start (top) to its bottom end. */
	public final ArrayList<ArrayList<Cell>> fallPaths = new ArrayList<ArrayList<Cell>>();
	/** The start cell of each path, where new pieces enter; null for a path that gets none. */
	public final ArrayList<Cell> startCells = new ArrayList<Cell>();
	/** Window positions of a scrolling board, and the current one. */
	public final ArrayList<Cell> scrollCells;
	public int scrollIndex;
	/** Cells reserved for dropped boosters. */
	public final CellList dropCells = new CellList();

	private final Tile[][] tiles;
	/**
	 * True for cells on some fall path. All other cells become holes, and every count skips them.
	 */
	private final boolean[][] onBoard;
	/**
	 * Groups of joined backplane cells. A group counts as cleared once no cell of it keeps its
	 * backplane.
	 */
	private final List<List<Cell>> keyGroups = new ArrayList<List<Cell>>(), rockGroups = new ArrayList<List<Cell>>(),
			soilGroups = new ArrayList<List<Cell>>();
	/**
	 * The count of each goal thing at the start, indexed like counts(). refreshGoals subtracts the
	 * live counts from it.
	 */
	private final int[] start;
	/**
	 * coinsPlaced counts every coin ever on the board, so coins done are those placed minus those
	 * still there. The collected counters only grow, in removeTile.
	 */
	private int coinsPlaced, bugsCollected, powerCollected, power2Collected;
	/**
	 * The last hint. Any change to the board sets it to null, so findHints searches again.
	 */
	private CellList hint;

	// What the goals count, in the order of the start counts.
	private static final CellKind[] GONE = { CellKind.blocker, CellKind.Box, CellKind.BigLocker, CellKind.FlipOn,
			CellKind.Skeleton, CellKind.Spider, CellKind.ColorLocker, CellKind.SLocker, CellKind.BigSLocker };
	/**
	 * Indices after the GONE kinds in the counts array: ice is 9 and fish is 14, so the array
	 * holds 15 counts.
	 */
	private static final int ICE = GONE.length, CHAIN = ICE + 1, SUPER = ICE + 2, ROCK = ICE + 3, BOAT = ICE + 4,
			FISH = ICE + 5;

	public Board(Level level) {
		this.level = level;
		mission = level.currentMission();
		String[][] grid = mission.gridCells;
		int cols = mission.columns;
		// The widest row counts too, so no code of a ragged grid is lost.
		for (String[] row : grid)
			cols = Math.max(cols, row.length);
		scrollCells = level.scrollCells != null ? level.scrollCells : new ArrayList<Cell>();
		// A board that does not scroll is played whole: its grid is made square.
		columns = scrollCells.isEmpty() ? Math.max(cols, grid.length) : cols;
		// For example, seven rows nine wide without scroll cells give a 9 by 9 grid. With scroll
		// cells the grid keeps its own width and row count.
		height = scrollCells.isEmpty() ? columns : grid.length;
		tiles = new Tile[columns][height];
		onBoard = new boolean[columns][height];
		boolean[][] deal = new boolean[columns][height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < columns; x++) {
				tiles[x][y] = new Tile();
				// Cells past the end of a short row, or below the last row, get the hole code.
				deal[x][y] = decode(tiles[x][y], y < grid.length && x < grid[y].length ? grid[y][x] : "-000000", x, y);
			}
		// Paths come before the hole pass below, because a cell is on the board only once a path
		// covers it.
		if (level.pathCells == null || level.pathCells.isEmpty()) columnPaths(grid);
		else readPaths();
		for (int y = 0; y < height; y++)
			for (int x = 0; x < columns; x++)
				if (!onBoard[x][y]) {
					tiles[x][y] = new Tile();
					tiles[x][y].setKind(CellKind.Hole);
					deal[x][y] = false;
				}
		// The parts and groups need the final kinds. Colours are dealt last, so no part or hole
		// gets one.
		addChildParts(deal);
		groupBackplanes();
		size = Math.min(columns, height);
		// Without scroll cells the window starts at 0,0 and covers the whole square grid.
		if (!scrollCells.isEmpty()) {
			startX = scrollCells.get(0).x;
			startY = scrollCells.get(0).y;
		}
		level.jewelKinds = new ArrayList<CellKind>();
		// There is one jewel goal per pair of type and target. Each name must match a CellKind
		// constant, or valueOf throws.
		for (int i = 0; i < mission.collectTypes.size() && i < mission.collectTargets.size(); i++)
			level.jewelKinds.add(CellKind.valueOf(mission.collectTypes.get(i).name()));
		// These lists are the mission's own, not copies, so removeTile's updates reach the
		// mission.
		level.jewelCounts = mission.collectCounts;
		level.jewelTargets = mission.collectTargets;
		dealColours(deal);
		// Taken after dealing, so the starting goal counts see the final board.
		start = counts();
		coinsPlaced = count(t -> t.hasCoin);
	}

	// The kinds and backplanes of the letters in a cell code (see Tile).
	private static final CellKind[] KINDS = { CellKind.Hole, CellKind.sqEmpty, CellKind.blocker, CellKind.Box,
			CellKind.BigLocker, CellKind.ColorLocker, CellKind.SLocker, CellKind.BigSLocker, CellKind.Skeleton,
			CellKind.Pyramid, CellKind.BigPyramid, CellKind.Boat, CellKind.Fish12, CellKind.Fish33, CellKind.Power,
			CellKind.Power2, CellKind.Bullet, CellKind.Golden, CellKind.Torch, CellKind.LockerU, CellKind.FlipOn,
			CellKind.Spider, CellKind.ToxicBlockerSpecial, CellKind.Hole };
	private static final BackplaneType[] BACKPLANES = { BackplaneType.None, BackplaneType.X2, BackplaneType.Stretch,
			BackplaneType.FindKey, BackplaneType.RockBackplane, BackplaneType.Soil };

	/** Fills the tile from its 7-character code; true when it must be dealt a random colour. */
	private boolean decode(Tile tile, String code, int x, int y) {
		// Code layout: kind letter, number digit, ice, chain and super chain digits, backplane
		// letter, extra character.
		if (code.length() != 7) throw new IllegalArgumentException("cell " + x + "," + y + ": '" + code + "' is not 7 characters");
		int number = digit(code, 1, x, y);
		tile.ice = digit(code, 2, x, y);
		tile.chain = digit(code, 3, x, y);
		tile.superChain = digit(code, 4, x, y);
		char c = code.charAt(0);
		// For a piece code, 1 to 6 are colours whose level comes from the number digit, and A is
		// icon_special at level 1. 0 becomes colour 1 here and is redealt later. For example,
		// 1200000 is colour 1 at level 2 with no layers.
		int piece = "0123456A".indexOf(c);
		if (piece >= 0) {
			tile.setKind(piece == 7 ? CellKind.icon_special : Tile.kindOf(Math.max(piece, 1)));
			tile.level = piece == 7 ? 1 : Math.max(number, 1);
		} else {
			int k = "HEBXKCSLTPQOIJWVUGRYMDZ-".indexOf(c);
			if (k < 0) throw new IllegalArgumentException("cell " + x + "," + y + ": unknown kind '" + c + "'");
			tile.setKind(KINDS[k]);
			// Letters B through J (indices 2 to 13) take their hits from the number digit, at
			// least one.
			if (k >= 2 && k <= 13) tile.hits = Math.max(number, 1);
			if (c == 'O' || c == 'I' || c == 'J') tile.count = tile.hits;
			if (c == 'M' || c == 'D') tile.state = number;
			if (c == 'Z') tile.hits = 1;
			// C always has five hits and so gets the first five colours. L gets as many colours as
			// it has hits.
			if (c == 'C') tile.hits = 5;
			if (c == 'C' || c == 'L') {
				tile.blockerColors = new ArrayList<CellKind>();
				for (int i = 1; i <= tile.hits; i++)
					tile.blockerColors.add(Tile.kindOf(i));
			}
			if (c == 'S') {
				tile.hits = 1;
				tile.lockKind = Tile.kindOf(Math.max(number, 1));
				tile.lockerIndex = Math.max(number, 1);
			}
		}
		// Backplane letters map by position into BACKPLANES.
		int back = "0XSKRO".indexOf(code.charAt(5));
		if (back < 0) throw new IllegalArgumentException("cell " + x + "," + y + ": unknown backplane '" + code.charAt(5) + "'");
		tile.backplane = BACKPLANES[back];
		char extra = code.charAt(6);
		// A digit extra is the backplane count. Without one, an obstacle backplane still starts at
		// one.
		if (Character.isDigit(extra)) tile.backplaneCount = extra - '0';
		else if (tile.isObstacle()) tile.backplaneCount = 1;
		tile.variant = tile.backplaneCount;
		// Index 0 of the special string is the digit 0, already read as a count, so only t, b, x,
		// y, s and p (1 to 6) pick a SpecialKind.
		int special = "0tbxysp".indexOf(extra);
		if (special > 0) tile.specialKind = Tile.SpecialKind.values()[special];
		else if (extra == 'g') tile.specialKind = Tile.SpecialKind.Coin;
		else if (extra == 'c') tile.hasCoin = true;
		else if (extra == 'h') tile.hatching = true;
		else if (extra == 'l') tile.locked = true;
		else if (special < 0 && !Character.isDigit(extra))
			throw new IllegalArgumentException("cell " + x + "," + y + ": unknown extra '" + extra + "'");
		// Only the 0 kind asks for a random colour.
		return c == '0';
	}

	private static int digit(String code, int i, int x, int y) {
		// Character.digit gives -1 for anything but 0 to 9, and that becomes an error naming the
		// cell.
		int d = Character.digit(code.charAt(i), 10);
		if (d < 0) throw new IllegalArgumentException("cell " + x + "," + y + ": '" + code + "' needs a digit at " + i);
		return d;
	}

	/** One path down each run of cells of a column (of Col columns), with its start at the top. */
	private void columnPaths(String[][] grid) {
		// Only the mission's declared columns get paths. Extra columns of a squared grid stay
		// holes.
		for (int x = 0; x < mission.columns; x++) {
			ArrayList<Cell> path = null;
			// y runs one past the last row, so a run that reaches the bottom still gets closed.
			// For example, cells in rows 0-1 and 3-5 with a dash in row 2 give two paths, each
			// refilled at its own top.
			for (int y = 0; y <= grid.length; y++) {
				boolean cell = y < grid.length && x < grid[y].length && grid[y][x].charAt(0) != '-';
				if (cell) {
					if (path == null) path = new ArrayList<Cell>();
					path.add(new Cell(x, y));
				} else if (path != null) {
					addPath(path, true);
					path = null;
				}
			}
		}
	}

	/** The level's paths; a cell with column -1 is a break the pieces jump through a portal. */
	private void readPaths() {
		for (int i = 0; i < level.pathCells.size(); i++) {
			ArrayList<Cell> path = new ArrayList<Cell>();
			boolean broken = false;
			for (Cell cell : level.pathCells.get(i)) {
				// A break marker before any cell is ignored. After a cell, it links that cell to
				// the next one as a portal pair.
				if (cell.x < 0) {
					broken = !path.isEmpty();
					continue;
				}
				Cell c = new Cell(cell);
				if (broken) {
					// The leaving cell takes its direction from the cell before it. The entering
					// cell starts with an offset of one up.
					portal(path.get(path.size() - 1), path.size() > 1 ? path.get(path.size() - 2) : null, true);
					portal(c, null, false);
					broken = false;
				}
				path.add(c);
			}
			addPath(path, i >= level.startFlags.size() || level.startFlags.get(i));
		}
		// After all paths exist, each entering portal's offset is set to point from the cell after
		// it back to the portal. 3,5 followed by 3,6 gives 0,-1.
		for (ArrayList<Cell> path : fallPaths)
			for (int j = 0; j < path.size(); j++)
				if (path.get(j).portal != null && path.get(j).portal.entering && j + 1 < path.size()) {
					path.get(j).portal.offsetX = path.get(j).x - path.get(j + 1).x;
					path.get(j).portal.offsetY = path.get(j).y - path.get(j + 1).y;
				}
	}

	private static void portal(Cell cell, Cell before, boolean leaving) {
		if (cell.portal == null) cell.portal = new Cell.Portal();
		if (leaving) {
			cell.portal.leaving = true;
			// With no cell before it, the leaving direction defaults to straight down, 0,1.
			cell.portal.offsetX = before == null ? 0 : cell.x - before.x;
			cell.portal.offsetY = before == null ? 1 : cell.y - before.y;
		} else {
			cell.portal.entering = true;
			cell.portal.offsetY = -1;
		}
	}

	private void addPath(ArrayList<Cell> path, boolean hasStart) {
		for (Cell cell : path) {
			if (!inBounds(cell.x, cell.y)) throw new IllegalArgumentException("path cell " + cell.x + "," + cell.y + " is off the grid");
			onBoard[cell.x][cell.y] = true;
		}
		fallPaths.add(path);
		// startCells stays parallel to fallPaths: index p of each belongs to the same path, and
		// resolveEffects reads them together.
		startCells.add(hasStart && !path.isEmpty() ? path.get(0) : null);
	}

	/** Makes the other cells of each multi-cell blocker its Child parts, dealt no colour. */
	private void addChildParts(boolean[][] deal) {
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < height; y++) {
				Cell area = tiles[x][y].size();
				// Parts grow right and upward from the anchor, so the anchor is the bottom-left
				// cell. A 2 by 2 at 3,5 claims 4,5, 3,4 and 4,4. Parts off the grid are skipped.
				for (int i = 0; i < area.x; i++)
					for (int j = 0; j < area.y; j++)
						if ((i > 0 || j > 0) && inBounds(x + i, y - j)) {
							Tile part = tiles[x + i][y - j];
							part.clear();
							part.setKind(CellKind.Child);
							part.parentCell = new Cell(x, y);
							deal[x + i][y - j] = false;
						}
			}
	}

	/** Joins neighbouring FindKey, RockBackplane and Soil cells into groups and gives each its picture. */
	private void groupBackplanes() {
		boolean[][] seen = new boolean[columns][height];
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < height; y++) {
				BackplaneType type = tiles[x][y].backplane;
				// Only obstacle backplanes start a group, and each cell joins at most one group.
				if (seen[x][y] || !tiles[x][y].isObstacle()) continue;
				List<Cell> group = new ArrayList<Cell>();
				group.add(new Cell(x, y));
				seen[x][y] = true;
				for (int i = 0; i < group.size(); i++)
					for (int d = 0; d < 4; d++) {
						// Java's remainder keeps the sign of the dividend, so d 0 to 3 give the
						// neighbours -1,0, 0,-1, 1,0 and 0,1.
						int nx = group.get(i).x + (d - 1) % 2, ny = group.get(i).y + (d - 2) % 2;
						if (inBounds(nx, ny) && !seen[nx][ny] && tiles[nx][ny].backplane == type) {
							seen[nx][ny] = true;
							group.add(new Cell(nx, ny));
						}
					}
				int minX = columns, maxX = 0, minY = height, maxY = 0;
				for (Cell c : group) {
					minX = Math.min(minX, c.x);
					maxX = Math.max(maxX, c.x);
					minY = Math.min(minY, c.y);
					maxY = Math.max(maxY, c.y);
				}
				for (int i = 0; i < group.size(); i++)
					if (group.get(i).x == minX && group.get(i).y == maxY) group.add(0, group.remove(i));
				// Every cell of a group holds the same list object.
				for (Cell c : group)
					tiles[c.x][c.y].linkedCells = group;
				String shape = (maxX - minX + 1) + "x" + (maxY - minY + 1);
				String[] shapes = type == BackplaneType.FindKey ? new String[] { "2x1", "1x2", "2x2", "3x2", "2x3", "3x3" }
						: new String[] { "1x1", "2x2", "3x2", "2x3", "4x2", "2x4" };
				// Only a group that fills its box exactly and has a listed shape gets a picture,
				// so an L of three cells gets none. For example, a full 2 by 2 key group has index
				// 2 and takes LockStatus value 3, and a full 3 by 2 rock group takes value 9.
				int pic = group.size() == (maxX - minX + 1) * (maxY - minY + 1) ? Arrays.asList(shapes).indexOf(shape) : -1;
				if (type != BackplaneType.Soil && pic >= 0)
					tiles[group.get(0).x][group.get(0).y].lockStatus = LockStatus.values()[pic + (type == BackplaneType.FindKey ? 1 : 7)];
				(type == BackplaneType.FindKey ? keyGroups : type == BackplaneType.Soil ? soilGroups : rockGroups).add(group);
			}
	}

	/** Random colours for the cells that ask for one: no line yet, and at least one move. */
	private void dealColours(boolean[][] deal) {
		// There are at most 100 full redeals. If none gives a board without matches that still has
		// a move, the last deal stays.
		for (int round = 0; round < 100; round++) {
			boolean dealt = false;
			// All dealt cells are emptied first, so makesShape sees only fixed pieces and those
			// already placed in this round.
			for (int y = 0; y < height; y++)
				for (int x = 0; x < columns; x++)
					if (deal[x][y]) tiles[x][y].setKind(null);
			for (int y = 0; y < height; y++)
				for (int x = 0; x < columns; x++)
					if (deal[x][y]) {
						dealt = true;
						// Colours are tried in turn from a random one. With five colours and a
						// start of 3, the order is colours 4, 5, 1, 2, 3. If every colour makes a
						// shape, the last one tried stays.
						int n = colours(), first = MathUtils.random(n - 1);
						for (int i = 0; i < n; i++) {
							tiles[x][y].setKind(Tile.kindOf((first + i) % n + 1));
							if (!makesShape(x, y)) break;
						}
					}
			update();
			// Stops at once when no cell needed a colour.
			if (!dealt || findMatches(false).isEmpty() && !findMoves().isEmpty()) break;
		}
	}

	private int colours() {
		// Level types 3 to 6 deal that many colours, and any other type deals five.
		return level.levelType >= 3 && level.levelType <= 6 ? level.levelType : 5;
	}

	/**
	 * Whether the piece at the cell is part of a line of three or a square, with pieces already
	 * there: anywhere on the grid, as a scrolling board's window moves.
	 */
	private boolean makesShape(int x, int y) {
		CellKind k = tiles[x][y].getKind();
		for (int d = 0; d < 2; d++) {
			// Counts the run through the cell in both directions along the row, then along the
			// column. Two equal pieces on either side make three.
			int dx = 1 - d, dy = d, run = 1;
			for (int s = -1; s <= 1; s += 2)
				for (int i = 1; pieceAt(x + s * i * dx, y + s * i * dy) == k; i++)
					run++;
			if (run >= 3) return true;
		}
		// Then checks each of the four 2 by 2 squares that contain the cell.
		for (int sx = -1; sx <= 1; sx += 2)
			for (int sy = -1; sy <= 1; sy += 2)
				if (pieceAt(x + sx, y) == k && pieceAt(x, y + sy) == k && pieceAt(x + sx, y + sy) == k) return true;
		return false;
	}

	public Tile tileAt(int x, int y) {
		return tiles[x][y];
	}

	/** Inside the grid. */
	public boolean inBounds(int x, int y) {
		return x >= 0 && y >= 0 && x < columns && y < height;
	}

	/** Inside the play window (and the grid). */
	public boolean isInside(int x, int y) {
		return inBounds(x, y) && x >= startX && y >= startY && x < startX + size && y < startY + size;
	}

	/** Part of the board: on a fall path and no hole. */
	public boolean isPlayable(int x, int y) {
		// Expects coordinates inside the grid, since the arrays are indexed unchecked.
		return onBoard[x][y] && !tiles[x][y].isHole();
	}

	/** Empties the cell, counting what it held for the mission. */
	public void removeTile(int x, int y) {
		Tile tile = tiles[x][y];
		// A blocked tile counts as a bug collected, and Power items have their own counters.
		// Anything else may count for a jewel goal, twice on an X2 backplane, capped at the
		// target. A target of 10 with 9 done becomes 10.
		if (tile.blocked) {
			bugsCollected++;
		} else if (tile.getKind() == CellKind.Power) {
			powerCollected++;
		} else if (tile.getKind() == CellKind.Power2) {
			power2Collected++;
		} else {
			int i = level.jewelKinds.indexOf(tile.getKind());
			if (i >= 0 && level.jewelCounts.get(i) < level.jewelTargets.get(i))
				level.jewelCounts.set(i, Math.min(level.jewelTargets.get(i),
						level.jewelCounts.get(i) + (tile.backplane == BackplaneType.X2 ? 2 : 1)));
		}
		// The counting above reads the kind, so it has to come before the clear.
		tile.clear();
		updateTile(tile);
		hint = null;
	}

	/** Moves a piece to another cell; what stood there takes its place. */
	public void moveTile(int fromX, int fromY, int toX, int toY) {
		swapCells(fromX, fromY, toX, toY);
	}

	/** Swaps two pieces; calling it again undoes the swap. */
	public void swapCells(int x1, int y1, int x2, int y2) {
		tiles[x1][y1].swapWith(tiles[x2][y2]);
		hint = null;
	}

	/**
	 * Whether the two cells may be swapped: neighbours in the window, free pieces. Whether the swap
	 * makes a line is the caller's findMatches after swapCells.
	 */
	public boolean trySwap(Cell a, Cell b) {
		return isInside(a.x, a.y) && isInside(b.x, b.y) && a.isAdjacentTo(b) && canMove(tileAt(a.x, a.y))
				&& canMove(tileAt(b.x, b.y));
	}

	/** The matches the swap of a and b would make; the board stays as it is. */
	private CellListGroup matchesAfterSwap(Cell a, Cell b) {
		// swapWith is called directly, not swapCells, so the hint field survives; findHints sets
		// the hint and then calls this. The second swap restores the board.
		tileAt(a.x, a.y).swapWith(tileAt(b.x, b.y));
		CellListGroup groups = findMatches(a, b, false);
		tileAt(a.x, a.y).swapWith(tileAt(b.x, b.y));
		return groups;
	}

	private static boolean canMove(Tile tile) {
		// A piece moves only when it has no lock, bug, ice, chain or super chain.
		return tile.hasItem && !tile.locked && !tile.blocked && tile.ice == 0 && tile.chain == 0 && tile.superChain == 0;
	}

	/** Refreshes what the tile's state implies after one of its counts changed. */
	public void updateTile(Tile tile) {
		CellKind kind = tile.getKind();
		// A piece the toxic spread to becomes a one-hit blocker; one that took its hit this pass stays broken.
		if (kind == CellKind.ToxicBlockerSpecial && tile.hits == 0 && !tile.broken) {
			tile.hits = 1;
			tile.level = 0;
		}
		// A cell holds an item only at zero hits, and the item is a colour, an icon_special or a
		// tile that isFilled.
		tile.hasItem = (Tile.isMatchable(kind) || kind == CellKind.icon_special || tile.isFilled()) && tile.hits == 0;
		if (tile.ice == 0) tile.frozen = false;
		tile.shielded = tile.frozen;
		// Layers count what hits must get through: a piece under 2 ice and 1 chain has 4.
		tile.layers = (tile.hasItem ? 1 : 0) + tile.ice + tile.chain + tile.superChain;
		// Boats and multi-cell blockers show their remaining hits as their count.
		if (kind == CellKind.Boat || tile.isMultiCell()) tile.count = tile.hits;
	}

	/** Refreshes every tile and the level's counts after the board changed. */
	public void update() {
		for (Tile[] column : tiles)
			for (Tile tile : column)
				updateTile(tile);
		// The level's counts cover board cells only.
		level.toxicCount = count(t -> t.getKind() == CellKind.ToxicBlockerSpecial);
		level.skeletonCount = count(t -> t.getKind() == CellKind.Skeleton);
		level.stretchCount = count(t -> t.backplane == BackplaneType.Stretch);
	}

	/** Rebuilds after the window moved. */
	public void refreshCells() {
		for (Tile[] column : tiles)
			for (Tile tile : column)
				tile.falling = false;
		update();
		hint = null;
	}

	private CellKind kindAt(int x, int y) {
		// Limited to the window, so no line runs past its edge. pieceAt sees the whole grid.
		return isInside(x, y) ? pieceAt(x, y) : null;
	}

	private CellKind pieceAt(int x, int y) {
		if (!inBounds(x, y)) return null;
		Tile t = tiles[x][y];
		// Blocked tiles never match.
		return Tile.isMatchable(t.getKind()) && !t.blocked ? t.getKind() : null;
	}

	/**
	 * The groups of matching cells in the window: crossing lines and squares of one colour form
	 * one group. With record set (the game loop asking), a board without a match has settled and
	 * the pieces of the last fall stop counting as falling.
	 */
	public CellListGroup findMatches(boolean record) {
		int[][] owner = new int[columns][height];
		List<CellList> shapes = new ArrayList<CellList>();
		List<int[]> kinds = new ArrayList<int[]>();
		for (int y = startY; y < startY + size; y++)
			for (int x = startX; x < startX + size; x++) {
				CellKind k = kindAt(x, y);
				if (k == null) continue;
				for (int d = 0; d < 2; d++) {
					int dx = 1 - d, dy = d, n = 1;
					// A run is measured only from its first cell, so each line is listed once.
					if (kindAt(x - dx, y - dy) == k) continue;
					while (kindAt(x + n * dx, y + n * dy) == k)
						n++;
					if (n >= 3) {
						CellList line = new CellList();
						for (int i = 0; i < n; i++)
							line.add(new Cell(x + i * dx, y + i * dy));
						shapes.add(line);
						// kinds holds direction and length: 0 across, 1 down, 2 for a square.
						kinds.add(new int[] { d, n });
					}
				}
				// Each 2 by 2 is found from its top-left cell, so a 2 by 3 block gives two
				// squares, which the grouping joins.
				if (kindAt(x + 1, y) == k && kindAt(x, y + 1) == k && kindAt(x + 1, y + 1) == k) {
					CellList square = new CellList();
					square.add(new Cell(x, y));
					square.add(new Cell(x + 1, y));
					square.add(new Cell(x, y + 1));
					square.add(new Cell(x + 1, y + 1));
					shapes.add(square);
					kinds.add(new int[] { 2, 4 });
				}
			}
		// Shapes sharing a cell join one group.
		int[] group = new int[shapes.size()];
		for (int i = 0; i < shapes.size(); i++) {
			group[i] = i;
			for (Cell c : shapes.get(i)) {
				// owner holds the last shape (plus one) placed on each cell. A shape landing on an
				// owned cell pulls that shape's whole group under its own label. A label in use
				// always equals the index of a shape that carries it, so each group is output
				// once.
				int other = owner[c.x][c.y] - 1;
				if (other >= 0) {
					int from = group[other], to = group[i];
					for (int j = 0; j <= i; j++)
						if (group[j] == from) group[j] = to;
				}
				owner[c.x][c.y] = i + 1;
			}
		}
		CellListGroup groups = new CellListGroup();
		for (int i = 0; i < shapes.size(); i++) {
			// Only the shape whose label equals its own index collects its group.
			if (group[i] != i) continue;
			CellList cells = new CellList();
			boolean across = false, down = false, square = false;
			int longest = 0, fours = 0;
			for (int j = 0; j < shapes.size(); j++) {
				if (group[j] != i) continue;
				for (Cell c : shapes.get(j))
					if (!cells.containsCell(c)) cells.add(c);
				across |= kinds.get(j)[0] == 0;
				down |= kinds.get(j)[0] == 1;
				square |= kinds.get(j)[0] == 2;
				if (kinds.get(j)[0] < 2) {
					longest = Math.max(longest, kinds.get(j)[1]);
					if (kinds.get(j)[1] == 4) fours = kinds.get(j)[0] + 2;
				}
			}
			// A line of 5 or more gives 6. Otherwise crossing lines give 4 for five cells or 5 for
			// more, then a square gives 7, then a line of 4 gives 2 across or 3 down, else -1. For
			// example, two lines of 3 sharing one cell make five cells and level 4, while lines of
			// 3 and 4 make six cells and level 5.
			cells.kindLevel = longest >= 5 ? 6 : across && down ? (cells.size() == 5 ? 4 : 5) : square ? 7 : fours > 0 ? fours : -1;
			groups.add(cells);
		}
		// With record set, an empty result marks every tile as no longer falling.
		if (record && groups.isEmpty())
			for (Tile[] column : tiles)
				for (Tile tile : column)
					tile.falling = false;
		return groups;
	}

	/**
	 * The matches after the player swapped first and second: two specials, or a colour bomb and
	 * any piece, make a group of those two cells; otherwise the lines, each with the swapped cell
	 * first so that its special lands there.
	 */
	public CellListGroup findMatches(Cell first, Cell second, boolean record) {
		if (inBounds(first.x, first.y) && inBounds(second.x, second.y)) {
			Tile a = tileAt(first.x, first.y), b = tileAt(second.x, second.y);
			boolean pieces = (a.hasFruit() || a.getKind() == CellKind.icon_special)
					&& (b.hasFruit() || b.getKind() == CellKind.icon_special);
			boolean bomb = a.getKind() == CellKind.icon_special || b.getKind() == CellKind.icon_special;
			// Two plain pieces never take this branch: both must be above level 1, or one must be
			// icon_special.
			if (pieces && (bomb || a.level > 1 && b.level > 1)) {
				CellListGroup pair = new CellListGroup();
				CellList cells = new CellList();
				cells.add(new Cell(first));
				cells.add(new Cell(second));
				pair.add(cells);
				return pair;
			}
		}
		CellListGroup groups = findMatches(record);
		// If both swapped cells are in one group, whichever comes later in the list ends up first.
		for (CellList cells : groups)
			for (int i = 0; i < cells.size(); i++)
				if (cells.get(i).sameAs(first) || cells.get(i).sameAs(second)) cells.add(0, cells.remove(i));
		return groups;
	}

	/** Starts a pass of clearing: no tile is hit yet, no super chain linked. */
	public void resetMatches() {
		for (Tile[] column : tiles)
			for (Tile tile : column) {
				tile.broken = false;
				tile.hasBolt = false;
				tile.chainTarget = null;
			}
	}

	/**
	 * After the clears: hatched eggs become bugs, freed bullets and gold leave, a hit special that
	 * was never placed is cleared after the fall; then the pieces fall along the paths and new
	 * ones enter at the path starts. Each piece that moved is falling, with its path.
	 */
	public void resolveEffects() {
		for (Tile[] column : tiles)
			for (Tile tile : column) {
				tile.falling = tile.spawned = false;
				tile.path.clear();
				tile.spawnDelay = 0;
				// Eggs that hatched become blocked bugs here, and blocked tiles are marked ready.
				if (tile.hatched && !tile.blocked) tile.blocked = tile.needsRefresh = true;
				if (tile.blocked) tile.ready = true;
				if ((tile.getKind() == CellKind.Bullet || tile.getKind() == CellKind.Golden) && tile.ice == 0) {
					tile.clear();
					tile.needsRefresh = true;
				}
				if (tile.clearAfterPlace && !tile.placing) {
					tile.clearAfterPlace = false;
					tile.pendingClear = true;
				}
			}
		// The counts are refreshed before the fall, so canFall and fixed see the cleared cells.
		update();
		for (int p = 0; p < fallPaths.size(); p++) {
			ArrayList<Cell> path = fallPaths.get(p);
			// Each path is cut at fixed cells, working from the bottom up, and only the top
			// segment, with no fixed cell above it, refills from the path's start. For example, a
			// path of 8 with a blocker at index 3 settles 4 to 7 first, then 0 to 2 with a refill.
			for (int end = path.size() - 1; end >= 0; end--) {
				int top = end;
				while (top >= 0 && !fixed(path.get(top))) top--;
				settle(path, top + 1, end, top < 0 ? startCells.get(p) : null);
				// The loop's decrement then moves end to the cell just above the fixed one.
				end = top;
			}
		}
		hint = null;
	}

	/** Whether the cell stops falling pieces. */
	private boolean fixed(Cell cell) {
		Tile t = tileAt(cell.x, cell.y);
		// Holes and empty cells let pieces pass, while a blocker or a locked, iced or chained
		// piece stops them.
		return !t.isHole() && !t.isEmpty() && !canFall(t);
	}

	private static boolean canFall(Tile t) {
		return t.hasItem && !t.locked && t.ice == 0 && t.chain == 0 && t.superChain == 0;
	}

	/** Packs the pieces of path cells top..end to the bottom; refills from start when given. */
	private void settle(ArrayList<Cell> path, int top, int end, Cell start) {
		int slot = end;
		// slot is the lowest free cell for the next falling piece. Holes are skipped, so pieces
		// pass through them. Each moved piece gets its route from where it stood down to slot, and
		// the cell it left records that target.
		for (int i = end; i >= top; i--) {
			Cell from = path.get(i);
			if (!canFall(tileAt(from.x, from.y))) continue;
			while (tileAt(path.get(slot).x, path.get(slot).y).isHole()) slot--;
			if (slot != i) {
				Tile to = tileAt(path.get(slot).x, path.get(slot).y);
				to.swapWith(tileAt(from.x, from.y));
				to.falling = true;
				to.path.addAll(path.subList(i, slot + 1));
				tileAt(from.x, from.y).fallTarget = path.get(slot);
			}
			slot--;
		}
		if (start == null) return;
		// The entry point is one step before the start, against the path: start 4,0 with next cell
		// 4,1 gives 4,-1, above the grid.
		Cell second = path.size() > 1 ? path.get(1) : new Cell(start.x, start.y + 1);
		Cell entry = new Cell(2 * start.x - second.x, 2 * start.y - second.y);
		for (int n = 0; slot >= top; slot--) {
			Tile to = tileAt(path.get(slot).x, path.get(slot).y);
			if (to.isHole()) continue;
			spawn(to);
			to.path.add(entry);
			to.path.addAll(path.subList(0, slot + 1));
			// New pieces enter one after another, lowest first, with delays 0, 0.085, 0.17.
			to.spawnDelay = 0.085f * n++;
		}
	}

	/** A new piece: a colour, or a Power item or a coin or an egg while the mission wants more. */
	private void spawn(Tile tile) {
		tile.clear();
		tile.spawned = tile.falling = true;
		tile.level = 1;
		// MathUtils.random(5) returns 0 to 5, so a Power item comes one time in six while fewer
		// are on the board than collectPower, the remaining count refreshGoals keeps.
		if (mission.collectPower > count(t -> t.getKind() == CellKind.Power) && MathUtils.random(5) == 0)
			tile.setKind(CellKind.Power);
		else if (mission.collectPower2 > count(t -> t.getKind() == CellKind.Power2) && MathUtils.random(5) == 0)
			tile.setKind(CellKind.Power2);
		else
			tile.setKind(Tile.kindOf(MathUtils.random(1, colours())));
		// A coin comes one time in five while coins done plus coins on the board fall short of the
		// target. An egg comes one time in eight, checked the same way against bugs.
		if (tile.hasFruit() && mission.collectCoin > mission.collectCoinDone + count(t -> t.hasCoin) && MathUtils.random(4) == 0) {
			tile.hasCoin = true;
			coinsPlaced++;
		}
		if (tile.hasFruit() && mission.collectBug > bugsCollected + count(t -> t.hatching) && MathUtils.random(7) == 0)
			tile.hatching = true;
		updateTile(tile);
	}

	/** The possible swaps in the window, two cells each; empty means the board must be shuffled. */
	public CellList findMoves() {
		CellList moves = new CellList();
		for (int x = startX; x < startX + size; x++)
			for (int y = startY; y < startY + size; y++)
				for (int d = 0; d < 2; d++) {
					// d 0 pairs the cell with its right neighbour and d 1 with the one below.
					// Pairs that leave the window fail trySwap. Moves are stored as consecutive
					// pairs.
					Cell a = new Cell(x, y), b = new Cell(x + 1 - d, y + d);
					if (trySwap(a, b) && !matchesAfterSwap(a, b).isEmpty()) {
						moves.add(a);
						moves.add(b);
					}
				}
		return moves;
	}

	/**
	 * A swap to hint at: its two cells first, then the cells it matches. The same hint comes back
	 * while it stays a move, unless next asks for another.
	 */
	public CellList findHints(boolean next) {
		CellList moves = findMoves();
		// The old hint stays while its first two cells are still a pair among the new moves.
		if (!next && hint != null && !hint.isEmpty()) {
			for (int i = 0; i < moves.size(); i += 2)
				if (moves.get(i).sameAs(hint.get(0)) && moves.get(i + 1).sameAs(hint.get(1))) return hint;
		}
		hint = new CellList();
		if (moves.isEmpty()) return hint;
		// With next, a random pair is chosen: three moves give random(2), so index 0, 2 or 4.
		int i = next ? 2 * MathUtils.random(moves.size() / 2 - 1) : 0;
		Cell a = moves.get(i), b = moves.get(i + 1);
		hint.add(a);
		hint.add(b);
		for (CellList cells : matchesAfterSwap(a, b))
			for (Cell c : cells)
				if (!hint.containsCell(c)) hint.add(c);
		return hint;
	}

	public void clearHint() {
		hint = null;
	}

	/** The window's cells that hold no piece: a shuffle must leave none. */
	public CellList getEmptyCells() {
		CellList cells = new CellList();
		for (int x = startX; x < startX + size; x++)
			for (int y = startY; y < startY + size; y++)
				if (isPlayable(x, y) && tiles[x][y].isEmpty()) cells.add(new Cell(x, y));
		return cells;
	}

	/** Cells a move brings the missing piece of a line to: a shuffle must leave some. */
	public CellList getMissingCells() {
		CellList moves = findMoves(), cells = new CellList();
		for (int i = 0; i < moves.size(); i += 2) {
			Cell a = moves.get(i), b = moves.get(i + 1);
			// For each move this takes a when the matches after the swap contain it, else b.
			cells.add(matchesAfterSwap(a, b).contains(a) ? a : b);
		}
		return cells;
	}

	public void markDropCell(int x, int y) {
		dropCells.add(new Cell(x, y));
	}

	public void takeDropCell(int x, int y) {
		// Removes one entry per call, the first one at that cell.
		for (int i = 0; i < dropCells.size(); i++)
			if (dropCells.get(i).x == x && dropCells.get(i).y == y) {
				dropCells.remove(i);
				return;
			}
	}

	/** Plain free pieces in the window: where the moves left become specials at the end. */
	public ArrayList<Cell> pickAutoMoveCells() {
		ArrayList<Cell> cells = new ArrayList<Cell>();
		for (int x = startX; x < startX + size; x++)
			for (int y = startY; y < startY + size; y++) {
				Tile t = tiles[x][y];
				if (t.hasFruit() && t.level == 1 && canMove(t) && !t.placing) cells.add(new Cell(x, y));
			}
		return cells;
	}

	/**
	 * Where a bug flying from (col, row) strikes: a cell holding a goal (layers, blockers, a
	 * backplane that takes hits, a piece still collected), else any plain piece; never the start,
	 * an excluded cell or an empty one. Column -1 when there is none.
	 */
	public Cell collectCell(int col, int row, CellList exclude) {
		List<Cell> best = new ArrayList<Cell>();
		int rank = 0;
		for (int x = startX; x < startX + size; x++)
			for (int y = startY; y < startY + size; y++) {
				Tile t = tiles[x][y];
				Cell c = new Cell(x, y);
				if (!isPlayable(x, y) || t.isEmpty() && !t.isObstacle() || c.sameAs(new Cell(col, row)) || exclude.containsCell(c))
					continue;
				// Rank 3 goes to cells that take a hit toward a goal, 2 to a jewel kind and 1 to a
				// plain piece. Only the best rank is kept, so while any rank-3 cell exists no
				// plain piece is chosen. Ties are broken at random.
				int r = t.ice > 0 && !t.shielded || t.chain > 0 || t.superChain > 0 || t.hits > 0 && !t.isBusy()
						|| t.isObstacle() && t.backplaneCount > 0 ? 3 : level.jewelKinds.contains(t.getKind()) ? 2 : t.hasFruit() ? 1 : 0;
				if (r > rank) {
					rank = r;
					best.clear();
				}
				if (r == rank && r > 0) best.add(c);
			}
		return best.isEmpty() ? new Cell(-1, -1) : best.get(MathUtils.random(best.size() - 1));
	}

	private int count(Predicate<Tile> test) {
		int n = 0;
		// Cells off every path are never counted.
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < height; y++)
				if (onBoard[x][y] && test.test(tiles[x][y])) n++;
		return n;
	}

	private int sum(ToIntFunction<Tile> value) {
		int n = 0;
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < height; y++)
				if (onBoard[x][y]) n += value.applyAsInt(tiles[x][y]);
		return n;
	}

	/** What is left on the board of each thing a goal counts down. */
	private int[] counts() {
		int[] n = new int[FISH + 1];
		for (int i = 0; i < GONE.length; i++) {
			CellKind kind = GONE[i];
			n[i] = count(t -> t.getKind() == kind);
		}
		n[ICE] = count(t -> t.ice > 0 && !t.frozen);
		n[CHAIN] = count(t -> t.chain > 0);
		n[SUPER] = count(t -> t.superChain > 0);
		n[ROCK] = count(t -> t.backplane == BackplaneType.RockBackplane);
		// Boats and multi-cell blockers count their remaining hits, not tiles.
		n[BOAT] = sum(t -> t.getKind() == CellKind.Boat ? t.hits : 0);
		n[FISH] = sum(t -> t.isMultiCell() ? t.hits : 0);
		return n;
	}

	private int cleared(List<List<Cell>> groups, BackplaneType type) {
		int n = 0;
		for (List<Cell> group : groups) {
			boolean left = false;
			for (Cell c : group)
				left |= tiles[c.x][c.y].backplane == type;
			// A group counts once no cell of it keeps the backplane type.
			if (!left) n++;
		}
		return n;
	}

	/**
	 * Recounts the current mission's goals from the board. The mission is completed when it has
	 * goals and all are met (a mission without goals is played for score). True when report is
	 * set and a count changed.
	 */
	public boolean refreshGoals(boolean report) {
		Level.Mission m = mission;
		// The goals are read before the recount, so the return can tell whether any changed.
		int[][] before = goals();
		update();
		int[] now = counts();
		int[] gone = new int[now.length];
		for (int i = 0; i < now.length; i++)
			gone[i] = start[i] - now[i];
		// gone is the start count minus the current one. The max keeps a done count from falling
		// if the board gains one back.
		m.clearBlockerDone = Math.max(m.clearBlockerDone, gone[0]);
		m.clearBoxDone = Math.max(m.clearBoxDone, gone[1]);
		m.clearBigLockerDone = Math.max(m.clearBigLockerDone, gone[2]);
		m.clearFlipDone = Math.max(m.clearFlipDone, gone[3]);
		m.skeletonDone = Math.max(m.skeletonDone, gone[4]);
		m.clearSpiderDone = Math.max(m.clearSpiderDone, gone[5]);
		m.colorLockerDone = Math.max(m.colorLockerDone, gone[6]);
		m.collectSLockerDone = Math.max(m.collectSLockerDone, gone[7]);
		m.bigSLockerDone = Math.max(m.bigSLockerDone, gone[8]);
		m.clearIceDone = Math.max(m.clearIceDone, gone[ICE]);
		m.clearChainDone = Math.max(m.clearChainDone, gone[CHAIN]);
		m.superChainDone = Math.max(m.superChainDone, gone[SUPER]);
		m.cellTypeDone = Math.max(m.cellTypeDone, gone[ROCK]);
		m.collectRockDone = Math.max(m.collectRockDone, gone[BOAT]);
		m.collectFishDone = Math.max(m.collectFishDone, gone[FISH]);
		m.pharaohDone = cleared(rockGroups, BackplaneType.RockBackplane);
		m.findGoldDone = cleared(soilGroups, BackplaneType.Soil);
		// Keys and both Power kinds count down what remains from their Copy fields, never below
		// zero.
		m.findKey = Math.max(0, m.findKeyCopy - cleared(keyGroups, BackplaneType.FindKey));
		m.collectPower = Math.max(0, m.collectPowerCopy - powerCollected);
		m.collectPower2 = Math.max(0, m.collectPower2Copy - power2Collected);
		m.clearTorchDone = count(t -> t.hasKind(CellKind.TorchOn));
		m.pyramidDone = count(t -> t.getKind() == CellKind.Pyramid && t.hasKind(CellKind.PyramidOn));
		m.bigPyramidDone = count(t -> t.getKind() == CellKind.BigPyramid && t.hasKind(CellKind.PyramidOn));
		m.stretchDone = level.stretchCount;
		// Coins done are the coins placed that have left the board.
		m.collectCoinDone = coinsPlaced - count(t -> t.hasCoin);
		m.collectBugDone = bugsCollected;
		int[][] after = goals();
		// A mission with no goals is never completed. Jewel goals count as goals even with a
		// target of zero.
		boolean met = after.length > 0;
		for (int[] goal : after)
			met &= goal[1] >= goal[0];
		m.completed = met;
		return report && !Arrays.deepEquals(before, after);
	}

	/**
	 * Each goal a mission can have, as {target, done}, in this order: super chains, chains, ice, cell
	 * types, blockers, boxes, special blockers, stretch, big lockers, gold, pharaohs, torches, flips,
	 * skeletons, pyramids, spiders, coins, big pyramids, colour lockers, bugs, rocks, s-lockers, big
	 * s-lockers, fish, keys, power, power 2.
	 */
	public int[][] goalCounts() {
		Level.Mission m = mission;
		// Special blockers done is the target minus those still on the board: a target of 10 with
		// 4 toxic left gives 6.
		return new int[][] { { m.superChain, m.superChainDone }, { m.clearChain, m.clearChainDone },
				{ m.clearIce, m.clearIceDone }, { m.clearCellType, m.cellTypeDone },
				{ m.clearBlocker, m.clearBlockerDone }, { m.clearBox, m.clearBoxDone },
				{ m.clearBlockerSpecial, m.clearBlockerSpecial - Math.min(m.clearBlockerSpecial, level.toxicCount) },
				{ m.stretch, m.stretchDone }, { m.clearBigLocker, m.clearBigLockerDone }, { m.findGold, m.findGoldDone },
				{ m.pharaoh, m.pharaohDone }, { m.clearTorch, m.clearTorchDone }, { m.clearFlip, m.clearFlipDone },
				{ m.skeleton, m.skeletonDone }, { m.pyramid, m.pyramidDone }, { m.clearSpider, m.clearSpiderDone },
				{ m.collectCoin, m.collectCoinDone }, { m.bigPyramid, m.bigPyramidDone },
				{ m.colorLocker, m.colorLockerDone }, { m.collectBug, m.collectBugDone },
				{ m.collectRock, m.collectRockDone }, { m.collectSLocker, m.collectSLockerDone },
				{ m.bigSLocker, m.bigSLockerDone }, { m.collectFish, m.collectFishDone },
				{ m.findKeyCopy, m.findKeyCopy - m.findKey }, { m.collectPowerCopy, m.collectPowerCopy - m.collectPower },
				{ m.collectPower2Copy, m.collectPower2Copy - m.collectPower2 } };
	}

	/** Each goal of the mission that has one, as {target, done}. */
	private int[][] goals() {
		List<int[]> goals = new ArrayList<int[]>();
		// Keeps only goals with a target above zero, then adds every jewel goal.
		for (int[] goal : goalCounts())
			if (goal[0] > 0) goals.add(goal);
		for (int i = 0; i < level.jewelTargets.size(); i++)
			goals.add(new int[] { level.jewelTargets.get(i), level.jewelCounts.get(i) });
		return goals.toArray(new int[0][]);
	}
}
