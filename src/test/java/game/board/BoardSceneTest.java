/*
 * Builds boards from level XML and plays them through BoardScene in a headless game. Drags and
 * hammer taps become input events fired at the scene, and frames are stepped until the scene's
 * private state field reaches a named value. Board listener calls are caught by a dynamic proxy
 * that records their names, keeps the score, answers booster questions, recounts goals and holds
 * callbacks for one frame. startGame must run before any build: it loads the game once per class,
 * and the stage, board and scene are then replaced by every build. BoardPiecesTest reuses this
 * class for its boards and helpers.
 */
package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.cyrira.jewelsancient2.JewelsApp;

import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;
import levels.Level;
import levels.Tile;
import managers.Platform;
import managers.ServiceLocator.ScreenType;
import testsupport.Headless;

public class BoardSceneTest {
	private static HeadlessApplication app;
	/**
	 * Set by the first showScreen; that override does not call super, so loading ends with no
	 * screen shown.
	 */
	private static boolean loaded;
	/**
	 * Names of every listener method called, in order and with repeats, for the tests to search.
	 */
	final List<String> heard = new ArrayList<String>();
	/**
	 * Callbacks handed to the listener, which actUntil completes on the following frame.
	 */
	private final List<BoardHost.Callback> later = new ArrayList<BoardHost.Callback>();
	/**
	 * What getSelectedBooster answers; consumeBooster sets it back to None.
	 */
	private Tile.BoosterType booster = Tile.BoosterType.None;
	/**
	 * Sum of the third argument of every onScore call.
	 */
	private int score;
	Board board;
	BoardScene scene;
	private Stage stage;

	@BeforeClass
	public static void startGame() {
		loaded = false;
		app = Headless.start(new JewelsApp(new Platform()) {
			@Override
			public void showScreen(ScreenType type) {
				loaded = true;
			}
		});
		Headless.waitFor(() -> loaded);
	}

	@AfterClass
	public static void stopGame() {
		Headless.stop(app);
	}

