package effects;

import java.util.ArrayList;
import java.util.Iterator;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;

/**
 * An unseen actor on the board's action layer that reaches the cells of an effect in turn, each at
 * its own time after the start, and tells the listener of each as it is reached (the board clears
 * it). After the last one it calls the completion callback and leaves the layer, which the board
 * waits on before pieces fall.
 */
abstract class CellEffect extends Actor {
	/** Seconds a bolt takes per cell: its picture sweeps 700 units a second. */
	static final float STEP = 0.1f;

	final Board board;
	private final BoardHost.CellMoveListener listener;
	private final ArrayList<Cell> cells = new ArrayList<Cell>();
	private final ArrayList<Float> times = new ArrayList<Float>();
	private BoardHost.Callback onComplete;
	private float time;
	private int reached;

	CellEffect(Board board, BoardHost.CellMoveListener listener) {
		this.board = board;
		this.listener = listener;
		setTouchable(Touchable.disabled);
	}

	/** A cell of the board's play window that is part of the board. */
	boolean isOnBoard(int x, int y) {
		return x >= board.startX && x < board.startX + board.size && y >= board.startY && y < board.startY + board.size
				&& board.inBounds(x, y) && board.isPlayable(x, y);
	}

	/** Reaches the cell so many seconds after the start (cells are kept in time order). */
	void reach(Cell cell, float at) {
		int i = times.size();
		while (i > 0 && times.get(i - 1) > at) i--;
		cells.add(i, cell);
		times.add(i, at);
	}

	/** The cells of the board in the window from (x0, y0) to (x1, y1), both included, reached by distance from (fromX, fromY). */
	CellList line(int x0, int y0, int x1, int y1, int fromX, int fromY) {
		CellList list = new CellList();
		for (int y = y0; y <= y1; y++) {
			for (int x = x0; x <= x1; x++) {
				if (!isOnBoard(x, y)) continue;
				Cell cell = new Cell(x, y);
				list.add(cell);
				reach(cell, STEP * Math.max(Math.abs(x - fromX), Math.abs(y - fromY)));
			}
		}
		return list;
	}

	public void setOnComplete(BoardHost.Callback callback) {
		onComplete = callback;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		time += delta;
		Iterator<Float> next = times.listIterator(reached);
		while (next.hasNext() && next.next() <= time) {
			Cell cell = cells.get(reached++);
			if (listener != null) listener.onCellMoved(cell.x, cell.y);
		}
		if (reached == cells.size()) {
			if (onComplete != null) onComplete.onComplete();
			remove();
		}
	}
}
