/*
 * Plays real game levels headlessly by building a JewelsApp whose render advances the stage
 * `frames` times a tick, opening a chosen chapter and level directly on the ONE_MISSION screen,
 * then firing touch events at board cells. Every read or change of game state runs on the game
 * thread through Headless.onGdx, and the test thread polls for results. playUntil checks a
 * condition and tries a move in turns. playFor waits out game time through a delayed stage action.
 * Tests set up wins, losses, stuck boards and the pause menu by editing level counters, tile kinds
 * and SaveData, and by reaching private fields through reflection. app and stage belong to the
 * current test's game, and stop ends that game after every test.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Headless.find;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.cyrira.jewelsancient2.JewelsApp;
import game.board.ActionButton;
import game.board.BackgroundPicker;
import game.board.MusicToggle;
import game.board.ToggleButton;
import game.winscreen.LevelWinScreen;
import game.winscreen.MissionDialog;
import game.winscreen.PassLevelDialog;
import game.winscreen.PauseMenu;
import game.winscreen.RateDialog;
import levels.Board;
import levels.Cell;
import levels.CellList;
import levels.Level;
import levels.SaveData;
import levels.Tile;
import managers.Platform;
import managers.ServiceLocator;
import managers.SoundManager;
import testsupport.Headless;

/**
 * Plays shipped chapter-2 levels through GameState, with the end-of-level screens and the pause menu,
 * the game running many frames per tick.
 */
public class GameStateTest {
	/**
	 * Set by open as soon as the game starts; stop ends it after the test.
	 */
	private HeadlessApplication app;
	/**
	 * The level screen's GameState, assigned at the end of open; render reads it on the game
	 * thread and skips the extra acts while it is still null.
	 */
	private GameState stage;
	/** Frames of 1/30 s the game plays a tick, so that the board runs many times faster; 0: real time. */
	private volatile int frames = 16;
	/**
	 * Written on the game thread by the Platform's rateApp and polled from the test thread, hence
	 * volatile.
	 */
	private volatile boolean rated;

	/** Starts the game, then the saved level through ONE_MISSION, and returns its stage. */
	private GameState open(final int level) throws Exception {
		return open(2, level);
	}

