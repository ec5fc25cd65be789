package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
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
import game.winscreen.PassLevelDialog;
import game.winscreen.PauseMenu;
import game.winscreen.RateDialog;
import levels.CellList;
import levels.SaveData;
import managers.Platform;
import managers.ServiceLocator;
import managers.SoundManager;
import testsupport.Headless;

/** The end of a level and the pause menu, through GameState; the game plays 16 frames a tick. */
public class EndLevelTest {
	private HeadlessApplication app;
	private GameState stage;
	private volatile boolean rated;

	private void open(final int level) throws Exception {
		final boolean[] loaded = new boolean[1];
		final JewelsApp game = new JewelsApp(new Platform() {
			@Override
			public void rateApp() {
				rated = true;
			}
		}) {
			@Override
			public void render() {
				for (int i = 1; i < 16 && stage != null; i++) stage.act(1 / 30f);
				if (getScreen() != null) getScreen().render(1 / 30f);
			}

			@Override
			public void showScreen(ServiceLocator.ScreenType type) {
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
		stage = (GameState) scene.get(game.getScreen());
	}

	@After
	public void stop() {
		if (app != null) Headless.stop(app);
	}

	/** Tries a move on each look until done holds. */
	private void playUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		boolean[] met = new boolean[1];
		while (!met[0]) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached in time");
			Headless.onGdx(() -> {
				met[0] = done.getAsBoolean();
				CellList pair = stage.board.findMoves();
				if (stage.board.mission.hasCollect && stage.board.mission.stepIndex < stage.board.mission.cellGroups.size())
					pair = stage.board.mission.cellGroups.get(stage.board.mission.stepIndex);
				if (met[0] || pair.size() < 2) return;
				Actor scene = stage.scene;
				int h = stage.board.height;
				fire(scene, InputEvent.Type.touchDown, pair.get(0).x * 70 + 35, (h - 1 - pair.get(0).y) * 70 + 35);
				fire(scene, InputEvent.Type.touchDragged, pair.get(1).x * 70 + 35, (h - 1 - pair.get(1).y) * 70 + 35);
				fire(scene, InputEvent.Type.touchUp, pair.get(1).x * 70 + 35, (h - 1 - pair.get(1).y) * 70 + 35);
			});
		}
	}

	private void fire(Actor target, InputEvent.Type type, float x, float y) {
		Vector2 at = target.localToStageCoordinates(new Vector2(x, y));
		InputEvent event = new InputEvent();
		event.setStage(stage);
		event.setType(type);
		event.setStageX(at.x);
		event.setStageY(at.y);
		target.fire(event);
	}

	private void click(Actor button) {
		fire(button, InputEvent.Type.touchDown, 5, 5);
		fire(button, InputEvent.Type.touchUp, 5, 5);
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

	@Test
	public void aWonLevelGetsTheStarsItsScoreEarnsTheirCoinsAndOpensTheNext() throws Exception {
		open(6);
		Headless.onGdx(() -> {
			stage.getLevel().moveLimit = 200;
			stage.showLevelSelect();
		});
		playUntil(() -> stage.getOutcome() == GameState.Outcome.Won);
		Headless.waitFor(() -> find(stage.getRoot(), LevelWinScreen.class::isInstance) != null);
		Headless.onGdx(() -> {
			int score = stage.getScore(), stars = score >= stage.getLevel().star3Moves ? 3 : score >= stage.getLevel().star2Moves ? 2 : 1;
			assertEquals(stars, SaveData.getLevelStars(2, 6));
			// Until every level of the chapter is won, the best score is kept as the chapter's.
			assertEquals(score, SaveData.getPackScore(2));
			assertTrue(SaveData.isLevelUnlocked(2, 7));
		});
		// Ten coins a star, paid as each star's coin reaches the coin bar.
		Headless.waitFor(() -> SaveData.getCoins() == 10 * SaveData.getLevelStars(2, 6));
	}

	@Test
	public void aLostLevelGoesOnWithFiveMoreMovesForTheVideo() throws Exception {
		open(5);
		Headless.onGdx(() -> {
			stage.getLevel().moveLimit = 2;
			stage.showLevelSelect();
		});
		playUntil(() -> stage.getOutcome() == GameState.Outcome.Lost);
		Headless.waitFor(() -> find(stage.getRoot(), PassLevelDialog.class::isInstance) != null);
		Headless.onGdx(() -> click(button("Pass")));
		Headless.waitFor(() -> stage.getOutcome() == GameState.Outcome.None && stage.getMovesLeft() == 5);
		Headless.onGdx(() -> assertEquals(null, find(stage.getRoot(), PassLevelDialog.class::isInstance)));
	}

	@Test
	public void theRateDialogsYesOpensTheStorePageAndIsKept() throws Exception {
		open(1);
		Headless.onGdx(() -> stage.addActor(new RateDialog()));
		Headless.waitFor(() -> find(stage.getRoot(), a -> a instanceof Label && ((Label) a).getText().toString().equals("Rate now")) != null);
		Headless.onGdx(() -> click(button("Rate now")));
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
			click(find(stage.getRoot(), ToggleButton.class::isInstance));
			click(find(stage.getRoot(), MusicToggle.class::isInstance));
		});
		Headless.waitFor(() -> !SoundManager.getInstance().isEnabled() && !SoundManager.getInstance().isMusicEnabled());
		Headless.onGdx(() -> {
			assertTrue(SaveData.getBoolean("SoundOff") && SaveData.getBoolean("MusicOff"));
			click(button("Replay"));
		});
		Headless.waitFor(() -> find(stage.getRoot(), PauseMenu.class::isInstance) == null && stage.getMovesLeft() == moves[0]);
		Headless.onGdx(() -> assertEquals(0, stage.getScore()));
	}
}
