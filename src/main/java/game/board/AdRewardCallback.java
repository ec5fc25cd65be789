/*
 * Pays the doubled spin reward once a rewarded video is watched. It hides the prize, adds the
 * reward amount again under the task's key, saves, refreshes the coin bar, and opens the level
 * screen after two seconds.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import levels.BoardHost;
import levels.SaveData;

class AdRewardCallback implements BoardHost.RewardCallback {
	final AdRewardTask task;

	AdRewardCallback(AdRewardTask task) {
		this.task = task;
	}

	@Override
	public void onDismissed() {}

	@Override
	public void onRewarded() {
		this.task.screen.showPrize = false;
		this.task.screen.doubleButton.remove();
		// showResult already added rewardAmount under this key once, so this second add doubles
		// the prize.
		int count = SaveData.getItemCount(this.task.rewardKey);
		SaveData.setItemCount(this.task.rewardKey ,count + this.task.screen.rewardAmount);
		SaveData.save();
		this.task.screen.coinCounter.setCoinCount(SaveData.getCoins());

		this.task.screen.addAction(
				Actions.sequence(
						Actions.delay(2f),
						Actions.run(new LevelLauncher(this))
				)
		);
	}
}
