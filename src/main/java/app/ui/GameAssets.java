package app.ui;

import com.cyrira.jewelsancient2.JewelsApp;

import e2.m_2;
import e2.n_2;

import locale.Localization;

import v1.i_2;

import w1.e_2;

import x1.p_2;

/**
 * Lazily loaded pak caches: each getter loads its file on first use and returns the same object
 * afterwards, until clearPakCache or reloadLanguage drops the field.
 */
public class GameAssets {

	private static m_2 iconEffectPak;
	private static m_2 effectSpritePak;
	private static m_2 iconPak;
	private static m_2 playScreenPak;
	private static m_2 dialogScreenPak;
	private static m_2 levelPak;
	private static m_2 effectPak;
	private static m_2 iconPyramidPak;
	private static m_2 languagePak;

	public static m_2 getDialogScreen() {
		if (dialogScreenPak == null) {
			dialogScreenPak = loadPak("dialog_screen.pak");
		}
		return dialogScreenPak;
	}

	public static m_2 getMainEffect() {
		if (effectPak == null) {
			effectPak = loadPak("main_effect.pak");
		}
		return effectPak;
	}

	public static m_2 getMainIcon() {
		if (iconPak == null) {
			iconPak = loadPak("main_icon.pak");
		}
		return iconPak;
	}

	public static m_2 getMainIconPyramid() {
		if (iconPyramidPak == null) {
			iconPyramidPak = loadPak("main_icon_pyramid.pak");
		}
		return iconPyramidPak;
	}

	public static m_2 getLanguage() {
		if (languagePak == null) {
			// The cached pack is not rebuilt when the language changes here; reloadLanguage
			// replaces it.
			String fileName = "language_" + Localization.getInstance().getLanguageCode() + ".pak";
			// Fall back to English when no pack exists for the current language
			if (!UiFactory.assetExists(fileName)) {
				fileName = "language_en.pak";
			}
			languagePak = loadPak(fileName);
		}
		return languagePak;
	}

	public static m_2 getLevel() {
		if (levelPak == null) {
			levelPak = loadPak("level.pak");
		}
		return levelPak;
	}

	public static m_2 getMainEffectSprite() {
		if (effectSpritePak == null) {
			effectSpritePak = loadPak("main_effect_sprite.pak");
		}
		return effectSpritePak;
	}

	public static m_2 getMainIconEffect() {
		if (iconEffectPak == null) {
			iconEffectPak = loadPak("main_icon_effect.pak");
		}
		return iconEffectPak;
	}

	public static m_2 getPlayScreen() {
		if (playScreenPak == null) {
			playScreenPak = loadPak("play_screen.pak");
		}
		return playScreenPak;
	}

	/**
	 * Shared loader for every pak getter. The asset store is asked about the name first, so the
	 * two load calls run only on the branch where V reports false.
	 */
	public static m_2 loadPak(String pakFile) {
		e_2 assetStore = ((JewelsApp) i_2.a.n()).getAssetManager();

		if (!assetStore.V(pakFile)) {
			assetStore.W(pakFile, m_2.class);
			assetStore.v(pakFile);
		}

		return assetStore.B(pakFile, m_2.class);
	}

	public static n_2 getHomeBackground() {
		return loadTexture("backgrounds/home_bg.jpg");
	}

	public static n_2 getHomeBackgroundTop() {
		return loadTexture("backgrounds/home_bg_top.jpg");
	}

	/**
	 * Every call builds a new n_2 around the stored texture, so callers never share the wrapper
	 * object.
	 */
	public static n_2 loadTexture(String fileName) {
		e_2 assetStore = ((JewelsApp) i_2.a.n()).getAssetManager();

		if (!assetStore.V(fileName)) {
			// Both filter fields take Linear before the load is queued, and the params apply only
			// on the call that registers the file.
			p_2.b_2 params = new p_2.b_2();
			params.g = d2.m_2.b_2.Linear;
			params.f = d2.m_2.b_2.Linear;

			assetStore.X(fileName, d2.m_2.class, params);
			assetStore.v(fileName);
		}

		return new n_2(assetStore.B(fileName, d2.m_2.class));
	}

	public static n_2 getLevelBackground() {
		return loadTexture("backgrounds/level_bg.jpg");
	}

	public static n_2 getJewelsTexture() {
		return loadTexture("backgrounds/pr_jewels.png");
	}

	/**
	 * Only the field references are dropped; the next getter call goes through loadPak again.
	 * effectSpritePak and iconPyramidPak stay cached.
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
	 * With no pack for the current code, the old pack is kept; unlike getLanguage there is no
	 * fallback to English.
	 */
	public static void reloadLanguage() {
		String fileName = "language_" + Localization.getInstance().getLanguageCode() + ".pak";
		if (UiFactory.assetExists(fileName)) {
			languagePak = null;
			languagePak = loadPak(fileName);
		}
	}
}
