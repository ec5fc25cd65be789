package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import levels.Board;
import levels.Cell;
import levels.Level;
import levels.Tile;
import screens.GameState;
import testsupport.Headless;

/**
 * Pieces that move on the board, played through BoardScene with BoardSceneTest's boards: creatures
 * that move or spread, and collectables that leave the board.
 */
public class MovingPiecesTest {
	private final BoardSceneTest play = new BoardSceneTest();

	@BeforeClass
	public static void startGame() {
		BoardSceneTest.startGame();
	}

	@AfterClass
	public static void stopGame() {
		BoardSceneTest.stopGame();
	}

	/** The {target, done} of the goal at the index in Board.goalCounts(). */
	private int[] goal(int index) {
		return play.board.goalCounts()[index];
	}

	@Test
	public void anEggInALineHatchesABugThatLeavesAtTheTop() {
		Headless.onGdx(() -> {
			// The line MOVE makes in the top row holds an egg.
			String[] move = BoardSceneTest.MOVE.clone();
			move[2] = "400000h";
			Level level = BoardSceneTest.stripes(move);
			level.currentMission().collectBug = 1;
			play.build(level);
			play.actUntil("Wait");
			Actor egg = play.scene.getTile(1, 0, true);
			play.drag(new Cell(2, 1), new Cell(2, 0));
			play.actUntil("Wait");
			assertEquals(1, goal(19)[1]);
			assertFalse(egg.hasParent());
		});
	}

	@Test
	public void theOtherCellsOfASkeletonOrABoatArePartsOfItAndHoldNoPiece() {
		Headless.onGdx(() -> {
			String row = "0 0 0 0 0 0 0 0 0";
			Board board = new Board(BoardSceneTest.level(true, row, row, row, row, row, row, row, row, "T500000 0 O300000 0 0 0 0 0 0"));
			for (Cell part : new Cell[] { new Cell(1, 8), new Cell(0, 7), new Cell(1, 7), new Cell(3, 8) })
				assertTrue(board.tileAt(part.x, part.y).hasKind(Tile.CellKind.Child));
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
			play.drag(new Cell(2, 7), new Cell(2, 8));
			play.actUntil("Wait");
			assertEquals(1, goal(25)[1]);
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
					level = power;
				}
			};
			game.onShow();
			game.startGame();
			assertEquals(9, arrows(game.getRoot()));
		});
	}

	private static int arrows(Group group) {
		int n = 0;
		for (Actor child : group.getChildren())
			n += "fall_arrow".equals(child.getUserObject()) ? 1 : child instanceof Group ? arrows((Group) child) : 0;
		return n;
	}
}