	/** Puts the level's board on a stage, with a listener that records what it hears, recounts the goals and answers later. */
	void build(Level level) {
		board = new Board(level);
		scene = new BoardScene(board);
		scene.setListener((BoardHost.BoardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BoardHost.BoardListener.class }, (proxy, method, args) -> {
					heard.add(method.getName());
					// For onScore the points are the third argument, args[2].
					if (method.getName().equals("onScore")) score += (Integer) args[2];
					if (method.getName().equals("consumeBooster")) booster = Tile.BoosterType.None;
					// The game recounts the goals whenever the board reports something.
					if (method.getName().startsWith("on")) board.refreshGoals(false);
					// args is null for methods with no parameters.
					for (Object arg : args == null ? new Object[0] : args)
						if (arg instanceof BoardHost.Callback) later.add((BoardHost.Callback) arg);
					// Every method other than getSelectedBooster gets null back.
					return method.getName().equals("getSelectedBooster") ? booster : null;
				}));
		stage = new Stage();
		stage.addActor(scene);
		// buildBoard and then restartLevel, the order the scene needs to show the board's pieces.
		scene.buildBoard();
		scene.restartLevel();
	}

	/** A 9 by 9 chapter-2 level of the given rows (one character c stands for c000000), refilled or not. */
	static Level level(boolean refill, String... rows) {
		// A collect mission with 20 moves, 1, 2 and 3 as its star scores and a 9 by 9 grid.
		StringBuilder xml = new StringBuilder("<Level><ComboMission>Collect</ComboMission><Time>0</Time><Move>20</Move><Type>6</Type>"
				+ "<Star1>1</Star1><Star2>2</Star2><Star3>3</Star3><Mission><MissionType>Collect</MissionType><CollectPower>0</CollectPower>"
				+ "<CollectPower2>0</CollectPower2><FindKey>0</FindKey><CollectType></CollectType><CollectTarget></CollectTarget>"
				+ "<Col>9</Col><Row>9</Row>");
		StringBuilder paths = new StringBuilder(), starts = new StringBuilder();
		for (int y = 0; y < 9; y++) {
			xml.append("<Row").append(y).append('>');
			for (String code : rows[y].split(" "))
				xml.append(code.length() == 1 ? code + "000000" : code).append(',');
			// Drops the comma after the last cell.
			xml.setLength(xml.length() - 1);
			xml.append("</Row").append(y).append('>');
			for (int x = 0; x < 9; x++)
				paths.append(x > 0 ? "," : y > 0 ? ";" : "").append(y).append('_').append(x);
			// One start value of 0 per path, e.g. 0;0;0 for three rows.
			starts.append(y > 0 ? ";0" : "0");
		}
		// A refilled level gets empty Path and Start elements; a fixed one gets the nine row
		// paths.
		xml.append("</Mission><Path>").append(refill ? "" : paths).append("</Path><Start>").append(refill ? "" : starts)
				.append("</Start><Scroll></Scroll></Level>");
		// Written and flushed under 2_Level99 before loadLevel(99, 2), so each call overwrites the
		// previous test level.
		Gdx.app.getPreferences("2_Level99").putString("2_Level99", xml.toString()).flush();
		Level level = new Level();
		level.loadLevel(99, 2);
		return level;
	}

	/** Three colours in diagonal stripes (no line, no move), with cells changed as "x y code" triples. */
	static Level stripes(String... changes) {
		String[][] cells = new String[9][];
		for (int y = 0; y < 9; y++)
			cells[y] = new String[] { A, B, C }[y % 3].split(" ");
		for (int i = 0; i < changes.length; i += 3)
			cells[Integer.parseInt(changes[i + 1])][Integer.parseInt(changes[i])] = changes[i + 2];
		String[] rows = new String[9];
		for (int y = 0; y < 9; y++)
			rows[y] = String.join(" ", cells[y]);
		return level(false, rows);
	}

	/** Row 0 reads 4 4 6 5 5 with a 4 under the 6: moving it up makes the one line of the board. */
	static final String[] MOVE = { "1", "0", "4", "3", "0", "5", "2", "1", "4" };
	/** The three rows of the stripes, which repeat down the board. */
	static final String A = "4 5 6 4 5 6 4 5 6", B = "6 4 5 6 4 5 6 4 5", C = "5 6 4 5 6 4 5 6 4";

	private String state() {
		try {
			// Read by reflection; String.valueOf turns the enum or value into the name the tests
			// compare.
			Field state = BoardScene.class.getDeclaredField("state");
			state.setAccessible(true);
			return String.valueOf(state.get(scene));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Acts the stage a frame at a time, answering the listener's callbacks a frame later, until the state is reached. */
	void actUntil(String wanted) {
		// At most 6000 frames of 1/30 s, 200 simulated seconds, before the test fails.
		for (int frame = 0; frame < 6000; frame++) {
			stage.act(1 / 30f);
			// Completes a copy, so callbacks added while these run wait for the next frame.
			List<BoardHost.Callback> due = new ArrayList<BoardHost.Callback>(later);
			later.clear();
			for (BoardHost.Callback callback : due)
				callback.onComplete();
			// Checked only after a whole frame, so a state held for part of a frame can be missed.
			if (state().equals(wanted)) return;
		}
		throw new AssertionError("the board never reached " + wanted + ", it is in " + state());
	}

	private void touch(InputEvent.Type type, Cell cell) {
		// Aims at the centre of a 70-unit cell with the y axis flipped: on the 9-high board, cell
		// (2,1) maps to (175, 525) in the scene before conversion.
		Vector2 at = scene.localToStageCoordinates(new Vector2(cell.x * 70 + 35, (board.height - 1 - cell.y) * 70 + 35));
		InputEvent event = new InputEvent();
		event.setType(type);
		event.setStage(stage);
		event.setStageX(at.x);
		event.setStageY(at.y);
		scene.fire(event);
	}

	void drag(Cell from, Cell to) {
		touch(InputEvent.Type.touchDown, from);
		// Touch-down then a drag onto the neighbour, with no touch-up; the swap starts on the
		// drag.
		touch(InputEvent.Type.touchDragged, to);
	}

	private int empties() {
		int n = 0;
		// Counts empty cells over the fixed 9 by 9 grid.
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				n += board.tileAt(x, y).isEmpty() ? 1 : 0;
		return n;
	}

	@Test
	public void aDragThatMakesALineClearsItScoresAndRefillsTheBoard() {
		Headless.onGdx(() -> {
			Level level = new Level();
			// Level 1 of chapter 2, read with loadLevel(1, 2); its first cell group is the move
			// that is dragged.
			level.loadLevel(1, 2);
			build(level);
			actUntil("Wait");
			CellList step = board.mission.cellGroups.get(0);
			// The moved piece may stay as a special when a random neighbour lengthens the line; the other two go.
			Actor[] line = { scene.getTile(step.get(2).x, step.get(2).y, true), scene.getTile(step.get(3).x, step.get(3).y, true) };
			drag(step.get(0), step.get(1));
			// The state changes as soon as the drag event is handled, before any frame passes.
			assertEquals("Swap", state());
			actUntil("Wait");
			for (Actor view : line)
				assertFalse(view.hasParent());
			assertTrue(score > 0 && heard.contains("onSwapStart") && heard.contains("onStepDone") && heard.contains("onMoveMade"));
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					assertFalse(board.tileAt(x, y).isEmpty());
					// After refilling, every cell has a view in fruitLayer at x * 70.
					assertSame(scene.fruitLayer, scene.getTile(x, y, true).getParent());
					assertEquals(x * 70, scene.getTile(x, y, true).getX(), 0.01f);
				}
		});
	}

	@Test
	public void aDragThatMakesNoLineSwapsBack() {
		Headless.onGdx(() -> {
			build(stripes(MOVE));
			actUntil("Wait");
			Actor first = scene.getTile(6, 0, true), second = scene.getTile(7, 0, true);
			// On row 0, swapping the 4 and 5 at x 6 and 7 gives 6 5 4 6, which is no line.
			drag(new Cell(6, 0), new Cell(7, 0));
			assertEquals("MatchFail", state());
			actUntil("Wait");
			assertSame(first, scene.getTile(6, 0, true));
			assertSame(second, scene.getTile(7, 0, true));
			// The second view is back at x 7 * 70 = 490 after swapping back.
			assertEquals(7 * 70, second.getX(), 0.01f);
			assertFalse(heard.contains("onSwapStart"));
		});
	}

	@Test
	public void linesOfFourAndFiveMakeSpecialsThatTheHammerFiresAndABlockerNextToALineBreaks() {
		Headless.onGdx(() -> {
			// Row 0: 1 1 6 1 1 with a 1 below the gap and a blocker after it; row 4: 2 2 5 2 with a 2 below the gap.
			build(stripes("0", "0", "1", "1", "0", "1", "3", "0", "1", "4", "0", "1", "2", "1", "1", "5", "0", "B100000",
					"0", "4", "2", "1", "4", "2", "3", "4", "2", "2", "5", "2"));
			actUntil("Wait");
			// The 1 at (2,1) goes up and makes a line of five 1s on row 0 beside the blocker at
			// (5,0).
			drag(new Cell(2, 1), new Cell(2, 0));
			actUntil("Effect");
			assertTrue(board.tileAt(2, 0).hasKind(Tile.CellKind.icon_special));
			actUntil("Wait");
			assertTrue(board.tileAt(5, 0).isEmpty() && heard.contains("onBlockerBreak"));
			// The 2 at (2,5) goes up and makes four 2s on row 4, whose special has level 2.
			drag(new Cell(2, 5), new Cell(2, 4));
			actUntil("Effect");
			assertEquals(2, board.tileAt(2, 4).level);
			actUntil("Wait");

			int before = empties();
			booster = Tile.BoosterType.Hammer;
			touch(InputEvent.Type.touchDown, new Cell(2, 4));
			assertEquals("Booster", state());
			actUntil("Wait");
			// The bolt at (2,4) clears its row of nine.
			assertTrue("the bolt clears its row", empties() - before >= 9);
			before = empties();
			booster = Tile.BoosterType.Hammer;
			touch(InputEvent.Type.touchDown, new Cell(2, 1));
			// Clearing row 4 let everything above it in column 2 fall by one, taking the special
			// from (2,0) down to (2,1).
			assertTrue("the bomb fell one row", board.tileAt(2, 1).hasKind(Tile.CellKind.icon_special));
			actUntil("Wait");
			// Three colours over 81 cells give about 27 of each, so 15 new empties shows a colour
			// was cleared.
			assertTrue("the colour bomb clears a colour", empties() - before >= 15);
		});
	}

	@Test
	public void aColourBombMadeOnABugFiresAsAColourBomb() {
		Headless.onGdx(() -> {
			// Row 0: 1 1 6 1 1 with a bug of colour 1 below the gap; one iced piece, where the bug flies.
			build(stripes("0", "0", "1", "1", "0", "1", "3", "0", "1", "4", "0", "1", "2", "1", "1700000", "8", "8", "4010000"));
			actUntil("Wait");
			drag(new Cell(2, 1), new Cell(2, 0));
			actUntil("Wait");
			// The bug flew to the one iced piece at (8,8) and took off its ice.
			assertEquals(0, board.tileAt(8, 8).ice);
			assertTrue(board.tileAt(2, 0).hasKind(Tile.CellKind.icon_special) && board.tileAt(2, 0).level == 1);
			int before = empties();
			booster = Tile.BoosterType.Hammer;
			touch(InputEvent.Type.touchDown, new Cell(2, 0));
			actUntil("Wait");
			assertTrue("the colour bomb clears a colour", empties() - before >= 15);
		});
	}

	@Test
	public void aBoardWithoutMovesIsShuffledIntoOneWithAMoveNoLineAndItsIceOnItsPiece() {
		Headless.onGdx(() -> {
			// The stripes of three colours, refilled, with ice on row 4: a shuffle of them lines some up.
			String iced = B.replaceAll("(\\d)", "$1010000");
			build(level(true, A, B, C, A, iced, C, A, B, C));
			// Waits for the shuffle to begin before waiting for it to settle; with no move the
			// board must reach RefreshBoardBegin first.
			actUntil("RefreshBoardBegin");
			actUntil("Wait");
			// After the shuffle, at least one move exists and no line is already made.
			assertFalse(board.findMoves().isEmpty());
			assertTrue(board.findMatches(false).isEmpty());
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					TileView view = (TileView) scene.getTile(x, y, true);
					// No piece falls through an iced one, so a cell under it may stay empty.
					if (view == null && board.tileAt(x, y).isEmpty()) continue;
					assertTrue(view.getX() == x * 70 && view.getY() == (8 - y) * 70 && view.getParent() == scene.fruitLayer);
					// The ice is drawn where the board has it.
					assertEquals(board.tileAt(x, y).ice > 0, view.findChildByTag("ICE_TAG") != null);
				}
		});
	}

	@Test
	public void theTopPraiseHasNoTitlePictureYetPlaysItsEffectAndLeaves() {
		Headless.onGdx(() -> {
			build(stripes(MOVE));
			int before = scene.topEffectLayer.getChildren().size;
			scene.showPraise(3);
			Actor praise = scene.topEffectLayer.getChildren().get(before);
			// A second actor, the EffectActor, is added after the praise and ends up last among
			// the layer's children.
			assertTrue(scene.topEffectLayer.getChildren().peek() instanceof EffectActor);
			for (int frame = 0; frame < 60; frame++)
				stage.act(1 / 30f);
			assertFalse(praise.hasParent());
		});
	}

	@Test
	public void movesLeftAtTheEndBecomeSpecialsThatFireBeforeTheBoardFinishes() {
		Headless.onGdx(() -> {
			build(stripes(MOVE));
			actUntil("Wait");
			drag(new Cell(2, 1), new Cell(2, 0));
			// Called right after the drag, while the move is still being played.
			scene.useBooster(3);
			int before = empties();
			actUntil("None");
			assertTrue(heard.contains("onSpecialsSpent") && heard.contains("onFinish"));
			// Exactly three onToxicSpread calls during the run to the end.
			assertEquals(3, heard.stream().filter("onToxicSpread"::equals).count());
			assertTrue(score >= 1500 && empties() - before >= 9);
		});
	}

	@Test
	public void anEggSwappedIntoALineOfFiveLeavesTheColourBombToItsNeighbour() {
		Headless.onGdx(() -> {
			// The egg at (2,1) carries colour 4; moving it up gives five 4s on row 0.
			build(level(true, "4 4 6 4 4 6 4 5 6", "6 4 400000h 6 4 5 6 4 5", C, A, B, C, A, B, C));
			actUntil("Wait");
			drag(new Cell(2, 1), new Cell(2, 0));
			actUntil("Wait");
			// The colour bomb ends up on (1,0), beside the egg's cell.
			assertTrue(board.tileAt(1, 0).hasKind(Tile.CellKind.icon_special));
		});
	}

	@Test
	public void aBugThatHatchedFromASpecialDoesNotHoldUpTheFinish() {
		Headless.onGdx(() -> {
			// An egg that a colour bomb's combination made a special.
			build(stripes(Stream.concat(Stream.of(MOVE), Stream.of("5", "5", "420000h")).toArray(String[]::new)));
			actUntil("Wait");
			drag(new Cell(2, 1), new Cell(2, 0));
			scene.useBooster(3);
			actUntil("None");
			// The board reaches the end and reports onFinish, with no wait for the hatched bug.
			assertTrue(heard.contains("onFinish"));
		});
	}
}
