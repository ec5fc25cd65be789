package com.cyrira.jewelsancient2;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

import app.screen.LoadingScreen;
import app.screen.TitleScreen;

import managers.Platform;
import managers.ServiceLocator;

/**
 * The game: starts on the loading screen and shows the screen that ServiceLocator.showScreen names.
 */
public class JewelsApp extends Game {
	private final Platform platform;
	private AssetManager assetManager;

	public JewelsApp(Platform platform) {
		this.platform = platform;
	}

	@Override
	public void create() {
		ServiceLocator.getInstance().setPlatform(platform);
		assetManager = new AssetManager();
		setScreen(new LoadingScreen());
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public void showScreen(ServiceLocator.ScreenType type) {
		Gdx.app.log("JewelsApp", "show " + type);
		if (type == ServiceLocator.ScreenType.LUCKY) setScreen(new TitleScreen());
	}

	@Override
	public void dispose() {
		super.dispose();
		assetManager.dispose();
	}
}
