/*
 * Checks how each family of special pieces reacts to a match on or beside it, using
 * BoardSceneTest's headless game, board and listener. build writes pieces onto the striped board
 * and rebuilds the scene. playTheMove waits for the board to settle, drags (2,1) up into row 0,
 * and waits for it to settle again. done then reads a goal's count from Board.goalCounts(), while
 * the test checks which tile views were removed and which listener calls were recorded. The board
 * work runs on the game thread inside Headless.onGdx.
 */
package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.ui.GameAssets;
import levels.Cell;
import levels.Level;
import levels.Tile.CellKind;
import screens.GameState;
import testsupport.Headless;

/**
 * The board's pieces by family, played through BoardScene on the striped board of BoardSceneTest: its
 * one move lines up (0,0) (1,0) (2,0) in colour 4, and a match onto or beside each piece moves the
 * piece's goal count and changes its view.
 */
public class BoardPiecesTest {
	// Goals of Board.goalCounts().
	private static final int SUPER_CHAINS = 0, CELL_TYPES = 3, SPECIAL_BLOCKERS = 6, BIG_LOCKERS = 8, PYRAMIDS = 14,
			BIG_PYRAMIDS = 17, BUGS = 19, S_LOCKERS = 21, POWER = 25;
	/**
	 * A new BoardSceneTest per test, so heard and the board it holds start empty for each test.
	 */
	private final BoardSceneTest play = new BoardSceneTest();

	@BeforeClass
	public static void startGame() {
		// Shares the headless app lifecycle with BoardSceneTest: the game loads once for the whole
		// class.
		BoardSceneTest.startGame();
	}

	@AfterClass
	public static void stopGame() {
		BoardSceneTest.stopGame();
	}

	/**
	 * Builds the striped board with its move, the pieces as "x y code" triples and a spare move in the
	 * corner (5 5 4 on the bottom row, a 5 over the 4), so that the board does not run out of moves.
	 */
	private Level.Mission build(String... pieces) {
		List<String> changes = new ArrayList<String>(Arrays.asList(BoardSceneTest.MOVE));
		// Triples (7,8,5) and (8,7,5): row 8 reads 5 5 4 at x 6 to 8 with a 5 at (8,7), so
		// swapping the 4 and the 5 above it lines up three 5s.
		changes.addAll(Arrays.asList("7", "8", "5", "8", "7", "5"));
		// Pieces are written after MOVE and the spare move, so a piece can overwrite either.
		changes.addAll(Arrays.asList(pieces));
		Level level = BoardSceneTest.stripes(changes.toArray(new String[0]));
		play.build(level);
		return level.currentMission();
	}

	/** Plays the move: the piece at (2,1) goes up into the line. */
	private void playTheMove() {
		play.actUntil("Wait");
		play.drag(new Cell(2, 1), new Cell(2, 0));
		play.actUntil("Wait");
	}

	private int done(int goal) {
		// Column 1 of a goal's row, which these tests read as the count reached.
		return play.board.goalCounts()[goal][1];
	}

	@Test
	public void blockersThatBreakInLayersLoseTheirLastLayerToAMatchOnOrBesideThem() {
		Headless.onGdx(() -> {
			// A super chain on (0,0) and a rock under (1,0), both in the line; a toxic blocker beside it.
			Level.Mission goals = build("0", "0", "4000100", "1", "0", "40000R1", "3", "0", "Z");
			// Targets of one each, so each goal has something to count.
			goals.superChain = goals.clearCellType = goals.clearBlockerSpecial = 1;
			TileView chained = (TileView) play.scene.getTile(0, 0, true);
			assertNotNull(chained.findChildByTag("SUPER_CHAIN_TAG"));
			assertNotNull(play.scene.getTile(1, 0, false));
			assertNotNull(play.scene.getTile(3, 0, true));
			playTheMove();
			assertEquals(1, done(SUPER_CHAINS));
			assertNull(chained.findChildByTag("SUPER_CHAIN_TAG"));
			assertEquals(1, done(CELL_TYPES));
			assertNull(play.scene.getTile(1, 0, false));
			// The toxic blocker stays broken while the goals are recounted, and its view went to the listener.
			assertEquals(1, done(SPECIAL_BLOCKERS));
			assertTrue(play.board.tileAt(3, 0).isEmpty());
			assertNull(play.scene.getTile(3, 0, true));
			assertTrue(play.heard.contains("onSpecialBreak") && play.heard.contains("onSuperChainBroken")
					&& play.heard.contains("onRockBackplaneBroken"));
		});
	}

