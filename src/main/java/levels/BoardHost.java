package levels;

/**
 * The callbacks the board and the dialogs hand around.
 */
public class BoardHost {
	public interface Callback {
		void onComplete();
	}

	public interface RewardCallback {
		void onRewarded();

		void onDismissed();
	}

	public interface CellMoveListener {
		void onCellMoved(int col, int row);
	}
}
