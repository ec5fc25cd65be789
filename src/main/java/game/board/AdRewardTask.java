/*
 * Runs when the x2 button is clicked. It marks the screen's ad as requested so the prize offer is
 * not rebuilt, logs an analytics event, and asks the platform for a rewarded video whose callback
 * credits rewardKey.
 */
package game.board;

import managers.ServiceLocator;

class AdRewardTask implements Runnable {
	final LuckySpinScreen screen;
	final String rewardKey;

	AdRewardTask(LuckySpinScreen screen, String rewardKey) {
		this.screen = screen;
		this.rewardKey = rewardKey;
	}

	@Override
	public void run() {
		this.screen.adRequested = true;
		ServiceLocator.getInstance().getPlatform().logEvent("my_ads", "video_reward", "spin");
		ServiceLocator.getInstance().getPlatform().showRewardedVideo(new AdRewardCallback(this));
	}
}