	@Test
	public void pyramidsAndLockersBesideAMatchBuildOrOpen() {
		Headless.onGdx(() -> {
			// Below the line an s-locker of colour 4 and a one-step pyramid; beside it a big pyramid of one
			// step, whose top-left cell is written as a random piece and is its part all the same.
			build("0", "1", "S400000", "1", "1", "P100000", "3", "1", "Q100000", "3", "0", "0");
			// The cell at (3,0), written as "0", is already a Child part of the big pyramid at
			// (3,1).
			assertTrue(play.board.tileAt(3, 0).hasKind(CellKind.Child));
			Group lion = (Group) ((TileView) play.scene.getTile(1, 1, true)).findChildByTag("ICON_TAG");
			TextureSprite bigPyramid = (TextureSprite) ((Group) ((TileView) play.scene.getTile(3, 1, true))
					.findChildByTag("ICON_TAG")).getChildren().first();
			// The icon's child count before the move, to show the pyramid gained a part
			// afterwards.
			int lionParts = lion.getChildren().size;
			playTheMove();
			assertEquals(1, done(S_LOCKERS));
			assertTrue(play.board.tileAt(0, 1).isEmpty());
			assertNull(play.scene.getTile(0, 1, true));
			assertEquals(1, done(PYRAMIDS));
			assertTrue(play.board.tileAt(1, 1).hasKind(CellKind.PyramidOn));
			assertTrue(lion.getChildren().size > lionParts);
			assertEquals(1, done(BIG_PYRAMIDS));
			// The big pyramid's sprite is switched to the big_pyramid1 region of the pyramid
			// atlas.
			assertSame(GameAssets.getMainIconPyramid().findRegion("big_pyramid1"), bigPyramid.getTexture());

			// A big locker of two candies under (0,0) and (1,0), and a colour locker beside the line.
			build("0", "2", "K200000", "3", "1", "C000000");
			Actor locker = play.scene.getTile(0, 2, true);
			playTheMove();
			assertEquals(1, done(BIG_LOCKERS));
			assertFalse(locker.hasParent());
			// The colour locker beside the line loses colour 4, the line's colour, and keeps the
			// other four.
			assertEquals(4, play.board.tileAt(3, 1).blockerColors.size());
			assertFalse(play.board.tileAt(3, 1).blockerColors.contains(CellKind.Type4));
			assertTrue(play.heard.contains("onCandyCollected") && play.heard.contains("onLockerOpened"));
		});
	}

	@Test
	public void anEggInALineHatchesABugThatLeavesAtTheTop() {
		Headless.onGdx(() -> {
			// The line MOVE makes in the top row holds an egg.
			String[] move = BoardSceneTest.MOVE.clone();
			// move[2] is the code of the first triple, (1,0), so the egg sits inside the line of
			// 4s.
			move[2] = "400000h";
			Level level = BoardSceneTest.stripes(move);
			level.currentMission().collectBug = 1;
			play.build(level);
			play.actUntil("Wait");
			Actor egg = play.scene.getTile(1, 0, true);
			play.drag(new Cell(2, 1), new Cell(2, 0));
			play.actUntil("Wait");
			assertEquals(1, done(BUGS));
			assertFalse(egg.hasParent());
		});
	}

	@Test
	public void aPowerItemFallingToThePathsEndIsCollectedAndAGoldenPieceWithoutIceLeaves() {
		Headless.onGdx(() -> {
			// The 5 at (2, 7) moved down lines up the bottom row's 5s under the power item; the
			// golden piece in the corner has no ice to hold it.
			Level level = BoardSceneTest.stripes("1", "8", "5", "3", "8", "6", "1", "7", "W000000", "8", "8", "G000000");
			level.currentMission().collectPower = level.currentMission().collectPowerCopy = 1;
			play.build(level);
			play.actUntil("Wait");
			Actor power = play.scene.getTile(1, 7, true), golden = play.scene.getTile(8, 8, true);
			// Moving down: (2,7) swaps with (2,8).
			play.drag(new Cell(2, 7), new Cell(2, 8));
			play.actUntil("Wait");
			assertEquals(1, done(POWER));
			assertTrue(play.heard.contains("onPowerCollected"));
			assertFalse(power.hasParent());
			assertFalse(golden.hasParent());
		});
	}

	@Test
	public void aLevelWithAPowerGoalShowsAnArrowAtEachPathsEnd() {
		Headless.onGdx(() -> {
			Level power = BoardSceneTest.stripes();
			power.currentMission().collectPower2 = power.currentMission().collectPower2Copy = 1;
			GameState game = new GameState() {
				@Override
				protected void buildContent() {
					// Sets the striped level in place of the one the screen would build, so
					// startGame runs on it.
					level = power;
				}
			};
			game.onShow();
			game.startGame();
			// Nine arrows: the level that stripes builds has one path per row, nine in all, and
			// each path's end gets one.
			assertEquals(9, arrows(game.getRoot()));
		});
	}

	private static int arrows(Group group) {
		// Counts actors tagged "fall_arrow" at any depth by recursing into groups; a tagged group
		// is counted once and its children are not searched.
		int n = 0;
		for (Actor child : group.getChildren())
			n += "fall_arrow".equals(child.getUserObject()) ? 1 : child instanceof Group ? arrows((Group) child) : 0;
		return n;
	}
}
