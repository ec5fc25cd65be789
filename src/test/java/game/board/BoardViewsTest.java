/*
 * Tests board views and effects on a headless app started once for the class, whose showScreen
 * does nothing, so no screen changes while tests run. Each test builds actors, adds them to a bare
 * Group and acts that group in fixed steps until it empties. It then checks the tags that were
 * found, the cells that were reached, the callbacks that fired and that the actors removed
 * themselves. The level-1 board gives the area effects real edges to clip against. The last test
 * flips the shared music setting and compares it with its saved flag.
 */
package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Headless.onGdx;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cyrira.jewelsancient2.JewelsApp;

import effects.BoltDown;
import effects.BoltHorizontal;
import effects.BoltRight;
import effects.BombAnimation;
import effects.ExplosionAnimation;
import effects.RowBlast;
import levels.Board;
import levels.Cell;
import levels.CellList;
import levels.Level;
import levels.SaveData;
import levels.Tile;
import managers.Platform;
import managers.ServiceLocator.ScreenType;
import managers.SoundManager;
import testsupport.Headless;

public class BoardViewsTest {
	/**
	 * Shared by every test: created in startGame and stopped in stopGame.
	 */
	private static HeadlessApplication app;

	@BeforeClass
	public static void startGame() {
		// The empty showScreen override keeps the app from switching screens, so the tests drive
		// actors alone.
		app = Headless.start(new JewelsApp(new Platform()) {
			@Override
			public void showScreen(ScreenType type) {
			}
		});
	}

	@AfterClass
	public static void stopGame() {
		Headless.stop(app);
	}

	/** Level 1: nine by nine, every cell in play. */
	private static Board board() {
		Level level = new Level();
		level.loadLevel(1, 2);
		return new Board(level);
	}

	/** Acts the group until it is empty, at most 5 s. */
	private static void run(Group group) {
		// At most 100 steps of 0.05 s, which is 5 s. The loop stops as soon as the group has no
		// children; a group still full after that simply returns, and the caller's assertions
		// catch it.
		for (int i = 0; i < 100 && group.hasChildren(); i++) group.act(0.05f);
	}

	@Test
	public void aTagIsFoundWhereItWasStored() {
		onGdx(() -> {
			Tile jewel = new Tile();
			jewel.setKind(Tile.CellKind.Type2);
			jewel.level = 1;
			jewel.ice = 1;
			// A level-1 jewel with one layer of ice gets both an icon and an ice child; chain was
			// never set, so no chain tag appears.
			TileView view = new TileView(jewel, false);
			assertNotNull(view.findChildByTag("ICON_TAG"));
			assertNotNull(view.findChildByTag("ICE_TAG"));
			assertNull(view.findChildByTag("CHAIN_TAG"));
			// clearIcon drops the icon child, and applyFrozen on the same tile adds it back.
			view.clearIcon();
			assertNull(view.findChildByTag("ICON_TAG"));
			view.applyFrozen(jewel);
			assertNotNull(view.findChildByTag("ICON_TAG"));

			Tile rock = new Tile();
			rock.backplane = Tile.BackplaneType.RockBackplane;
			rock.variant = 1;
			CellView cell = new CellView(rock);
			assertNotNull(cell.findByTag("CELL_TYPE_TAG"));
			rock.backplane = Tile.BackplaneType.None;
			// updateCellType re-reads the backplane, so with None the rock child found above goes
			// away.
			cell.updateCellType(rock);
			assertNull(cell.findByTag("CELL_TYPE_TAG"));
		});
	}

	@Test
	public void aBoltReachesItsRowOutwardThenLeavesTheLayer() {
		onGdx(() -> {
			List<String> reached = new ArrayList<String>();
			Group layer = new Group();
			// The bolt starts at column 4, row 2; each reached cell is recorded as "x,y" in the
			// order the callback fires.
			BoltHorizontal bolt = new BoltHorizontal(4, 2, Tile.CellKind.Type1, board(), (x, y) -> reached.add(x + "," + y));
			layer.addActor(bolt);
			// One list of nine cells: the whole row of the nine-wide level-1 board.
			assertEquals(9, bolt.getCellLists().iterator().next().size());
			layer.act(0.15f);
			// After 0.15 s the start cell is reached first, then its left neighbour before its
			// right one: the bolt spreads outward from column 4.
			assertEquals(List.of("4,2", "3,2", "5,2"), reached);
			run(layer);
			assertEquals(9, reached.size());
			// All nine cells are reached and the bolt has removed itself from the layer.
			assertFalse(layer.hasChildren());
		});
	}

