package game.board;

import managers.GameMaster;

/**
 * Opens the level screen. The callback it holds is not used.
 */
class LevelLauncher implements Runnable {
	final AdRewardCallback callback;

	LevelLauncher(AdRewardCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		GameMaster.getInstance().showScreen(GameMaster.ScreenType.LEVEL);
	}
}
