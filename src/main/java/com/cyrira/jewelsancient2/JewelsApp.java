/*
 * The libGDX Game at the root of the app. create hands the platform to ServiceLocator before any
 * screen exists, counts the launch and opens the loading screen. showScreen later swaps screens by
 * type. The paused flag follows the app's pause and resume, and menus can also set it.
 */
package com.cyrira.jewelsancient2;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

import app.screen.BonusScreen;
import app.screen.LoadingScreen;
import app.screen.OptionsScreen;
import app.screen.PuzzleScreen;
import app.screen.TitleScreen;

import levels.SaveData;

import managers.Platform;
import managers.ServiceLocator;

/**
 * The game: starts on the loading screen and shows the screen that ServiceLocator.showScreen names.
 */
public class JewelsApp extends Game {
	private final Platform platform;
	private AssetManager assetManager;
	private boolean paused;

	public JewelsApp(Platform platform) {
		this.platform = platform;
	}

	@Override
	public void create() {
		ServiceLocator.getInstance().setPlatform(platform);
		SaveData.putInt("launch_count", SaveData.getInt("launch_count") + 1);
		assetManager = new AssetManager();
		setScreen(new LoadingScreen());
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	/** True while the game is in the background or a pause menu is up; the board shows no hint then. */
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void pause() {
		paused = true;
		// The flag is set before super.pause, so the current screen already sees the game as
		// paused.
		super.pause();
	}

	@Override
	public void resume() {
		paused = false;
		super.resume();
	}

	public void showScreen(ServiceLocator.ScreenType type) {
		Gdx.app.log("JewelsApp", "show " + type);
		if (type == ServiceLocator.ScreenType.LUCKY) setScreen(new TitleScreen());
		if (type == ServiceLocator.ScreenType.ONE_MISSION) setScreen(new OptionsScreen());
		// Types other than these four leave the current screen as it is.
		if (type == ServiceLocator.ScreenType.LEVEL || type == ServiceLocator.ScreenType.LEVEL_HARD) {
			// The hard map is the same map, whose levels load in hard mode.
			SaveData.putBoolean("HardMode", type == ServiceLocator.ScreenType.LEVEL_HARD);
			// Saved before the screen is created, so the new screen reads the mode just chosen.
			SaveData.save();
			setScreen(type == ServiceLocator.ScreenType.LEVEL ? new BonusScreen() : new PuzzleScreen());
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Game.dispose hides the current screen first, so the screen stops before the assets are
		// freed.
		assetManager.dispose();
	}
}
