/*
 * Runs the real game on a headless libGDX application to test the level map: its buttons, locked
 * levels, the notice past level 1900, the back-key dialog, hard mode and the app banner. start
 * subclasses the game so that save-data setup runs before create and every requested screen is
 * recorded. ONE_MISSION is recorded but not shown. The helpers walk the scene tree for actors of a
 * type and send touchDown and touchUp to whatever the stage hits, so taps go through real hit
 * testing. Checks run on the render thread through Headless.onGdx, and waitFor polls until a state
 * appears.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.cyrira.jewelsancient2.JewelsApp;

import dialogs.ExitDialog;
import game.board.BackgroundPicker;
import game.board.LevelButton;
import game.winscreen.LevelData;
import levels.SaveData;
import managers.Platform;
import managers.ServiceLocator.ScreenType;
import testsupport.Headless;

public class BonusScreenTest {
	/**
	 * Every screen type requested, in order, including ONE_MISSION, which is never actually shown.
	 */
	private final List<ScreenType> shown = new ArrayList<ScreenType>();
	private final List<String> storePages = new ArrayList<String>();
	private HeadlessApplication app;
	private JewelsApp game;

	/** Starts the game on the map after {@code before} has set up the save data. */
	private void start(final Runnable before) {
		game = new JewelsApp(new Platform() {
			@Override
			public void openStore(String packageName) {
				storePages.add(packageName);
			}
		}) {
			@Override
			public void create() {
				// Runs before super.create, so the save data is in place when the first map is
				// built.
				before.run();
				super.create();
			}

			@Override
			public void showScreen(ScreenType type) {
				shown.add(type);
				if (type != ScreenType.ONE_MISSION) super.showScreen(type);
			}
		};
		app = Headless.start(game);
		// Blocks until the map has built its level buttons.
		Headless.waitFor(() -> !all(LevelButton.class).isEmpty());
	}

	@After
	public void stop() throws ReflectiveOperationException {
		Headless.stop(app);
		// The level counts are static in SaveData, so the entry for chapter 2 that one test
		// enlarges is reset to 0 after every test.
		levelCounts()[2] = 0;
	}

	private static int[] levelCounts() throws ReflectiveOperationException {
		Field counts = SaveData.class.getDeclaredField("levelCounts");
		counts.setAccessible(true);
		return (int[]) counts.get(null);
	}

	private GameScreen screen() {
		return (GameScreen) game.getScreen();
	}

	private <T> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Returns an empty list while there is no screen or scene yet, which lets waitFor poll
		// before the map appears.
		if (screen() != null && screen().scene != null) collect(screen().scene.getRoot(), type, found);
		return found;
	}

	private static <T> void collect(Actor actor, Class<T> type, List<T> found) {
		if (type.isInstance(actor)) found.add(type.cast(actor));
		if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collect(child, type, found);
	}

	/** A finger's press and release on the actor's centre, given to whatever the stage hits there. */
	private void tap(Actor actor) {
		Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		// hit with touchable set to true skips disabled actors, so a tap on a locked button lands
		// on whatever lies behind it, or on nothing.
		Actor target = screen().scene.hit(at.x, at.y, true);
		for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp }) {
			InputEvent event = new InputEvent();
			event.setType(type);
			event.setStage(screen().scene);
			event.setStageX(at.x);
			event.setStageY(at.y);
			// With no target the tap is dropped, like a finger on empty space.
			if (target != null) target.fire(event);
		}
	}

	@Test
	public void theMapShowsEachLevelMarksTheCurrentOneAndStartsTheTappedOne() {
		start(() -> {
			SaveData.putBoolean("2_Active2", true);
			SaveData.setCurrentLevel(2, 2);
		});
		Headless.onGdx(() -> {
			List<LevelButton> nodes = all(LevelButton.class);
			assertEquals(SaveData.getLevelCount(2), nodes.size());
			// Only the current level, which is level 2 at index 1, has running actions.
			assertTrue(nodes.get(1).hasActions());
			assertFalse(nodes.get(0).hasActions());
			tap(nodes.get(0));
		});
		Headless.waitFor(() -> shown.contains(ScreenType.ONE_MISSION));
		assertEquals(2, SaveData.getCurrentChapter());
		assertEquals(1, SaveData.getCurrentLevel(2));
	}

	@Test
	public void aLockedLevelTakesNoTapUntilItIsUnlocked() {
		start(() -> { });
		Headless.onGdx(() -> {
			LevelButton third = all(LevelButton.class).get(2);
			assertEquals(Touchable.disabled, third.getTouchable());
			tap(third);
			// Queues level 3 for unlocking; the map is expected to enable its button without a
			// restart.
			SaveData.setPendingUnlocks("3");
		});
		Headless.waitFor(() -> all(LevelButton.class).get(2).getTouchable() == Touchable.enabled);
		assertFalse(shown.contains(ScreenType.ONE_MISSION));
		Headless.onGdx(() -> tap(all(LevelButton.class).get(2)));
		Headless.waitFor(() -> shown.contains(ScreenType.ONE_MISSION));
		assertEquals(3, SaveData.getCurrentLevel(2));
	}

	@Test
	public void aLevelPast1900OnlyShowsANotice() {
		start(() -> {
			try {
				// Raises chapter 2 to 1901 levels before the map is built.
				levelCounts()[2] = 1901;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			SaveData.putBoolean("2_Active1901", true);
			SaveData.setCurrentLevel(2, 1901);
		});
		// Index 1900 is level 1901.
		Headless.onGdx(() -> tap(all(LevelButton.class).get(1900)));
		Headless.waitFor(() -> !all(LevelData.class).isEmpty());
		// Only the map was requested: the tap shows a LevelData notice, and no mission starts.
		assertEquals(List.of(ScreenType.LEVEL), shown);
	}

	@Test
	public void theBackKeyAsksBeforeQuittingAndAgainStays() {
		start(() -> { });
		Headless.onGdx(() -> screen().scene.keyDown(Input.Keys.BACK));
		Headless.waitFor(() -> all(ExitDialog.class).size() == 1);
		Headless.onGdx(() -> screen().scene.keyDown(Input.Keys.BACK));
		// The second back press closes the dialog instead of quitting.
		Headless.waitFor(() -> all(ExitDialog.class).isEmpty());
	}

	@Test
	public void theHardMapIsTheMapInHardMode() {
		start(() -> { });
		Headless.onGdx(() -> game.showScreen(ScreenType.LEVEL_HARD));
		Headless.onGdx(() -> assertTrue(SaveData.isHardMode() && game.getScreen() instanceof PuzzleScreen));
		Headless.onGdx(() -> game.showScreen(ScreenType.LEVEL));
		Headless.onGdx(() -> assertFalse(SaveData.isHardMode()));
	}

	@Test(timeout = 60000)
	public void fromTheFourthStartTheMapHoldsAnAppBannerThatOpensItsStorePage() {
		// A stored launch_count of 3 before create makes this the fourth start.
		start(() -> SaveData.putInt("launch_count", 3));
		Headless.onGdx(() -> {
			List<BackgroundPicker> pickers = all(BackgroundPicker.class);
			assertEquals(1, pickers.size());
			assertTrue(pickers.get(0).isVisible());
			tap(pickers.get(0).getChildren().first());
		});
		Headless.waitFor(() -> storePages.equals(List.of("com.example.appone")));
		Headless.onGdx(() -> {
			// Apps without a banner picture leave the picker hidden.
			List<String> packages = BackgroundPicker.getPackages(), kept = new ArrayList<String>(packages);
			// getPackages returns the live list, so clearing it changes what a new picker sees;
			// the finally block restores it for the tests that follow.
			packages.clear();
			packages.add("com.example.nopicture");
			try {
				assertFalse(new BackgroundPicker().isVisible());
			} finally {
				packages.clear();
				packages.addAll(kept);
			}
		});
	}
}
