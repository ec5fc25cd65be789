/*
 * Drives the whole game headless through JewelsApp and records each screen it is asked to show, to
 * check what loading ends on and what a won last level leads to. start builds the app with a
 * platform that reports a chosen language. It runs a setup step on the game thread just before the
 * real create, so values put into SaveData there are the ones the game reads at launch. Helpers
 * act on the shown screen's stage from the game thread through Headless.onGdx and poll from the
 * test thread with Headless.waitFor, because the game runs on its own thread. stop tears the app
 * down after every test.
 */
package com.cyrira.jewelsancient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.TimeUtils;

import game.board.LevelButton;
import game.winscreen.HardMapDialog;
import levels.SaveData;
import managers.Platform;
import managers.ServiceLocator;
import managers.ServiceLocator.ScreenType;
import screens.GameState;
import testsupport.Headless;

public class JewelsAppTest {
	/**
	 * Appended on the game thread and read on the test thread; every test waits for its first
	 * entry.
	 */
	private final List<ScreenType> shown = new ArrayList<ScreenType>();
	private HeadlessApplication app;
	private JewelsApp game;
	private int normalMoves;
	private HardMapDialog offer;

	/** Starts the game after {@code before} has run on the game thread, on a platform speaking {@code language}. */
	private void start(final String language, final Runnable before) {
		Platform platform = new Platform() {
			@Override
			public String getLanguageCode() {
				return language;
			}
		};
		game = new JewelsApp(platform) {
			@Override
			public void create() {
				// Runs before super.create so the saved values it writes exist when the game
				// starts reading them.
				before.run();
				super.create();
			}

			@Override
			public void showScreen(ScreenType type) {
				super.showScreen(type);
				// Recorded after the real call, so a wait on this list sees the screen already in
				// place.
				shown.add(type);
			}
		};
		app = Headless.start(game);
		// Every test begins here, once loading has asked for its first screen.
		Headless.waitFor(() -> !shown.isEmpty());
	}

	@After
	public void stop() {
		Headless.stop(app);
	}

	@Test
	public void loadingFinishesAndAsksForTheLevelMap() {
		start("en", () -> { });
		Headless.onGdx(() -> {
			assertEquals(0, game.getAssetManager().getQueuedAssets());
			assertTrue(game.getAssetManager().isLoaded("level.pak"));
		});
		// Exactly one entry: loading asks for the level map and for nothing before it.
		assertEquals(List.of(ScreenType.LEVEL), shown);
	}

	@Test
	public void aSavedLanguageIsKeptWithTheEnglishPakAsFallback() {
		start("de", () -> SaveData.putString("CurrentLanguage", "fr"));
		Headless.onGdx(() -> {
			assertEquals("fr", SaveData.getString("CurrentLanguage"));
			assertTrue(game.getAssetManager().isLoaded("language_en.pak"));
		});
	}

	@Test
	public void withNoSavedLanguageThePlatformsIsTakenAndSaved() {
		start("de", () -> { });
		Headless.onGdx(() -> assertEquals("de", SaveData.getString("CurrentLanguage")));
	}

	@Test
	public void theLuckyScreenComesAfterMoreThanSixHoursAway() {
		// 21600000 ms is six hours, so taking off one more minute puts the last run just outside
		// the six-hour window.
		start("en", () -> SaveData.putLong("LastDateRunGame", TimeUtils.millis() - 21600000L - 60000L));
		assertEquals(List.of(ScreenType.LUCKY), shown);
		Headless.onGdx(() -> assertTrue(game.getAssetManager().isLoaded("lucky.pak")));
	}

	@Test
	public void theMapComesWithinSixHours() {
		// Adding the minute back puts the last run one minute inside the window.
		start("en", () -> SaveData.putLong("LastDateRunGame", TimeUtils.millis() - 21600000L + 60000L));
		assertEquals(List.of(ScreenType.LEVEL), shown);
	}

