/*
 * Tests Level loading and Board rules on boards written as level XML. The XML is stored where
 * loadLevel reads a saved copy of level 99 of chapter 2, so each test builds its own square board
 * from short cell codes. stripes gives a 9x9 board with no line and no move, and its arguments
 * patch single cells. Tests swap, match, remove, resolve falls and refresh goals, comparing each
 * step with worked expectations. Shipped levels are loaded too, and each is checked for a clean
 * load, an opening with no lines and tutorial swaps that are real moves.
 */
package levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import testsupport.Headless;

public class BoardTest {
	/**
	 * A bare ApplicationAdapter: the Gdx runtime and preferences, with no game.
	 */
	private static HeadlessApplication app;

	@BeforeClass
	public static void startGdx() {
		app = Headless.start(new ApplicationAdapter() {
		});
	}

	@AfterClass
	public static void stopGdx() {
		Headless.stop(app);
	}

	/** Loads the text through Level's saved-copy path, as level 99 of chapter 2. */
	private static Level load(String xml) {
		// The preferences file and key are both "2_Level99"; flush writes the XML before loadLevel
		// reads it.
		Gdx.app.getPreferences("2_Level99").putString("2_Level99", xml).flush();
		Level level = new Level();
		level.loadLevel(99, 2);
		return level;
	}

	/** A level of the given rows (tokens of a cell code, one character c meaning c000000). */
	/** Whether the swap is a move: trySwap allows it and it makes a line; the board is left as it was. */
	private static boolean isMove(Board board, Cell a, Cell b) {
		// A swap that trySwap refuses is not a move. Otherwise the cells are swapped, checked for
		// a line and swapped back, so the caller's board is left unchanged.
		if (!board.trySwap(a, b)) return false;
		board.swapCells(a.x, a.y, b.x, b.y);
		boolean line = !board.findMatches(a, b, false).isEmpty();
		board.swapCells(a.x, a.y, b.x, b.y);
		return line;
	}

	private static Board board(String goals, String path, String... rows) {
		// A fixed header: 20 moves, no time limit, and Col and Row both set to the row count, so
		// every board is square.
		StringBuilder xml = new StringBuilder("<Level><ComboMission>Collect</ComboMission><Time>0</Time><Move>20</Move>"
				+ "<Type>6</Type><Star1>1</Star1><Star2>2</Star2><Star3>3</Star3><Mission><MissionType>Collect</MissionType>"
				+ "<CollectPower>0</CollectPower><CollectPower2>0</CollectPower2><Col>" + rows.length + "</Col><Row>"
				+ rows.length + "</Row>" + goals);
		// The default FindKey and empty collect fields are added only when the goals lack them, so
		// a test's goals replace them.
		if (!goals.contains("<FindKey>")) xml.append("<FindKey>0</FindKey>");
		if (!goals.contains("<CollectType>")) xml.append("<CollectType></CollectType><CollectTarget></CollectTarget>");
		for (int y = 0; y < rows.length; y++) {
			xml.append("<Row").append(y).append('>');
			for (String code : rows[y].split(" "))
				xml.append(code.length() == 1 ? code + "000000" : code).append(',');
			xml.setLength(xml.length() - 1);
			xml.append("</Row").append(y).append('>');
		}
		return new Board(load(xml + "</Mission><Path>" + path + "</Path><Start></Start><Scroll></Scroll></Level>"));
	}

