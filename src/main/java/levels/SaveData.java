/*
 * Stores the player's progress, coins, booster counts, prices and flags in one libGDX Preferences
 * store named jewels_save. Every accessor goes through prefs(), which fetches the store again
 * whenever Gdx.app changes and, on Android, flushes it on every call. Per-level values are written
 * under keys built from the chapter and the level, such as "2_Star5" or "2_Score5". The current
 * stage and the per-chapter level counts are kept in static fields in memory and are never written
 * to the store. Outside Android, puts reach storage only when save is called.
 */
package levels;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import app.ui.UiFactory;

/**
 * The player's saved progress and settings, on libGDX Preferences. A getter returns 0, false or ""
 * for a key never written.
 */
public class SaveData {
	/**
	 * Held only in memory; it stays 0 until setStage is called, so resetProgress before setStage
	 * works on chapter 0.
	 */
	private static int stage;
	/**
	 * One count per chapter, indexed by chapter number, so only chapters 0 to 7 are valid; a
	 * chapter outside that range throws ArrayIndexOutOfBoundsException. 0 means the chapter has
	 * not been counted yet.
	 */
	private static final int[] levelCounts = new int[8];

	/**
	 * Kept so that prefs() can tell when Gdx.app is a different object and the store has to be
	 * fetched again.
	 */
	private static Application app;
	private static Preferences prefs;

	/** One Preferences per application: Android's hands out a new one per call, and only the one written to flushes. */
	private static Preferences prefs() {
		// This is a reference comparison, so a new Application object always gets its own
		// Preferences, even if it is the same platform.
		if (app != Gdx.app) {
			app = Gdx.app;
			prefs = app.getPreferences("jewels_save");
		}
		// Android's getters see a put only once it is flushed.
		if (app.getType() == Application.ApplicationType.Android) prefs.flush();
		return prefs;
	}

	public static void save() {
		// On Android, prefs() has already flushed any earlier puts, so this mainly matters on
		// other platforms, where nothing else in this class flushes.
		prefs().flush();
	}

	public static int getInt(String key) {
		return prefs().getInteger(key, 0);
	}

	public static int getInt(String key, int def) {
		return prefs().getInteger(key, def);
	}

	public static void putInt(String key, int value) {
		prefs().putInteger(key, value);
	}

