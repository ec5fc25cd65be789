package firebase;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Stand-in for the Firebase database behind MyFirebaseDatabase (Firebase is not served): a small
 * key-value store of whole numbers under slash paths, kept in libGDX preferences of its own so that
 * it outlives a run, as the online store would.
 */
public class RemoteStore {
	private static Preferences prefs() {
		return Gdx.app.getPreferences("remote_store");
	}

	public static int getInt(String path, int def) {
		return prefs().getInteger(path, def);
	}

	public static void putInt(String path, int value) {
		// Unlike Firebase, this write stays on the device.
		prefs().putInteger(path, value).flush();
	}
}