	/** The stage of the screen shown. */
	private Stage stage() {
		return Headless.stageOf(game.getScreen());
	}

	/** Wins the chapter's last level, after {@code before}, and waits for its "Next"; keeps the level's moves in normal mode. */
	private void winTheLastLevel(final Runnable before) {
		start("en", () -> {
			before.run();
			// Chapter 2 at its last level, marked active, so that the ONE_MISSION screen opens on
			// that level.
			SaveData.setCurrentChapter(2);
			SaveData.setCurrentLevel(2, SaveData.getLevelCount(2));
			SaveData.putBoolean("2_Active" + SaveData.getLevelCount(2), true);
		});
		Headless.onGdx(() -> {
			ServiceLocator.getInstance().showScreen(ScreenType.ONE_MISSION);
			GameState level = (GameState) stage();
			// Kept so the hard-map test can compare its limit against the normal one.
			normalMoves = level.getLevel().moveLimit;
			// The board calls this once the level is won and its bonus is played out.
			level.onFinish();
		});
		// The label only exists once the win screen has been built, so its presence marks the end
		// of the win.
		Headless.waitFor(() -> Headless.label(stage().getRoot(), "Next") != null);
	}

	/** Wins the chapter's last level and takes "next"; keeps the offer shown. */
	private void winTheLastLevelAndTakeNext() {
		winTheLastLevel(() -> { });
		Headless.onGdx(() -> Headless.tap(Headless.label(stage().getRoot(), "Next")));
		// offer is assigned inside the condition so it holds the dialog that was found; the wait
		// also needs the dialog's OK label, which shows it is fully built.
		Headless.waitFor(() -> (offer = (HardMapDialog) Headless.find(stage().getRoot(), HardMapDialog.class::isInstance)) != null
				&& Headless.label(offer, "OK") != null);
	}

	@Test
	public void aVideoAfterTheLastLevelOpensTheHardMapWhoseLevelsPlayHard() {
		winTheLastLevelAndTakeNext();
		Headless.onGdx(() -> Headless.tap(Headless.label(offer, "Free")));
		// A one-element array lets the wait's lambda hand out the button it finds.
		Actor[] last = new Actor[1];
		Headless.waitFor(() -> shown.contains(ScreenType.LEVEL_HARD) && (last[0] = Headless.find(stage().getRoot(),
				a -> a instanceof LevelButton && Headless.label((Group) a, "" + SaveData.getLevelCount(2)) != null)) != null);
		Headless.onGdx(() -> {
			assertTrue(SaveData.isHardMapUnlocked());
			Headless.tap(last[0]);
		});
		Headless.waitFor(() -> stage() instanceof GameState);
		// For example, 20 normal moves give round(17.4) = 17 moves on the hard map.
		Headless.onGdx(() -> assertEquals(Math.round(normalMoves * 0.87f), ((GameState) stage()).getLevel().moveLimit));
	}

	@Test
	public void aPlayerWhoHasRatedIsNotAskedAgainAfterTheTwentiethLevel() throws InterruptedException {
		winTheLastLevel(() -> SaveData.putBoolean("dontshowagain", true));
		// The win screen asks two seconds after its stars.
		Thread.sleep(4000);
		// ShowRateCount stays at 0 because the rating prompt was not counted for a player who set
		// dontshowagain.
		Headless.onGdx(() -> assertEquals(0, SaveData.getInt("ShowRateCount")));
	}

	@Test
	public void closingTheHardMapOfferShowsTheMap() {
		winTheLastLevelAndTakeNext();
		Headless.onGdx(() -> Headless.tap(Headless.label(offer, "OK")));
		// The test checks the last entry, because LEVEL is already in the list from startup.
		Headless.waitFor(() -> shown.get(shown.size() - 1) == ScreenType.LEVEL);
		// Closing with OK leaves the hard map locked; only the Free path in the test above unlocks
		// it.
		assertFalse(SaveData.isHardMapUnlocked());
	}
}