	public static boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().putBoolean(key, value);
	}

	public static long getLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	public static void putLong(String key, long value) {
		prefs().putLong(key, value);
	}

	public static String getString(String key) {
		return prefs().getString(key, "");
	}

	public static void putString(String key, String value) {
		prefs().putString(key, value);
	}

	public static int getCoins() {
		return getInt("Coin");
	}

	/** A negative amount spends coins. */
	public static void addCoins(int amount) {
		// Reads, adds and writes back with no floor or cap: holding 50 and adding -80 stores -30,
		// and int overflow wraps around.
		putInt("Coin", getCoins() + amount);
	}

	/** "Coin" is the coin count; any other key is a booster's count. */
	public static int getItemCount(String item) {
		return getInt(item);
	}

	public static void setItemCount(String item, int count) {
		putInt(item, count);
	}

	public static String getPrice(String productId) {
		// Gives "" for a product whose price was never stored.
		return getString("price_" + productId);
	}

	public static void putPrice(String productId, String price) {
		putString("price_" + productId, price);
	}

	/** The chapter LoadingScreen picks for this run. */
	public static void setStage(int chapter) {
		stage = chapter;
	}

	/** Starts the run in the stage's chapter, with its first level open. */
	public static void resetProgress() {
		// Also marks level 1 of the stage as active, although isLevelUnlocked treats level 1 as
		// open anyway; with stage 3 the key written is "3_Active1".
		setCurrentChapter(stage);
		putBoolean(stage + "_Active1", true);
	}

	public static int getCurrentChapter() {
		// A fresh save starts in chapter 2.
		return getInt("CurrentChapter", 2);
	}

	public static void setCurrentChapter(int chapter) {
		putInt("CurrentChapter", chapter);
	}

	public static int getCurrentLevel(int chapter) {
		// A chapter with no stored level starts at level 1.
		return getInt(chapter + "_CurrentLevel", 1);
	}

	public static void setCurrentLevel(int chapter, int level) {
		putInt(chapter + "_CurrentLevel", level);
	}

	/** The number of level files that ship for the chapter, counted once. */
	public static int getLevelCount(int chapter) {
		// Counting runs only while the stored count is 0, so a chapter with no files is probed
		// again on every call.
		if (levelCounts[chapter] == 0) {
			// Stops at the first missing file: with 2_Level1 to 2_Level30 present the count is 30,
			// but if 2_Level12 is missing the count is 11 even when later files exist.
			while (UiFactory.assetExistsXml("levels/" + chapter + "_Level" + (levelCounts[chapter] + 1) + ".xml"))
				levelCounts[chapter]++;
		}
		return levelCounts[chapter];
	}

	/** Levels of the chapter won at least once. */
	public static int getPassedLevelCount(int chapter) {
		int passed = 0;
		// Checks levels 1 up to the level count in order; getLevelCount is cached after its first
		// successful count, so calling it each time round the loop only costs an array read.
		for (int level = 1; level <= getLevelCount(chapter); level++)
			if (getLevelStars(chapter, level) > 0) passed++;
		return passed;
	}

	public static int getLevelStars(int chapter, int level) {
		return getInt(chapter + "_Star" + level);
	}

	public static void setLevelStars(int chapter, int level, int stars) {
		putInt(chapter + "_Star" + level, stars);
	}

	public static boolean isLevelUnlocked(int chapter, int level) {
		// Level 1 is always unlocked; any other level needs its "chapter_ActiveN" flag, such as
		// "2_Active4".
		return level == 1 || getBoolean(chapter + "_Active" + level);
	}

	public static int getLevelScore(int chapter, int level) {
		return getInt(chapter + "_Score" + level);
	}

	public static void setLevelScore(int chapter, int level, int score) {
		putInt(chapter + "_Score" + level, score);
	}

	public static int getPackScore(int chapter) {
		return getInt(chapter + "_PackScore");
	}

	public static void setPackScore(int chapter, int score) {
		putInt(chapter + "_PackScore", score);
	}

	public static boolean isPackCompleted(int chapter) {
		// The greater-than-zero check keeps a chapter with no level files from counting as
		// completed, since 0 passed is greater than or equal to 0 levels.
		return getLevelCount(chapter) > 0 && getPassedLevelCount(chapter) >= getLevelCount(chapter);
	}

	public static void setLastLevel(int level) {
		putInt("LastLevel", level);
	}

	public static int getLastLevel() {
		// Gives 1 if no level has been stored yet.
		return getInt("LastLevel", 1);
	}

	public static void setLastPlayed(int chapter, int level) {
		// Written as two separate keys; a read between the two puts would see the new chapter with
		// the old level.
		putInt("LastPlayedChapter", chapter);
		putInt("LastPlayedLevel", level);
	}

	public static String getPendingUnlocks() {
		return getString("PendingUnlocks");
	}

	public static void setPendingUnlocks(String levels) {
		putString("PendingUnlocks", levels);
	}

	/** A move count set for the level from outside; 0 when none is set. */
	public static int getRemoteMove(int world, int level) {
		// The key is "remote_move_world_level", e.g. "remote_move_2_7".
		return getInt("remote_move_" + world + "_" + level);
	}

	public static boolean isHardMode() {
		return getBoolean("HardMode");
	}

	public static boolean isChallengeMode() {
		return getBoolean("ChallengeMode");
	}

	public static boolean isHardMapUnlocked() {
		return getBoolean("HardMapUnlocked");
	}

	public static boolean isRated() {
		// Reads the flag under the key "dontshowagain".
		return getBoolean("dontshowagain");
	}

	public static boolean isInstalled(String packageName) {
		return getBoolean("installed_" + packageName);
	}

	public static boolean isBackgroundUsed(String name) {
		return getBoolean("background_" + name);
	}
}
