package com.cyrira.jewelsancient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.TimeUtils;

import levels.SaveData;
import managers.Platform;
import managers.ServiceLocator.ScreenType;
import testsupport.Headless;

public class JewelsAppTest {
	private final List<ScreenType> shown = new ArrayList<ScreenType>();
	private HeadlessApplication app;
	private JewelsApp game;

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
				before.run();
				super.create();
			}

			@Override
			public void showScreen(ScreenType type) {
				super.showScreen(type);
				shown.add(type);
			}
		};
		app = Headless.start(game);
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
		assertEquals(List.of(ScreenType.LEVEL), shown);
	}

	@Test
	public void aSavedEnglishIsKept() {
		start("de", () -> SaveData.putString("CurrentLanguage", "en"));
		Headless.onGdx(() -> assertEquals("en", SaveData.getString("CurrentLanguage")));
	}

	@Test
	public void anyOtherLanguageIsReplacedByThePlatformsWithTheEnglishPakAsFallback() {
		start("de", () -> SaveData.putString("CurrentLanguage", "fr"));
		Headless.onGdx(() -> {
			assertEquals("de", SaveData.getString("CurrentLanguage"));
			assertTrue(game.getAssetManager().isLoaded("language_en.pak"));
		});
	}

	@Test
	public void theLuckyScreenComesAfterMoreThanSixHoursAway() {
		start("en", () -> SaveData.putLong("LastDateRunGame", TimeUtils.millis() - 21600000L - 60000L));
		assertEquals(List.of(ScreenType.LUCKY), shown);
		Headless.onGdx(() -> assertTrue(game.getAssetManager().isLoaded("lucky.pak")));
	}

	@Test
	public void theMapComesWithinSixHours() {
		start("en", () -> SaveData.putLong("LastDateRunGame", TimeUtils.millis() - 21600000L + 60000L));
		assertEquals(List.of(ScreenType.LEVEL), shown);
	}
}
