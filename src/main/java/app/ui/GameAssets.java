/*
 * Hands out texture atlases and textures that live in the application's AssetManager, which it
 * reaches through the running JewelsApp listener. Each atlas getter keeps its result in a static
 * field, so only its first call, or the first call after that field is nulled, goes to loadPak.
 * loadPak loads the file synchronously when the asset store does not yet hold it. Texture getters
 * keep no field and go through loadTexture on every call. clearPakCache and reloadLanguage null
 * fields, while the atlases themselves stay loaded in the store.
 */
package app.ui;

import com.cyrira.jewelsancient2.JewelsApp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import managers.Localization;

public class GameAssets {

	/**
	 * Static caches that their getters fill on the first call; once a field is non-null, its
	 * getter returns it without asking the asset store.
	 */
	private static TextureAtlas iconEffectPak;
	private static TextureAtlas effectSpritePak;
	private static TextureAtlas iconPak;
	private static TextureAtlas playScreenPak;
	private static TextureAtlas dialogScreenPak;
	private static TextureAtlas levelPak;
	private static TextureAtlas effectPak;
	private static TextureAtlas iconPyramidPak;
	private static TextureAtlas languagePak;

	public static TextureAtlas getDialogScreen() {
		if (dialogScreenPak == null) {
			dialogScreenPak = loadPak("dialog_screen.pak");
		}
		return dialogScreenPak;
	}

	public static TextureAtlas getMainEffect() {
		if (effectPak == null) {
			effectPak = loadPak("main_effect.pak");
		}
		return effectPak;
	}

	public static TextureAtlas getMainIcon() {
		if (iconPak == null) {
			iconPak = loadPak("main_icon.pak");
		}
		return iconPak;
	}

	public static TextureAtlas getMainIconPyramid() {
		if (iconPyramidPak == null) {
			iconPyramidPak = loadPak("main_icon_pyramid.pak");
		}
		return iconPyramidPak;
	}

	public static TextureAtlas getLanguage() {
		if (languagePak == null) {
			// The language code is read only on the first call, so a later language change takes
			// effect only after reloadLanguage or a cleared cache.
			String fileName = "language_" + Localization.getInstance().getLanguageCode() + ".pak";
			// Fall back to English when no pack exists for the current language
			if (!UiFactory.assetExists(fileName)) {
				fileName = "language_en.pak";
			}
			languagePak = loadPak(fileName);
		}
		return languagePak;
	}

	public static TextureAtlas getLevel() {
		if (levelPak == null) {
			levelPak = loadPak("level.pak");
		}
		return levelPak;
	}

	public static TextureAtlas getMainEffectSprite() {
		if (effectSpritePak == null) {
			effectSpritePak = loadPak("main_effect_sprite.pak");
		}
		return effectSpritePak;
	}

	public static TextureAtlas getMainIconEffect() {
		if (iconEffectPak == null) {
			iconEffectPak = loadPak("main_icon_effect.pak");
		}
		return iconEffectPak;
	}

	public static TextureAtlas getPlayScreen() {
		if (playScreenPak == null) {
			playScreenPak = loadPak("play_screen.pak");
		}
		return playScreenPak;
	}

	/**
	 * Shared loader for every pak getter. The asset store is asked about the name first, so the
	 * two load calls run only on the branch where isLoaded reports false.
	 */
	public static TextureAtlas loadPak(String pakFile) {
		AssetManager assetStore = ((JewelsApp) Gdx.app.getApplicationListener()).getAssetManager();

		// finishLoadingAsset blocks until this one file is loaded, so the get below never sees an
		// unloaded asset.
		if (!assetStore.isLoaded(pakFile)) {
			assetStore.load(pakFile, TextureAtlas.class);
			assetStore.finishLoadingAsset(pakFile);
		}

		return assetStore.get(pakFile, TextureAtlas.class);
	}

	public static TextureRegion getHomeBackground() {
		return loadTexture("backgrounds/home_bg.jpg");
	}

	public static TextureRegion getHomeBackgroundTop() {
		return loadTexture("backgrounds/home_bg_top.jpg");
	}

	/**
	 * Every call builds a new TextureRegion around the stored texture, so callers never share the wrapper
	 * object.
	 */
	public static TextureRegion loadTexture(String fileName) {
		AssetManager assetStore = ((JewelsApp) Gdx.app.getApplicationListener()).getAssetManager();

		// The Linear filters apply only when this call starts the load; a texture already in the
		// store keeps whatever parameters it was loaded with.
		if (!assetStore.isLoaded(fileName)) {
			TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
			params.magFilter = Texture.TextureFilter.Linear;
			params.minFilter = Texture.TextureFilter.Linear;

			assetStore.load(fileName, Texture.class, params);
			assetStore.finishLoadingAsset(fileName);
		}

		return new TextureRegion(assetStore.get(fileName, Texture.class));
	}

	public static TextureRegion getLevelBackground() {
		return loadTexture("backgrounds/level_bg.jpg");
	}

	public static TextureRegion getJewelsTexture() {
		return loadTexture("backgrounds/pr_jewels.png");
	}

	/**
	 * Only the static references are dropped; the atlases stay loaded in the asset store, so the
	 * next getter call gets the same stored atlas back through loadPak.
	 */
	public static void clearPakCache() {
		languagePak = null;
		levelPak = null;
		dialogScreenPak = null;
		effectPak = null;
		iconEffectPak = null;
		playScreenPak = null;
		iconPak = null;
	}

	/**
	 * Unlike getLanguage there is no English fallback here: when the current code has no pack, the
	 * previously cached language atlas is kept.
	 */
	public static void reloadLanguage() {
		String fileName = "language_" + Localization.getInstance().getLanguageCode() + ".pak";
		if (UiFactory.assetExists(fileName)) {
			languagePak = null;
			languagePak = loadPak(fileName);
		}
	}
}
