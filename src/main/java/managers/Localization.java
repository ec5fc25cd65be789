/*
 * Holds one Properties table, which setLanguage replaces as a whole. It reads the file for the
 * code if that file exists, otherwise the English file. A read failure is logged and leaves the
 * table empty. Then getString returns every key unchanged and getFloat returns 1.
 */
package managers;

import java.io.IOException;
import java.util.Properties;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * The game's texts and per-language font scales, read from strings/strings_<code>.properties; a
 * language without its own file reads the English one. Scales are the keys under "scale.".
 */
public class Localization {
	private static final Localization instance = new Localization();
	private final Properties table = new Properties();
	private String languageCode = "en";

	public static Localization getInstance() {
		return instance;
	}

	public void init() {
		setLanguage("en");
	}

	public void setLanguage(String code) {
		// The requested code is recorded even when the English file is the one read.
		languageCode = code;
		FileHandle file = Gdx.files.internal("strings/strings_" + code + ".properties");
		if (!file.exists()) file = Gdx.files.internal("strings/strings_en.properties");
		// Cleared before loading, so no key from the previous language survives a switch.
		table.clear();
		try {
			table.load(file.reader("UTF-8"));
		} catch (IOException e) {
			Gdx.app.error("Localization", "cannot read " + file.path(), e);
		}
	}

	public String getLanguageCode() {
		return languageCode;
	}

	/** The key itself when the table lacks it. */
	public String getString(String key) {
		return table.getProperty(key, key);
	}

	/** 1 when the table sets no scale for the key. */
	public float getFloat(String key) {
		// getFloat("button") reads "scale.button"; a value of "0.8" gives 0.8f. A value that is
		// not a number throws NumberFormatException.
		return Float.parseFloat(table.getProperty("scale." + key, "1"));
	}
}