	/**
	 * Chapter and level are saved before the screen is shown, so each call starts a fresh game
	 * with fresh preferences and lands on the requested level.
	 */
	private GameState open(final int chapter, final int level) throws Exception {
		// A one-element array so that the anonymous JewelsApp below can flip it.
		final boolean[] loaded = new boolean[1];
		final JewelsApp game = new JewelsApp(new Platform() {
			@Override
			public void rateApp() {
				rated = true;
			}
		}) {
			@Override
			public void render() {
				// With frames > 0 the parent render is skipped: frames - 1 stage.act calls run,
				// then one screen render with a fixed 1/30 s delta, so 16 frames give 16/30 ≈ 0.53
				// s of game time a tick. With 0 both the loop and the later render are skipped.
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
		// The game loop runs on its own thread from here on; the next line polls loaded there for
		// up to 20 s.
		app = Headless.start(game);
		Headless.waitFor(() -> loaded[0]);
		Headless.onGdx(() -> {
			// Saved before showScreen so that the ONE_MISSION screen opened next is the level this
			// test asks for.
			SaveData.setCurrentChapter(chapter);
			SaveData.setCurrentLevel(chapter, level);
			ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.ONE_MISSION);
		});
		// Read after onGdx has returned, so the screen is already shown; the cast fails if its
		// stage is not a GameState.
		stage = (GameState) Headless.stageOf(game.getScreen());
		return stage;
	}

	@After
	public void stop() {
		// JUnit runs this after every test, pass or fail, so a game thread never outlives its
		// test; app is null only when open never reached Headless.start.
		if (app != null) Headless.stop(app);
	}

	/** Waits up to a minute, trying a move on each look while the board takes one. */
	private void playUntil(BooleanSupplier done) {
		// Allows a minute, longer than waitFor's 20 s, because whole levels are played here; check
		// and move share one game-thread task so the board cannot change between them, and a move
		// is tried only while the condition fails.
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

	/** Lets the game play the given seconds of its own time. */
	private void playFor(float seconds) {
		boolean[] done = new boolean[1];
		// The delay counts the stage's own act time, so with frames = 16 playFor(3) takes about 3
		// / 0.53 ≈ 6 ticks rather than three real seconds.
		Headless.onGdx(() -> stage.addAction(Actions.delay(seconds, Actions.run(() -> done[0] = true))));
		Headless.waitFor(() -> done[0]);
	}

	/** Sets the seconds left on the clock of a time level. */
	private void setClock(float seconds) {
		try {
			// Private field read by reflection; renaming it makes every caller fail with an
			// AssertionError. Callers run this on the game thread.
			java.lang.reflect.Field time = GameState.class.getDeclaredField("timeLeft");
			time.setAccessible(true);
			time.setFloat(stage, seconds);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Paints the pieces in diagonal stripes of three colours, which make no line and no move; with a
	 * move, (0, 0) takes Type1 so that swapping (2, 0) and (2, 1) lines up three Type1.
	 */
	private void paint(boolean move) {
		// Paints only the 9 × 9 area from (0, 0) on. Along a row the kind cycles with x, and down
		// a column 2y steps it by 2 mod 3, so no three neighbours ever match. For the move: (1, 0)
		// gets (1+0+2)%3 = 0 and (2, 1) gets (2+2+2)%3 = 0, both kind 1, so with (0, 0) made Type1
		// the swap fills row 0's first three cells with one kind.
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++) {
				Tile tile = stage.board.tileAt(x, y);
				tile.setKind(Tile.kindOf(1 + (x + 2 * y + 2) % 3));
				tile.level = 1;
			}
		if (move) stage.board.tileAt(0, 0).setKind(Tile.CellKind.Type1);
	}

	private static void sleep(long ms) {
		try {
			// An interrupt is turned into a test failure instead of being swallowed.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Drags the help step's pair, or a move the board has, at random; the board takes it while it waits. */
	private void tryMove() {
		// findMoves lists moves as cell pairs back to back, so only even indexes start a pair: 6
		// cells make 3 pairs, random(2) picks 0, 1 or 2, and i becomes 0, 2 or 4.
		CellList pair = stage.board.findMoves();
		int i = pair.size() < 2 ? 0 : 2 * MathUtils.random(pair.size() / 2 - 1);
		// While the level's help steps are running, the current step's cells replace the random
		// pair, so play follows the tutorial instead of being refused.
		if (stage.board.mission.hasCollect && stage.board.mission.stepIndex < stage.board.mission.cellGroups.size()) {
			pair = stage.board.mission.cellGroups.get(stage.board.mission.stepIndex);
			i = 0;
		}
		// No pair found, for example on a stuck board: nothing is dragged and the next look tries
		// again.
		if (pair.size() < 2) return;
		drag(pair.get(i), pair.get(i + 1));
	}

	private void drag(Cell from, Cell to) {
		fire(InputEvent.Type.touchDown, from.x, from.y);
		fire(InputEvent.Type.touchDragged, to.x, to.y);
		fire(InputEvent.Type.touchUp, to.x, to.y);
	}

	private void fire(InputEvent.Type type, int x, int y) {
		// Cells are 70 px, and adding 35 aims at the centre; rows are flipped because cell y
		// counts down from the top while the scene's y counts up. With height 9, cell (2, 0) maps
		// to local (175, 595) before the scene's transform, including any pan, is applied.
		Vector2 at = stage.scene.localToStageCoordinates(new Vector2(x * 70 + 35, (stage.board.height - 1 - y) * 70 + 35));
		InputEvent event = new InputEvent();
		event.setStage(stage);
		event.setType(type);
		event.setStageX(at.x);
		event.setStageY(at.y);
		// Fired on the scene itself, with no hit test, so the board's listeners get the event
		// whatever is drawn on top.
		stage.scene.fire(event);
	}

	@Test
	public void aWonLevelGetsTheStarsItsScoreEarnsTheirCoinsAndOpensTheNext() throws Exception {
		open(6);
		Headless.onGdx(() -> {
			assertEquals(2, stage.itemNames.size());
			// Raised before startBoard so that random play ends with a win, not with the moves
			// running out.
			stage.getLevel().moveLimit = 200;
			stage.startBoard();
		});
		playUntil(() -> stage.getOutcome() == GameState.Outcome.Won);
		Headless.waitFor(() -> find(stage.getRoot(), LevelWinScreen.class::isInstance) != null);
		Headless.onGdx(() -> {
			// Expected stars from the level's thresholds: with star2Score 4000, star3Score 6000
			// and a score of 5000, the result is 2.
			int score = stage.getScore(), stars = score >= stage.getLevel().star3Score ? 3 : score >= stage.getLevel().star2Score ? 2 : 1;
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
		// 48 / 30 = 1.6 s of game time a tick.
		frames = 48; // two full boards
		open(12); // jewels and chains, then on a new board jewels and blockers
		Headless.onGdx(() -> {
			assertEquals(List.of("Type1", "Type3", "chain1"), stage.itemNames);
			stage.getLevel().moveLimit = 200;
			stage.startBoard();
		});
		// Kept so that a new Board object marks the start of the second part.
		final Board first = stage.board;
		playUntil(() -> stage.board != first);
		Headless.onGdx(() -> {
			assertEquals(List.of("Type2", "Type4", "blocker1"), stage.itemNames);
			assertEquals(GameState.Outcome.None, stage.getOutcome());
			// The moves used on the first board carry over to the second.
			assertTrue(stage.getMovesLeft() < 200);
		});
		playUntil(() -> stage.getOutcome() != GameState.Outcome.None);
		assertEquals(GameState.Outcome.Won, stage.getOutcome());
		Headless.waitFor(() -> SaveData.isLevelUnlocked(2, 13));
		Headless.onGdx(() -> {
			// The tall board has panned to its last window, which shows where a board's square is.
			Board board = stage.board;
			// The bottom-left corner, in scene coordinates, of the board's visible square: x =
			// startX · 70 and y = (height − startY − size) · 70. With height 12, startY 3 and size
			// 9 that is y = 0; it must sit centred within 1 px and at least 140 px up.
			Vector2 corner = stage.scene.localToStageCoordinates(new Vector2(board.startX * 70, (board.height - board.startY - board.size) * 70));
			assertEquals((stage.getWidth() - board.size * 70) / 2, corner.x, 1);
			assertTrue(corner.y >= 140);
		});
	}

	@Test
	public void aMissionWhoseLastGoalJewelFallsOnTheLastMoveIsWon() throws Exception {
		open(6);
		Headless.onGdx(() -> stage.startBoard());
		playUntil(() -> !stage.board.mission.hasCollect); // the help steps' moves
		// Three seconds of game time pass before the board is edited.
		playFor(3);
		Headless.onGdx(() -> {
			Level level = stage.getLevel();
			// Goal 0 is left one short and goal 1 is met; then moveLimit drops by movesLeft − 1.
			// Because movesLeft is moveLimit − movesUsed, a limit of 30 with 12 moves left becomes
			// 19, leaving exactly one move.
			level.jewelCounts.set(0, level.jewelTargets.get(0) - 1);
			level.jewelCounts.set(1, level.jewelTargets.get(1));
			level.moveLimit -= stage.getMovesLeft() - 1;
			paint(true);
			// The one move that paint(true) prepares; waitFor, not playUntil, follows, so no other
			// move is tried.
			drag(new Cell(2, 0), new Cell(2, 1));
		});
		Headless.waitFor(() -> stage.getOutcome() != GameState.Outcome.None);
		assertEquals(GameState.Outcome.Won, stage.getOutcome());
	}

	@Test
	public void aLevelIsLostWhenTheMovesRunOutUnlessAVideoGivesFiveMoreWithTheBoostersBack() throws Exception {
		open(5);
		Headless.onGdx(() -> {
			// Two moves, so that random play loses quickly.
			stage.getLevel().moveLimit = 2;
			stage.startBoard();
		});
		playUntil(() -> stage.getOutcome() != GameState.Outcome.None);
		Headless.onGdx(() -> {
			assertEquals(GameState.Outcome.Lost, stage.getOutcome());
			assertEquals(0, stage.getMovesLeft());
			assertFalse(SaveData.isLevelUnlocked(2, 6));
			// The fail counter is stored under "<chapter>_Fail<level>".
			assertEquals(1, SaveData.getInt("2_Fail5"));
		});
		Headless.waitFor(() -> find(stage.getRoot(), PassLevelDialog.class::isInstance) != null);
		// Pass plays the rewarded video, which the Ads stub counts as watched at once.
		Headless.onGdx(() -> Headless.tap(button("Pass")));
		Headless.waitFor(() -> stage.getOutcome() == GameState.Outcome.None && stage.getMovesLeft() == 5);
		// Private array read by reflection; index 0 is taken as the hammer button.
		java.lang.reflect.Field buttons = GameState.class.getDeclaredField("boosterButtons");
		buttons.setAccessible(true);
		Actor hammer = ((ActionButton[]) buttons.get(stage))[0];
		Headless.onGdx(() -> {
			assertEquals(null, find(stage.getRoot(), PassLevelDialog.class::isInstance));
			// One hammer is given first, so the tap has an item to select.
			SaveData.setItemCount("Hammer", 1);
			Headless.tap(hammer);
		});
		Headless.waitFor(() -> stage.getSelectedBooster() == Tile.BoosterType.Hammer);
		// Play resumes with the hammer selected, until the level ends again.
		playUntil(() -> stage.getOutcome() != GameState.Outcome.None);
	}

	@Test
	public void aTimeLevelWithoutGoalsIsLostWhenTheClockRunsOutBelowTheFirstStarAndAgainAfterTheVideosSeconds()
			throws Exception {
		open(7);
		Headless.onGdx(() -> {
			stage.startBoard();
			// For this time level getMovesLeft reads 90 at the start and 0 once the level is lost.
			assertEquals(90, stage.getMovesLeft());
			// The clock is cut to 5 s, so the level is lost long before any star score.
			setClock(5);
		});
		Headless.waitFor(() -> stage.getOutcome() != GameState.Outcome.None);
		Headless.onGdx(() -> {
			assertEquals(GameState.Outcome.Lost, stage.getOutcome());
			assertEquals(0, stage.getMovesLeft());
		});
		Headless.waitFor(() -> find(stage.getRoot(), PassLevelDialog.class::isInstance) != null);
		Headless.onGdx(() -> Headless.tap(button("Pass")));
		Headless.waitFor(() -> stage.getOutcome() == GameState.Outcome.None);
		// The clock runs down again and the level ends again.
		Headless.onGdx(() -> setClock(1));
		// The fail count reaching 2 marks the second loss; the outcome alone cannot, since the
		// test has just waited for it to read None.
		Headless.waitFor(() -> SaveData.getInt("2_Fail7") == 2);
		Headless.onGdx(() -> assertEquals(GameState.Outcome.Lost, stage.getOutcome()));
	}

	@Test
	public void aTimeLevelWhoseClockRunsOutDuringAFailedSwapEnds() throws Exception {
		open(7);
		Headless.onGdx(() -> stage.startBoard());
		playUntil(() -> !stage.board.mission.hasCollect); // the help step's move
		playFor(3);
		Headless.onGdx(() -> {
			// No move is possible, so the drag below is a failed swap that swaps back.
			paint(false);
			// The clock runs out while the pieces swap back.
			drag(new Cell(0, 0), new Cell(1, 0));
			// Set right after the drag, in the same task, so the clock runs out during the
			// swap-back.
			setClock(0.05f);
		});
		Headless.waitFor(() -> stage.getOutcome() != GameState.Outcome.None);
	}

	@Test
	public void aScoreLevelWhoseBoardIsStuckAboveTheFirstStarIsWonAndBackOnItsWinScreenPaysTheStars() throws Exception {
		open(1);
		Headless.onGdx(() -> stage.startBoard());
		playFor(3);
		Headless.onGdx(() -> {
			// Credits the first star's score so that the stuck board ends above it.
			stage.onScore(0, 0, stage.getLevel().star1Score);
			paint(false);
			// A cell no shuffle fills: the board is left without a move.
			stage.board.tileAt(8, 8).setKind(Tile.CellKind.sqEmpty);
			stage.scene.restartBoard();
		});
		Headless.waitFor(() -> stage.getOutcome() == GameState.Outcome.Won);
		// Real time from here on, so the stars' coins are still flying when Back comes.
		frames = 0;
		Headless.waitFor(() -> stage.getKeyboardFocus() instanceof LevelWinScreen);
		Headless.onGdx(() -> {
			// Back leaves before the star coins have flown to the coin bar, and they are paid.
			stage.keyDown(com.badlogic.gdx.Input.Keys.BACK);
			// Checked right after Back: the coins are already paid without their flight ending.
			assertEquals(10 * SaveData.getLevelStars(2, 1), SaveData.getCoins());
		});
	}

	@Test
	public void aHintAskedForAfterABoardWithNoMoveShowsTheMoveOfTheNextBoard() throws Exception {
		// Chapter 3, level 1.
		open(3, 1);
		Headless.onGdx(() -> stage.startBoard());
		playFor(3);
		Headless.onGdx(() -> paint(false));
		// The board waits five seconds, then looks for a move to hint at and finds none.
		playFor(6);
		Headless.onGdx(() -> paint(true));
		// The hint animation on (2, 0) shows that the hint comes from the repainted board's move,
		// not from the earlier stuck one.
		Headless.waitFor(() -> stage.scene.getTile(2, 0, true).hasActions());
	}

	@Test
	public void aBoardLeftWithNoMoveIsShuffledIntoOneAndPlayGoesOn() throws Exception {
		open(3, 1);
		Headless.onGdx(() -> stage.startBoard());
		playFor(3);
		Headless.onGdx(() -> {
			// Paints the board with no move before restartBoard, so it has to shuffle.
			paint(false);
			stage.scene.restartBoard();
		});
		// Moves can only be made after the shuffle, so fewer than 40 left shows that play went on.
		playUntil(() -> stage.getMovesLeft() < 40);
		assertEquals(GameState.Outcome.None, stage.getOutcome());
	}

	/** Opens the level at real speed and waits until its intro is in and active; returns its offer. */
	private Actor introOffer(int level) throws Exception {
		// Set before open so that the intro animates at real speed.
		frames = 0;
		open(level);
		// BaseScreen's private state is polled by reflection until the intro is Active and can
		// take taps.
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
		// null when the intro shows no MissionDialog.
		return find(stage.getRoot(), MissionDialog.class::isInstance);
	}

	@Test
	public void theIntroOffersFiveFreeMovesForAVideoFromLevelFourOn() throws Exception {
		final int moves;
		Group offer = (Group) introOffer(4);
		// Read once the intro is active; the reward must add 5 to it.
		moves = stage.getLevel().moveLimit;
		// The dialog's last child is taken as the video offer's button.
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
		// The dialog is added directly; no play leads to it.
		Headless.onGdx(() -> stage.addActor(new RateDialog()));
		Headless.waitFor(() -> Headless.label(stage.getRoot(), "Rate now") != null);
		// Yes calls the Platform's rateApp, which sets rated.
		Headless.onGdx(() -> Headless.tap(button("Rate now")));
		Headless.waitFor(() -> rated);
		Headless.onGdx(() -> assertTrue(SaveData.isRated()));
	}

	@Test
	public void thePauseMenuKeepsItsTogglesAndARetryAfterTenMovesCountsAsAFail() throws Exception {
		open(1);
		final int[] moves = new int[1];
		Headless.onGdx(() -> {
			moves[0] = stage.getLevel().moveLimit;
			stage.startBoard();
		});
		// More than ten moves, so that a retry counts as a fail.
		playUntil(() -> stage.getLevel().movesUsed > 10);
		Headless.onGdx(() -> {
			assertEquals(moves[0] - stage.getMovesLeft(), stage.getLevel().movesUsed);
			// Every package's background is saved, so that the pause menu has none left to offer.
			for (String app : BackgroundPicker.getPackages())
				ServiceLocator.getInstance().getPlatform().saveBackground(app);
			// Back opens the pause menu.
			stage.keyDown(com.badlogic.gdx.Input.Keys.BACK);
		});
		Headless.waitFor(() -> find(stage.getRoot(), ToggleButton.class::isInstance) != null);
		// A second of game time for the menu to finish appearing.
		playFor(1);
		Headless.onGdx(() -> {
			// Every app's background is taken: none is offered again.
			assertEquals(null, find(stage.getRoot(), a -> a instanceof ActionButton && a.getWidth() == 550));
			Headless.tap(find(stage.getRoot(), ToggleButton.class::isInstance));
			Headless.tap(find(stage.getRoot(), MusicToggle.class::isInstance));
		});
		Headless.waitFor(() -> !SoundManager.getInstance().isEnabled() && !SoundManager.getInstance().isMusicEnabled());
		Headless.onGdx(() -> {
			assertTrue(SaveData.getBoolean("SoundOff") && SaveData.getBoolean("MusicOff"));
			Headless.tap(button("Replay"));
		});
		// Replay restarts the level: the menu is gone and the moves are back to the full limit.
		Headless.waitFor(() -> find(stage.getRoot(), PauseMenu.class::isInstance) == null && stage.getMovesLeft() == moves[0]);
		Headless.onGdx(() -> {
			assertEquals(0, stage.getScore());
			// Fail count 1: the retry came after more than ten moves.
			assertEquals(1, SaveData.getInt("2_Fail1"));
		});
	}

	/** The button showing the text. */
	private Actor button(String text) {
		// Climbs from the label to its nearest ActionButton ancestor; if the text is not shown or
		// no ActionButton holds it, the loop reaches null and throws NullPointerException.
		Actor actor = Headless.label(stage.getRoot(), text);
		while (!(actor instanceof ActionButton)) actor = actor.getParent();
		return actor;
	}
}