	/** Three colours in diagonal stripes: no line, no square, no move. */
	private static String[] stripes(String... changes) {
		String[] rows = new String[9];
		for (int y = 0; y < 9; y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < 9; x++)
				row.append(x > 0 ? " " : "").append(4 + (x + 2 * y) % 3);
			rows[y] = row.toString();
		}
		// Changes come in triples of x, y and code: for example "0", "0", "5" puts a 5 at (0,0).
		for (int i = 0; i < changes.length; i += 3) {
			String[] cells = rows[Integer.parseInt(changes[i + 1])].split(" ");
			cells[Integer.parseInt(changes[i])] = changes[i + 2];
			rows[Integer.parseInt(changes[i + 1])] = String.join(" ", cells);
		}
		return rows;
	}

	@Test
	public void aShippedLevelPlaysItsTutorialSwap() {
		Headless.onGdx(() -> {
			int chapter = SaveData.getCurrentChapter();
			Level level = new Level();
			level.loadLevel(SaveData.getCurrentLevel(chapter), chapter);
			Board board = new Board(level);
			// The mission's first cell group is a tutorial step: cells 0 and 1 form the swap, and
			// cells 2 and 3 must show up in its match.
			CellList step = level.currentMission().cellGroups.get(0);
			Cell a = step.get(0), b = step.get(1);
			assertFalse("same colours make no line", isMove(board, step.get(2), step.get(3)));
			assertTrue(isMove(board, a, b));
			board.swapCells(a.x, a.y, b.x, b.y);
			// Kinds are recorded before anything is removed, so fallen tiles can be checked
			// against the cell they came from.
			Map<String, Tile.CellKind> before = new HashMap<String, Tile.CellKind>();
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++)
					before.put(x + "," + y, board.tileAt(x, y).getKind());
			CellListGroup groups = board.findMatches(a, b, true);
			for (int i = 2; i < 4; i++)
				assertTrue(groups.contains(step.get(i)));
			assertTrue(groups.contains(a));
			board.resetMatches();
			for (CellList group : groups)
				for (Cell c : group)
					board.removeTile(c.x, c.y);
			board.resolveEffects();
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					Tile t = board.tileAt(x, y);
					assertFalse(t.isEmpty());
					// Every matched cell is refilled by a falling tile. That tile's path runs
					// straight down its own column from above, and it starts above the board (y <
					// 0) exactly when the tile was spawned; a tile that was not spawned keeps the
					// kind of its starting cell.
					if (groups.contains(new Cell(x, y))) assertTrue(t.falling);
					if (!t.falling) continue;
					Cell from = t.path.get(0), to = t.path.get(t.path.size() - 1);
					assertTrue(from.x == x && to.x == x && to.y == y && from.y < y);
					assertEquals(t.spawned, from.y < 0);
					if (!t.spawned) assertSame(before.get(x + "," + from.y), t.getKind());
				}
		});
	}

	@Test
	public void everyShippedLevelLoadsWholeAndOpensWithoutLinesWithItsTutorialSwapAsAMove() {
		Headless.onGdx(() -> {
			// Chapter 2 must have at least 12 levels.
			assertTrue(SaveData.getLevelCount(2) >= 12);
			for (int n = 1; n <= SaveData.getLevelCount(2); n++) {
				Level level = new Level();
				// loadLevel prints what it can't read and goes on with the level half filled.
				ByteArrayOutputStream report = new ByteArrayOutputStream();
				PrintStream err = System.err;
				// System.err is captured during the load and restored in finally, even if
				// loadLevel throws.
				System.setErr(new PrintStream(report));
				try {
					level.loadLevel(n, 2);
				} finally {
					System.setErr(err);
				}
				// Anything loadLevel printed fails the test for that level.
				assertEquals("level " + n, "", report.toString());
				// The first mission is always checked. Later missions are checked while
				// hasNextMission is true and advanceMission returns non-null; a new Board is built
				// each time.
				for (boolean next = true; next; next = level.hasNextMission() && level.advanceMission() != null) {
					Board board = new Board(level);
					assertTrue("level " + n, board.findMatches(false).isEmpty());
					// A null cellGroups means a mission with no tutorial step.
					for (int i = 0; board.mission.cellGroups != null && i < board.mission.cellGroups.size(); i++) {
						CellList step = board.mission.cellGroups.get(i);
						assertTrue("level " + n + " step " + i, isMove(board, step.get(0), step.get(1))
								&& holdsWhatItsHelpNames(n, board, step));
					}
					// A scrolling board has no line in any of its windows either.
					for (Cell window : board.scrollCells) {
						// Moves the board's start to each scroll window in turn; the board is
						// rebuilt for the next mission anyway.
						board.startX = window.x;
						board.startY = window.y;
						assertTrue("level " + n + " at " + window.x + "," + window.y, board.findMatches(false).isEmpty());
					}
				}
			}
		});
	}

	/** Whether the cells a tutorial step highlights hold what its help text names. */
	private static boolean holdsWhatItsHelpNames(int level, Board board, CellList step) {
		// a and b are the swap pair; last is the final highlighted cell.
		Tile a = board.tileAt(step.get(0).x, step.get(0).y), b = board.tileAt(step.get(1).x, step.get(1).y);
		Tile last = board.tileAt(step.get(step.size() - 1).x, step.get(step.size() - 1).y);
		switch (level) {
		case 3: // chained jewels
			return last.chain > 0;
		case 5: // a box beside the line
			return last.getKind() == Tile.CellKind.Box;
		case 6: // a square, then jewels the mission collects
			return board.level.jewelKinds.contains(last.getKind());
		case 8: // key cells
			return last.backplane == Tile.BackplaneType.FindKey;
		case 9: // two bolts
			// Levels 2 and 3 are the horizontal and vertical bolt levels that getKindLevel reports
			// in the specials test below.
			return a.level > 1 && a.level < 4 && b.level > 1 && b.level < 4;
		case 10: // a colour bomb and a jewel
			return a.getKind() == Tile.CellKind.icon_special && b.hasFruit();
		case 11: // a blocker of two layers
			return last.hits == 2;
		case 14: // a piece of the mission beside the line
			return last.getKind() == Tile.CellKind.Torch;
		case 17: // a goal piece in the line
			return last.hasCoin;
		case 20: // a piece that opens every few moves, open, beside the line
			return last.getKind() == Tile.CellKind.Spider && last.state == 0;
		// The help text of any other level is not checked.
		default:
			return true;
		}
	}

	@Test
	public void linesSquaresAndCrossingLinesMakeTheirSpecials() {
		Headless.onGdx(() -> {
			Board board = board("", "", "1 1 1 4 5 6 4 5 2", "6 4 5 6 4 5 6 4 2", "5 6 4 5 6 4 5 6 2", "4 5 6 4 2 2 4 5 2",
					"1 4 5 6 2 2 6 4 5", "1 6 4 5 6 4 5 6 4", "1 1 1 4 3 3 3 3 6", "6 4 5 6 4 5 6 4 5", "5 6 3 3 3 3 3 6 4");
			Map<String, Integer> found = new HashMap<String, Integer>();
			// Groups are keyed by their first cell and size, so the order findMatches returns them
			// in does not matter.
			for (CellList group : board.findMatches(false))
				found.put(group.get(0).x + "," + group.get(0).y + ":" + group.size(), group.getKindLevel());
			Map<String, Integer> expected = new HashMap<String, Integer>();
			// Expected groups: row 0 starts with 1 1 1. Column 8 holds 2s in rows 0 to 3. Row 6
			// holds 3s at x 4 to 7. Row 8 holds 3s at x 2 to 6. Column 0 rows 4 to 6 meet row 6's
			// 1 1 1 in an L of 5. The 2 2 pairs in rows 3 and 4 form a square.
			expected.put("0,0:3", -1); // line of 3
			expected.put("8,0:4", 3); // line of 4 down: vertical bolt
			expected.put("4,6:4", 2); // line of 4 across: horizontal bolt
			expected.put("2,8:5", 6); // line of 5: colour bomb
			expected.put("0,4:5", 4); // crossing lines: bomb
			expected.put("4,3:4", 7); // square: bug
			assertEquals(expected, found);
		});
	}

	@Test
	public void iceAndChainsHoldPiecesInPlaceAndBlockersStopFalls() {
		Headless.onGdx(() -> {
			Board board = board("<ClearIce>2</ClearIce><ClearChain>1</ClearChain><ClearBlocker>1</ClearBlocker>", "",
					stripes("0", "2", "1010000", "1", "2", "1001000", "2", "3", "1", "6", "0", "3", "6", "1", "3", "7", "2",
							"3010000", "4", "5", "B100000"));
			Level.Mission mission = board.mission;
			Cell iced = new Cell(7, 2), free = new Cell(6, 2), below = new Cell(2, 3), gap = new Cell(2, 2);
			// Moving the 1 from (2,3) up to (2,2) lines it up with the iced and chained 1s at
			// (0,2) and (1,2), making exactly one group of three.
			assertTrue(board.findMatches(false).isEmpty() && isMove(board, below, gap));
			board.swapCells(2, 3, 2, 2);
			CellListGroup groups = board.findMatches(below, gap, false);
			assertTrue(groups.size() == 1 && groups.contains(new Cell(0, 2)) && groups.contains(new Cell(1, 2)));
			board.swapCells(2, 3, 2, 2);
			// The iced cell at (7,2) cannot swap until one ice layer is removed and updateTile is
			// called; after that it can, and clearIceDone counts 1.
			assertFalse(board.trySwap(iced, free));
			Tile ice = board.tileAt(7, 2);
			ice.ice--;
			board.updateTile(ice);
			assertTrue(board.refreshGoals(true));
			assertEquals(1, mission.clearIceDone);
			assertTrue(board.trySwap(iced, free));
			board.tileAt(0, 2).ice--;
			board.tileAt(1, 2).chain--;
			assertTrue(board.refreshGoals(true));
			// A second refresh with nothing changed returns false. Ice 2 and chain 1 are now met,
			// but the blocker goal is not, so the mission stays open.
			assertFalse(board.refreshGoals(true));
			assertTrue(mission.clearIceDone == 2 && mission.clearChainDone == 1 && !mission.completed);
			for (int y = 6; y < 9; y++)
				board.removeTile(4, y);
			board.resolveEffects();
			// Removing (4,6) to (4,8) under the blocker at (4,5) leaves (4,8) empty, and nothing
			// above falls.
			assertTrue(board.tileAt(4, 8).isEmpty() && !board.tileAt(4, 4).falling);
			board.tileAt(4, 5).hits--;
			board.removeTile(4, 5);
			assertTrue(board.refreshGoals(true));
			assertTrue(mission.completed);
			// Removing the blocker completes the mission and opens four empty cells, y 5 to 8.
			// Everything in column 4 drops four rows: the tile from (4,4) lands at (4,8) with a
			// 5-cell path, y 4 to 8. Spawned tiles fill y 0 to 3; the one at (4,3) starts at -1
			// with no delay, and the one at (4,0) waits.
			board.resolveEffects();
			Tile landed = board.tileAt(4, 8), spawned = board.tileAt(4, 3);
			assertTrue(landed.falling && !landed.spawned && landed.path.size() == 5 && landed.path.get(0).y == 4);
			assertTrue(spawned.spawned && spawned.path.get(0).y == -1 && spawned.spawnDelay == 0);
			assertTrue(board.tileAt(4, 0).spawnDelay > 0);
		});
	}

	@Test
	public void aBoardWithoutMovesIsToBeShuffledAndOneMoveIsHinted() {
		Headless.onGdx(() -> {
			Board stuck = board("", "", stripes());
			// Plain stripes have no move, and neither cell list is filled.
			assertTrue(stuck.findMoves().isEmpty() && stuck.getMissingCells().isEmpty() && stuck.getEmptyCells().isEmpty());
			Board one = board("", "", stripes("0", "0", "5"));
			CellList moves = one.findMoves(), hint = one.findHints(false);
			assertEquals(2, moves.size());
			// With a 5 at (0,0), row 0 starts 5 5 6 and row 1 starts 6 4 5, so swapping (2,0) with
			// (2,1) makes 5 5 5. The hint starts with that pair.
			assertTrue(hint.get(0).sameAs(new Cell(2, 0)) && hint.get(1).sameAs(new Cell(2, 1)) && hint.size() == 4);
			// A second findHints call returns the very same list object.
			assertSame(hint, one.findHints(false));
			assertEquals(1, one.getMissingCells().size());
			assertTrue(one.getEmptyCells().isEmpty());
		});
	}

	@Test
	public void refreshGoalsCompletesCollectAndKeyMissions() {
		Headless.onGdx(() -> {
			Board board = board("<FindKey>1</FindKey><CollectType>Type1</CollectType><CollectTarget>3</CollectTarget>", "", stripes("0", "0", "10000X0", "1", "0", "1", "3", "3", "40000K1",
					"4", "3", "50000K1"));
			Tile key = board.tileAt(3, 3);
			// The two K1 codes at (3,3) and (4,3) become one key: Key2H, sharing a single
			// linkedCells.
			assertTrue(key.lockStatus == Tile.LockStatus.Key2H && key.linkedCells == board.tileAt(4, 3).linkedCells);
			board.removeTile(0, 0);
			// Removing only (0,0) raises the first jewel count to 2; removing (1,0) then brings it
			// to the target of 3.
			assertEquals(2, (int) board.level.jewelCounts.get(0));
			board.removeTile(1, 0);
			board.refreshGoals(false);
			assertTrue(board.level.jewelCounts.get(0) == 3 && board.mission.findKey == 1 && !board.mission.completed);
			for (int x = 3; x < 5; x++) {
				board.tileAt(x, 3).backplaneCount = 0;
				board.tileAt(x, 3).backplane = Tile.BackplaneType.None;
			}
			// The key goal counts down only once the backplanes of both key cells are cleared;
			// then the mission completes.
			assertTrue(board.refreshGoals(true));
			assertTrue(board.mission.findKey == 0 && board.mission.completed);
		});
	}

	@Test
	public void piecesFallThroughHolesAndPortals() {
		Headless.onGdx(() -> {
			// The path text holds two routes split by ';', each a list of x_y cells. The second
			// route runs down column 1 and on into column 2.
			Board board = board("", "0_0,0_1,0_2;1_0,1_1,-1_0,2_1,2_2", "1 2 -", "H 3 1", "2 - 3");
			assertTrue(board.tileAt(2, 0).isHole() && !board.isPlayable(0, 1) && !board.isPlayable(1, 2));
			board.removeTile(0, 2);
			board.removeTile(2, 2);
			board.resolveEffects();
			Tile through = board.tileAt(0, 2), jumped = board.tileAt(2, 1);
			// Following the first route, the 1 from (0,0) passes the unplayable (0,1) and reaches
			// (0,2) in three steps. The 3 from (1,1) reaches (2,1) by leaving through one portal
			// and entering another.
			assertTrue(through.getKind() == Tile.CellKind.Type1 && through.path.size() == 3);
			assertTrue(jumped.getKind() == Tile.CellKind.Type3 && jumped.path.get(0).portal.leaving
					&& jumped.path.get(1).portal.entering);
			assertTrue(board.tileAt(0, 0).spawned && board.tileAt(1, 0).spawned && !board.tileAt(2, 2).spawned);
		});
	}

	@Test
	public void aMalformedLevelStopsLoadingAndABadCellCodeIsRefused() {
		Headless.onGdx(() -> {
			Level level = load("<Level><ComboMission>Collect</ComboMission><Time>30</Time><Type>5</Type></Level>");
			// With no Mission element, the load keeps the time limit but leaves missions null, and
			// it throws nothing.
			assertTrue(level.timeLimit == 30 && level.missions == null);
			try {
				// The cell code "1Q" must be refused with an IllegalArgumentException whose
				// message starts with the cell "0,0".
				board("", "", stripes("0", "0", "1Q"));
				fail();
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage().startsWith("cell 0,0"));
			}
		});
	}
}
