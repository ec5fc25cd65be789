/*
 * Declares the callback interfaces the board and its dialogs pass around: Callback signals that a
 * step is done, RewardCallback has one method for each outcome, CellMoveListener gets a column and
 * a row, and BoardListener is how the board scene reports events to the screen that plays it. Most
 * BoardListener calls notify and return, but onToxicSpread and onSpecialsSpent hand over a
 * Callback that the listener calls once its part is done. getSelectedBooster is the one query: the
 * board asks the listener for the chosen booster instead of being told about it.
 */
package levels;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The callbacks the board and the dialogs hand around.
 */
public class BoardHost {
	/**
	 * A single no-argument step, so one implementation can serve as the done argument of
	 * onToxicSpread or onSpecialsSpent.
	 */
	public interface Callback {
		void onComplete();
	}

	/**
	 * Two methods, one for each way the offer can end; an implementation handles both.
	 */
	public interface RewardCallback {
		void onRewarded();

		void onDismissed();
	}

	public interface CellMoveListener {
		void onCellMoved(int col, int row);
	}

	/**
	 * What the board scene tells the screen that plays it. Most calls hand over the actor the HUD
	 * flies to its goal counter.
	 */
	public interface BoardListener {
		/** Goal counts changed: refresh the mission panel. */
		void onBoardChanged();

		void onStretchOpened();

		void onMessageEnd();

		void onStepDone();

		void consumeBooster();

		void onStuck();

		void onMoveMade();

		void onStopMove();

		void onShuffle();

		void onFinish();

		/**
		 * Each call from here to onSLockerOpened carries the view involved in the event, and the
		 * listener decides where that view goes.
		 */
		void onBlockerBreak(Actor actor);

		void onBoxBreak(Actor actor);

		void onSpecialBreak(Actor actor);

		void onPyramidBuilt(Actor actor);

		void onBigPyramidBuilt(Actor actor);

		void onSLockerBreak(Actor actor);

		void onChocolateBroken(Actor actor);

		void onSuperChainBroken(Actor actor);

		void onKeyCollected(Actor actor);

		void onBackplaneCollected(Actor actor);

		/** A coin that sat on a piece was taken. */
		void onGoldCollected(Actor actor);

		void onPowerCollected(Actor actor);

		/** An item other than Power reached the bottom of its fall path. */
		void onCoinCollected(Actor actor);

		void onTileUpdated(Actor actor);

		/** Puts a bolt or banner effect on the layer above the board. */
		void addEffect(Actor actor);

		void onSkeletonKilled(Actor actor);

		void onLockerOpened(Actor actor);

		void onBoatCollected(Actor actor);

		void onCannonFired(Actor actor);

		void onMummyKilled(Actor actor);

		void onSpiderKilled(Actor actor);

		void onIceBroken(Actor tileView);

		void onTileRemoved(Actor tileView);

		void onRockBackplaneBroken(Actor cellView);

		void onCandyCollected(Actor actor);

		void onSLockerOpened(Actor actor);

		/** A tutorial bubble to show. */
		void showOverlay(Actor overlay);

		void showTimeBonus(float x, float y, int seconds);

		/** A piece counted for the mission; x2 when it stood on an X2 backplane. */
		void onJewelCollected(Actor actor, Tile.CellKind kind, boolean x2);

		/**
		 * The board hands over done and the listener calls it when its spreading work has
		 * finished.
		 */
		void onToxicSpread(Actor actor, Callback done);

		void updateToxic(boolean show);

		/**
		 * The points are tied to one grid cell, given by its column and row.
		 */
		void onScore(int col, int row, int points);

		/** A swap that makes a match started: it counts as a move. */
		void onSwapStart(boolean counted);

		/** The moves left are turned into n specials; done is called when they are placed. */
		void onSpecialsSpent(int n, Callback done);

		/** 1 awesome, 2 good, 3 perfect. */
		void onPraise(int level);

		/** The booster the HUD has chosen for the next tap, None when none. */
		Tile.BoosterType getSelectedBooster();
	}
}