	@Test
	public void areaEffectsKeepToTheBoardAndCallBackWhenDone() {
		onGdx(() -> {
			Board board = board();
			// A bomb at the corner (0,0) keeps only the 2x2 part of its 3x3 area that lies on the
			// board, which is 4 cells. The explosion at (4,4) fits its whole 5x5 area on the
			// board, which is 25 cells.
			assertEquals(4, new BombAnimation(new Cell(0, 0), board, null).getCells().size());
			assertEquals(25, new ExplosionAnimation(new Cell(4, 4), board, null).getCells().size());
			int cells = 0;
			// Summed over all its lists, the bolt from (4,8) covers the nine cells of column 4.
			for (CellList row : new BoltDown(4, 8, Tile.CellKind.Type1, board, null).getCellLists()) cells += row.size();
			assertEquals(9, cells);

			// Array slots let the lambdas set flags that the test can read afterwards.
			boolean[] done = new boolean[2];
			Group layer = new Group();
			BoltRight bolt = new BoltRight(3, 0, Tile.CellKind.Type1, board, null);
			// BoltRight takes its completion callback through setOnComplete, while RowBlast takes
			// it in its constructor; both paths are checked.
			bolt.setOnComplete(() -> done[0] = true);
			layer.addActor(bolt);
			CellList line = new CellList();
			line.add(new Cell(3, 0));
			layer.addActor(new RowBlast(new Cell(0, 0), line, board, () -> done[1] = true));
			layer.act(0.25f);
			// A quarter second is too short for the blast to finish, so its callback must not have
			// run yet.
			assertFalse(done[1]);
			run(layer);
			assertTrue(done[0] && done[1]);
		});
	}

	@Test
	public void aSkeletonTakesFiveHitsThenItsTileLeaves() {
		onGdx(() -> {
			Group root = new Group();
			Group tile = new Group();
			SkeletonEnemy skeleton = new SkeletonEnemy();
			tile.addActor(skeleton);
			root.addActor(tile);
			for (int i = 0; i < 5; i++) assertNotNull(skeleton.onHit());
			// The first five hits return something and the sixth returns null.
			assertNull(skeleton.onHit());
			run(root);
			// The root ends up empty, so acting removes the skeleton's parent tile group and not
			// just the skeleton.
			assertFalse(root.hasChildren());
		});
	}

	@Test
	public void aShakeLastsItsTimeAndLeavesTheBoardWhereItWas() {
		// Runs without onGdx; the shake needs only scene2d actors.
		Group board = new Group();
		board.setPosition(10, 20);
		Group layer = new Group();
		board.addActor(layer);
		layer.addActor(new ShakeActor(0.5f));
		layer.act(0.4f);
		// At 0.4 s of a 0.5 s shake the actor is still on the layer.
		assertTrue(layer.hasChildren());
		run(layer);
		// The shake moves the layer's parent; once it ends, the board is back at (10,20) within
		// 0.001.
		assertEquals(10, board.getX(), 1e-3);
		assertEquals(20, board.getY(), 1e-3);
	}

	@Test
	public void musicOffIsSaved() {
		onGdx(() -> {
			boolean on = SoundManager.getInstance().isMusicEnabled();
			SoundManager.getInstance().toggleMusic();
			assertEquals(!on, SoundManager.getInstance().isMusicEnabled());
			// The saved MusicOff flag equals the old on-state: true exactly when music has just
			// been turned off. The test leaves the setting flipped.
			assertEquals(on, SaveData.getBoolean("MusicOff"));
		});
	}
}
