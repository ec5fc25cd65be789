package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.screen.GameScreen;
import com.cyrira.jewelsancient2.JewelsApp;
import game.winscreen.MissionDialog;
import levels.Board;
import levels.CellList;
import levels.SaveData;
import managers.Platform;
import managers.ServiceLocator;
import testsupport.Headless;

/** Plays shipped chapter-2 levels through GameState, the game running many frames per tick. */
public class GameStateTest {
	private HeadlessApplication app;
	private GameState stage;
	/** Frames of 1/30 s the game plays a tick, so that the board runs many times faster; 0: real time. */
	private volatile int frames = 16;

	/** Starts the game, then the saved level through ONE_MISSION, and returns its stage. */
	private GameState open(final int level) throws Exception {
		return open(2, level);
	}

	private GameState open(final int chapter, final int level) throws Exception {
		final boolean[] loaded = new boolean[1];
		final JewelsApp game = new JewelsApp(new Platform()) {
			@Override
			public void render() {
				if (frames == 0) super.render();
				// The stage acts the extra frames without drawing them.
				for (int i = 1; i < frames && stage != null; i++)
					stage.act(1 / 30f);
				if (frames > 0 && getScreen() != null) getScreen().render(1 / 30f);
			}

			@Override
			public void showScreen(ServiceLocator.ScreenType type) {
				// The loading screen's next screen is left out: only the level is played.
				loaded[0] = true;
				if (type == ServiceLocator.ScreenType.ONE_MISSION) super.showScreen(type);
			}
		};
		app = Headless.start(game);
		Headless.waitFor(() -> loaded[0]);
		Headless.onGdx(() -> {
			SaveData.setCurrentChapter(chapter);
			SaveData.setCurrentLevel(chapter, level);
			ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.ONE_MISSION);
		});
		java.lang.reflect.Field scene = GameScreen.class.getDeclaredField("scene");
		scene.setAccessible(true);
		Screen screen = game.getScreen();
		stage = (GameState) scene.get(screen);
		return stage;
	}

	@After
	public void stop() {
		if (app != null) Headless.stop(app);
	}

	/** Waits up to a minute, trying a move on each look while the board takes one. */
	private void playUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		boolean[] met = new boolean[1];
		while (System.currentTimeMillis() < end) {
			Headless.onGdx(() -> {
				met[0] = done.getAsBoolean();
				if (!met[0]) tryMove();
			});
			if (met[0]) return;
			sleep(30);
		}
		throw new AssertionError("not reached in time");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Drags the help step's pair, or the first move the board has; the board takes it while it waits. */
	private void tryMove() {
		CellList pair = stage.board.findMoves();
		if (stage.board.mission.hasCollect && stage.board.mission.stepIndex < stage.board.mission.cellGroups.size())
			pair = stage.board.mission.cellGroups.get(stage.board.mission.stepIndex);
		if (pair.size() < 2) return;
		fire(InputEvent.Type.touchDown, pair.get(0).x, pair.get(0).y);
		fire(InputEvent.Type.touchDragged, pair.get(1).x, pair.get(1).y);
		fire(InputEvent.Type.touchUp, pair.get(1).x, pair.get(1).y);
	}

	private void fire(InputEvent.Type type, int x, int y) {
		Vector2 at = stage.scene.localToStageCoordinates(new Vector2(x * 70 + 35, (stage.board.height - 1 - y) * 70 + 35));
		InputEvent event = new InputEvent();
		event.setStage(stage);
		event.setType(type);
		event.setStageX(at.x);
		event.setStageY(at.y);
		stage.scene.fire(event);
	}

	@Test
	public void aLevelIsWonWhenItsGoalsAreDoneAndTheNextLevelOpens() throws Exception {
		open(6);
		Headless.onGdx(() -> {
			assertEquals(2, stage.itemNames.size());
			stage.getLevel().moveLimit = 200;
			stage.showLevelSelect();
		});
		playUntil(() -> stage.getOutcome() != GameState.Outcome.None);
		// The win screen saves the level once it is built.
		Headless.waitFor(() -> SaveData.isLevelUnlocked(2, 7));
		Headless.onGdx(() -> {
			assertEquals(GameState.Outcome.Won, stage.getOutcome());
			assertEquals(stage.getStars(), SaveData.getLevelStars(2, 6));
			assertTrue(stage.getScore() > 0);
		});
	}

	@Test
	public void aLevelInTwoPartsPlaysTheSecondPartOnANewBoardThenIsWon() throws Exception {
		open(3, 1); // a test level: three Type1 jewels, then three Type2
		Headless.onGdx(() -> {
			assertEquals(List.of("Type1"), stage.itemNames);
			stage.showLevelSelect();
		});
		final Board first = stage.board;
		playUntil(() -> stage.board != first);
		Headless.onGdx(() -> {
			assertEquals(List.of("Type2"), stage.itemNames);
			assertEquals(GameState.Outcome.None, stage.getOutcome());
			assertTrue(stage.getMovesLeft() < 40);
		});
		playUntil(() -> stage.getOutcome() != GameState.Outcome.None);
		assertEquals(GameState.Outcome.Won, stage.getOutcome());
		Headless.waitFor(() -> SaveData.isLevelUnlocked(3, 2));
	}

	@Test
	public void aLevelIsLostWhenTheMovesRunOutUnlessAVideoGivesFiveMore() throws Exception {
		open(5);
		Headless.onGdx(() -> {
			stage.getLevel().moveLimit = 2;
			stage.showLevelSelect();
		});
		playUntil(() -> stage.getOutcome() != GameState.Outcome.None);
		Headless.onGdx(() -> {
			assertEquals(GameState.Outcome.Lost, stage.getOutcome());
			assertEquals(0, stage.getMovesLeft());
			assertFalse(SaveData.isLevelUnlocked(2, 6));
			assertEquals(1, SaveData.getInt("2_Fail5"));
		});
		Group offer = (Group) find(stage.getRoot(), game.winscreen.PassLevelDialog.class);
		Headless.onGdx(() -> click(find(offer, game.board.ActionButton.class)));
		Headless.waitFor(() -> stage.getOutcome() == GameState.Outcome.None && stage.getMovesLeft() == 5);
		playUntil(() -> stage.getOutcome() != GameState.Outcome.None);
	}

	@Test
	public void aTimeLevelWithoutGoalsIsLostWhenTheClockRunsOutBelowTheFirstStar() throws Exception {
		open(7);
		Headless.onGdx(() -> {
			stage.showLevelSelect();
			assertEquals(90, stage.getMovesLeft());
		});
		Headless.waitFor(() -> stage.getOutcome() != GameState.Outcome.None);
		Headless.onGdx(() -> {
			assertEquals(GameState.Outcome.Lost, stage.getOutcome());
			assertEquals(0, stage.getMovesLeft());
		});
	}

	/** Opens the level at real speed and waits until its intro is in and active; returns its offer. */
	private Actor introOffer(int level) throws Exception {
		frames = 0;
		open(level);
		java.lang.reflect.Field state = game.winscreen.BaseScreen.class.getDeclaredField("state");
		state.setAccessible(true);
		Actor intro = find(stage.getRoot(), game.winscreen.LevelStartScreen.class);
		Headless.waitFor(() -> {
			try {
				return state.get(intro) == game.winscreen.BaseScreen.State.Active;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return find(stage.getRoot(), MissionDialog.class);
	}

	@Test
	public void theIntroOffersFiveFreeMovesForAVideoFromLevelFourOn() throws Exception {
		final int moves;
		Group offer = (Group) introOffer(4);
		moves = stage.getLevel().moveLimit;
		Headless.onGdx(() -> click(offer.getChildren().peek()));
		// The button plays its press, the video stand-in rewards at once, and the intro leaves.
		Headless.waitFor(() -> stage.getMovesLeft() == moves + 5);
		Headless.waitFor(() -> find(stage.getRoot(), MissionDialog.class) == null);
	}

	@Test
	public void theIntroOffersNoFreeMovesBeforeLevelFour() throws Exception {
		assertEquals(null, introOffer(3));
	}

	private static Actor find(Group group, Class<?> type) {
		for (Actor child : group.getChildren()) {
			if (type.isInstance(child)) return child;
			if (child instanceof Group) {
				Actor found = find((Group) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void click(Actor button) {
		for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
			InputEvent event = new InputEvent();
			event.setStage(stage);
			event.setType(type);
			Vector2 at = button.localToStageCoordinates(new Vector2(5, 5));
			event.setStageX(at.x);
			event.setStageY(at.y);
			button.fire(event);
		}
	}
}
