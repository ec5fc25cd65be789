/*
 * A 140 by 140 group: the big S-locker picture with one lock picture per blocker colour of the
 * tile, in a centred row. The locks list lets removeLock hand out a lock per matched kind while
 * the lock actor stays on the locker for the caller to animate. finish fades the whole group out.
 */
package game.board;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.ui.GameAssets;
import levels.Tile;

/**
 * The big S-locker, two cells by two, with a row of locks: the pictures of the kinds that still
 * lock it. Like ColorWheel, each match of a kind hands out one of its locks.
 */
public class SLockerActor extends Group {
	private final List<Actor> locks = new ArrayList<Actor>();

	public SLockerActor(Tile tile) {
		TextureRegion locker = GameAssets.getMainIcon().findRegion("BigSLocker");
		addActor(new TextureSprite(locker, locker.getRegionWidth() * 0.7777778f, locker.getRegionHeight() * 0.7777778f));
		int count = tile.blockerColors.size();
		// Locks are at most 35 across and shrink to fit the 140-unit width. Three locks are 35
		// each, in a row 105 wide starting at 17.5; five locks are 28 each and fill the width.
		float size = Math.min(35, 140f / Math.max(1, count));
		for (int i = 0; i < count; i++) {
			Tile.CellKind kind = tile.blockerColors.get(i);
			Actor lock = new TextureSprite(GameAssets.getMainIcon().findRegion(kind.toString()), size, size);
			// removeLock compares the given kind against the value set here.
			lock.setUserObject(kind);
			lock.setPosition((140 - count * size) / 2 + i * size, (140 - size) / 2);
			addActor(lock);
			locks.add(lock);
		}
		setSize(140, 140);
	}

	/**
	 * Takes the last lock of that kind off the list, not off the locker, and returns it; null when
	 * there is none.
	 */
	public Actor removeLock(Tile.CellKind kind) {
		for (int i = locks.size() - 1; i >= 0; i--) {
			if (locks.get(i).getUserObject() == kind) return locks.remove(i);
		}
		return null;
	}

	/** All locks are open: the locker fades out, then removes the tile view it sits in. */
	public void finish() {
		addAction(Actions.sequence(Actions.alpha(0, 0.4f), Actions.run(new Runnable() {
			@Override
			public void run() {
				getParent().remove();
			}
		})));
	}
}
