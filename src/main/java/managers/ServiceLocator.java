/*
 * Shared holder of the Platform in use. getPlatform returns null until setPlatform has been
 * called. showScreen casts the running application listener to the game's application class, and
 * that class performs the switch.
 */
package managers;

import com.badlogic.gdx.Gdx;

import com.cyrira.jewelsancient2.JewelsApp;

/**
 * Reaches the platform the game was started with and switches screens.
 */
public class ServiceLocator {
	public enum ScreenType {
		LEVEL, LEVEL_HARD, LUCKY, ONE_MISSION
	}

	private static final ServiceLocator instance = new ServiceLocator();
	private Platform platform;

	/**
	 * Created eagerly, so every caller sees the same instance and the same platform.
	 */
	public static ServiceLocator getInstance() {
		return instance;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public Platform getPlatform() {
		return platform;
	}

	public void showScreen(ScreenType type) {
		((JewelsApp) Gdx.app.getApplicationListener()).showScreen(type);
	}
}
