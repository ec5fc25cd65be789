/*
 * Owns one BitmapFont per id in FONT_IDS. loadFonts builds each font from the file for the
 * language prefix, or from the unprefixed file when that one is absent. init disposes and forgets
 * the fonts, so it goes before loading another language's set.
 */
package managers;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Loads the label fonts, fonts/<prefix><id>.fnt, for the current language's prefix.
 */
public class FontManager {
	private static final String[] FONT_IDS = { "dialog_text", "button", "fntTitle", "fntTitle_white", "fntScore", "fntBoat" };
	private static final FontManager instance = new FontManager();
	private final HashMap<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	public static FontManager getInstance() {
		return instance;
	}

	public void init() {
		for (BitmapFont font : fonts.values()) font.dispose();
		fonts.clear();
	}

	public void loadFonts(String prefix) {
		for (String id : FONT_IDS) {
			// With prefix "ru_" and id "button", this reads fonts/ru_button.fnt, else
			// fonts/button.fnt.
			FileHandle file = Gdx.files.internal("fonts/" + prefix + id + ".fnt");
			if (!file.exists()) file = Gdx.files.internal("fonts/" + id + ".fnt");
			fonts.put(id, new BitmapFont(file));
		}
	}

	/**
	 * Package-private, for TextCache. Returns null for an id outside FONT_IDS, or before loadFonts
	 * has run.
	 */
	BitmapFont getFont(String id) {
		return fonts.get(id);
	}
}
