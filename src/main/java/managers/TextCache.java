/*
 * Looks fonts up for labels in FontManager, falling back to fntScore for ids without a font of
 * their own. The result is null only when FontManager holds no fonts.
 */
package managers;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Hands labels the font for a font id; an id with no font of its own (the piece kinds of the score
 * pop-ups) draws with fntScore.
 */
public class TextCache {
	private static final TextCache instance = new TextCache();

	public static TextCache instance() {
		return instance;
	}

	public BitmapFont getFont(String fontId, String text, boolean numeric) {
		BitmapFont font = FontManager.getInstance().getFont(fontId);
		// Falls back to fntScore for an id outside FontManager's list, such as a piece kind's
		// name.
		return font != null ? font : FontManager.getInstance().getFont("fntScore");
	}

	public BitmapFont getTextFont(String fontId, String text) {
		// Same lookup, with the numeric flag false.
		return getFont(fontId, text, false);
	}
}
