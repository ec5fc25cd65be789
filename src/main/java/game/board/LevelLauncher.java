/*
 * Switches to the level screen when run. The ad reward callback queues it after a two-second
 * delay.
 */
package game.board;

import managers.ServiceLocator;

class LevelLauncher implements Runnable {
	final AdRewardCallback callback;

	LevelLauncher(AdRewardCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL);
	}
}
