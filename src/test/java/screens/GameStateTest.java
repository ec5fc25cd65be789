package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.screen.GameScreen;
import com.cyrira.jewelsancient2.JewelsApp;
import game.board.ActionButton;
import game.board.MusicToggle;
import game.board.ToggleButton;
import game.winscreen.LevelWinScreen;
import game.winscreen.MissionDialog;
import game.winscreen.PassLevelDialog;
import game.winscreen.PauseMenu;
import game.winscreen.RateDialog;
import levels.Board;
import levels.CellList;
import levels.SaveData;
import managers.Platform;
import managers.ServiceLocator;
import managers.SoundManager;
import testsupport.Headless;

/**
 * Plays shipped chapter-2 levels through GameState, with the end-of-level screens and the pause menu,
 * the game running many frames per tick.
 */
public class GameStateTest {
	private HeadlessApplication app;
	private GameState stage;
	/** Frames of 1/30 s the game plays a tick, so that the board runs many times faster; 0: real time. */
	private volatile int frames = 16;
	private volatile boolean rated;

	/** Starts the game, then the saved level through ONE_MISSION, and returns its stage. */
	private GameState open(final int level) throws Exception {
		final boolean[] loaded = new boolean[1];
		final JewelsApp game = new JewelsApp(new Platform() {
			@Override
			public void rateApp() {
				rated = true;
			}
		}) {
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
			SaveData.setCurrentChapter(2);
			SaveData.setCurrentLevel(2, level);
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

	/** Drags the help step's pair, or a move the board has, at random; the board takes it while it waits. */
	private void tryMove() {
		CellList pair = stage.board.findMoves();
		int i = pair.size() < 2 ? 0 : 2 * MathUtils.random(pair.size() / 2 - 1);
		if (stage.board.mission.hasCollect && stage.board.mission.stepIndex < stage.board.mission.cellGroups.size()) {
			pair = stage.board.mission.cellGroups.get(stage.board.mission.stepIndex);
			i = 0;
		}
		if (pair.size() < 2) return;
		fire(InputEvent.Type.touchDown, pair.get(i).x, pair.get(i).y);
		fire(InputEvent.Type.touchDragged, pair.get(i + 1).x, pair.get(i + 1).y);
		fire(InputEvent.Type.touchUp, pair.get(i + 1).x, pair.get(i + 1).y);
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
	public void aWonLevelGetsTheStarsItsScoreEarnsTheirCoinsAndOpensTheNext() throws Exception {
		open(6);
		Headless.onGdx(() -> {
			assertEquals(2, stage.itemNames.size());
			stage.getLevel().moveLimit = 200;
			stage.showLevelSelect();
		});
		playUntil(() -> stage.getOutcome() == GameState.Outcome.Won);
		Headless.waitFor(() -> find(stage.getRoot(), LevelWinScreen.class::isInstance) != null);
		Headless.onGdx(() -> {
			int score = stage.getScore(), stars = score >= stage.getLevel().star3Moves ? 3 : score >= stage.getLevel().star2Moves ? 2 : 1;
			assertTrue(score > 0);
			assertEquals(stars, SaveData.getLevelStars(2, 6));
			// Until every level of the chapter is won, the best score is kept as the chapter's.
			assertEquals(score, SaveData.getPackScore(2));
			assertTrue(SaveData.isLevelUnlocked(2, 7));
		});
		// Ten coins a star, paid as each star's coin reaches the coin bar.
		Headless.waitFor(() -> SaveData.getCoins() == 10 * SaveData.getLevelStars(2, 6));
	}

	@Test
	public void aLevelInTwoPartsPlaysTheSecondPartOnANewBoardThenIsWon() throws Exception {
		frames = 48; // two full boards
		open(12); // jewels and chains, then on a new board jewels and blockers
		Headless.onGdx(() -> {
			assertEquals(List.of("Type1", "Type3", "chain1"), stage.itemNames);
			stage.getLevel().moveLimit = 200;
			stage.showLevelSelect();
		});
		final Board first = stage.board;
		playUntil(() -> stage.board != first);
		Headless.onGdx(() -> {
			assertEquals(List.of("Type2", "Type4", "blocker1"), stage.itemNames);
			assertEquals(GameState.Outcome.None, stage.getOutcome());
			assertTrue(stage.getMovesLeft() < 200);
		});
		playUntil(() -> stage.getOutcome() != GameState.Outcome.None);
		assertEquals(GameState.Outcome.Won, stage.getOutcome());
		Headless.waitFor(() -> SaveData.isLevelUnlocked(2, 13));
		Headless.onGdx(() -> {
			// The tall board has panned to its last window, which shows where a board's square is.
			Board board = stage.board;
			Vector2 corner = stage.scene.localToStageCoordinates(new Vector2(board.startX * 70, (board.height - board.startY - board.size) * 70));
			assertEquals((stage.getWidth() - board.size * 70) / 2, corner.x, 1);
			assertTrue(corner.y >= 140);
		});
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
		Headless.waitFor(() -> find(stage.getRoot(), PassLevelDialog.class::isInstance) != null);
		Headless.onGdx(() -> Headless.tap(button("Pass")));
		Headless.waitFor(() -> stage.getOutcome() == GameState.Outcome.None && stage.getMovesLeft() == 5);
		Headless.onGdx(() -> assertEquals(null, find(stage.getRoot(), PassLevelDialog.class::isInstance)));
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
		Actor intro = find(stage.getRoot(), game.winscreen.LevelStartScreen.class::isInstance);
		Headless.waitFor(() -> {
			try {
				return state.get(intro) == game.winscreen.BaseScreen.State.Active;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return find(stage.getRoot(), MissionDialog.class::isInstance);
	}

	@Test
	public void theIntroOffersFiveFreeMovesForAVideoFromLevelFourOn() throws Exception {
		final int moves;
		Group offer = (Group) introOffer(4);
		moves = stage.getLevel().moveLimit;
		Headless.onGdx(() -> Headless.tap(offer.getChildren().peek()));
		// The button plays its press, the video stand-in rewards at once, and the intro leaves.
		Headless.waitFor(() -> stage.getMovesLeft() == moves + 5);
		Headless.waitFor(() -> find(stage.getRoot(), MissionDialog.class::isInstance) == null);
	}

	@Test
	public void theIntroOffersNoFreeMovesBeforeLevelFour() throws Exception {
		assertEquals(null, introOffer(3));
	}

	@Test
	public void theRateDialogsYesOpensTheStorePageAndIsKept() throws Exception {
		open(1);
		Headless.onGdx(() -> stage.addActor(new RateDialog()));
		Headless.waitFor(() -> find(stage.getRoot(), a -> a instanceof Label && ((Label) a).getText().toString().equals("Rate now")) != null);
		Headless.onGdx(() -> Headless.tap(button("Rate now")));
		Headless.waitFor(() -> rated);
		Headless.onGdx(() -> assertTrue(SaveData.isRated()));
	}

	@Test
	public void thePauseMenuKeepsItsTogglesAndRetryResetsTheLevel() throws Exception {
		open(5);
		final int[] moves = new int[1];
		Headless.onGdx(() -> {
			moves[0] = stage.getLevel().moveLimit;
			stage.showLevelSelect();
		});
		playUntil(() -> stage.getMovesLeft() < moves[0]);
		Headless.onGdx(() -> stage.keyDown(com.badlogic.gdx.Input.Keys.BACK));
		Headless.waitFor(() -> find(stage.getRoot(), ToggleButton.class::isInstance) != null);
		Headless.onGdx(() -> {
			Headless.tap(find(stage.getRoot(), ToggleButton.class::isInstance));
			Headless.tap(find(stage.getRoot(), MusicToggle.class::isInstance));
		});
		Headless.waitFor(() -> !SoundManager.getInstance().isEnabled() && !SoundManager.getInstance().isMusicEnabled());
		Headless.onGdx(() -> {
			assertTrue(SaveData.getBoolean("SoundOff") && SaveData.getBoolean("MusicOff"));
			Headless.tap(button("Replay"));
		});
		Headless.waitFor(() -> find(stage.getRoot(), PauseMenu.class::isInstance) == null && stage.getMovesLeft() == moves[0]);
		Headless.onGdx(() -> assertEquals(0, stage.getScore()));
	}

	private static Actor find(Group group, Predicate<Actor> test) {
		for (Actor child : group.getChildren()) {
			if (test.test(child)) return child;
			Actor found = child instanceof Group ? find((Group) child, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** The button showing the text. */
	private Actor button(String text) {
		Actor actor = find(stage.getRoot(), a -> a instanceof Label && ((Label) a).getText().toString().equals(text));
		while (!(actor instanceof ActionButton)) actor = actor.getParent();
		return actor;
	}
}
