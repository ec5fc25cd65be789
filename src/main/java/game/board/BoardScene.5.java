package game.board;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import effects.BombAnimation;
import effects.ExplosionAnimation;
import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;
import levels.CellListGroup;
import levels.Level;
import levels.Tile;
import sound.SoundManager;
import app.ui.GameAssets;
import app.ui.UiFactory;
import game.winscreen.LevelData;
import java.util.ArrayList;
import java.util.Hashtable;

public class BoardScene extends Group {
	enum BoardState {
		None,
		Init,
		Wait,
		PrepareWait,
		CheckBoard,
		AfterFall,
		Swap,
		Match,
		Effect,
		Fall,
		MatchFail,
		RefreshBoard,
		RefreshBoardBegin,
		RefreshBoardFinish,
		RefreshFail,
		AutoMove,
		RandomSpecial, 
		Finish, 
		ExcuteAfterFall, 
		MoveFruitClimb, 
		StopUserMove, 
		Booster
	}
	
	private float offsetX;
	private float offsetY;

	private Cell firstCell;
	private Cell secondCell;

	private TileView[][] tiles;
	Group fruitLayer;
	Group effectLayer;
	Group tileLayer;
	Group effectLayer2;
	private Group actionLayer;
	private LevelData animation;
	Board board;

	private CellListGroup matchGroups = new CellListGroup();
	private CellList pendingCells = new CellList();
	private BoardHost.Listener listener = null;
	private BoardState state;
	private int comboCount = 0;
	private int score = 0;
	private boolean fallen = false;
	private boolean forceRefresh = false;
	private int effectStarted = 0;
	private int comboCount2 = 0;
	private boolean boardLocked = false;

	private ArrayList<Cell> clearedCells = new ArrayList<Cell>();
	private CellList effectCells = new CellList();

	Hashtable<String, e2.g_2> effectTemplates;

	private BlurLayer blurLayer;

	private ArrayList<Actor> actors;

	private boolean shuffleBoard() {
		// The view for board cell (col, row) sits at x = col * 70, y = (rows - 1 - row) * 70,
		// because board row 0 is drawn at the top. The centre of the visible span is where tiles
		// gather before shuffling. With startCol 0 and span 9, cx = 8 / 2 * 70 = 280.
		float cx = (board.startCol + board.span - 1) / 2f * 70.0F;
		float cy = (board.rows - 1 - (board.startRow + board.span - 1) / 2f) * 70.0F;
		
		ArrayList<Integer> cells = new ArrayList<Integer>();
		for (int x = board.startCol; x < board.startCol + board.span; ++x)
			for (int y = board.startRow; y < board.startRow + board.span; ++y) {
				Tile t = board.tileAt(x, y);
				// Only shuffle cells that don't have a animation
				if (Tile.isColor(t.getKind())
					&& !t.falling
					&& t.phase == 1) {
					// Each cell is packed as x * rows + y and unpacked with / and %. This relies
					// on y < rows, so with rows 9 the cell (2, 4) becomes 22.
					cells.add(x * board.rows + y);
					Actor act = getTile(x, y, true);
					if (act != null) {
						tileLayer.addActor(act);
						float rx = MathUtils.random(0.0F, 35.0F); 
						float ry = MathUtils.random(0.0F, 35.0F);
						final TileView view = (TileView)act;
						act.addAction(sequence(
							moveTo(cx, cy, 0.3f),
							Actions.moveBy(-rx, -ry, 0.05f),
							repeat(4, sequence(
								Actions.moveBy(rx * 2, ry * 2, 0.1f),
								Actions.moveBy(-rx * 2, -ry * 2, 0.1f))),
							Actions.moveBy(rx, ry, 0.05f),
							run(new Runnable() {
								@Override
								public void run() {
									fruitLayer.addActor(view);
								}
							})));
					}
				}
			}
		
		int rounds = 0;
		while (true) {
			// Shuffle cells
			int size = cells.size();
			for (int i = 0; i < size; ++i) {
				int k = MathUtils.random(0, size - 1);
				if (i == k)
					continue;
				
				int a = cells.get(i) / board.rows;
				int b = cells.get(i) % board.rows;
				int c = cells.get(k) / board.rows;
				int d = cells.get(k) % board.rows;
				
				// Shuffle in Board
				board.tileAt(a, b).swapWith(
					board.tileAt(c, d));
				// Shuffle also in Scene
				TileView t = tiles[a][b];
				tiles[a][b] = tiles[c][d];
				tiles[c][d] = t;
			}
			
			++rounds;
			// After 40 rounds without an accepted layout the shuffle stops and reports failure.
			// Tiles stay in the layout of the last round.
			if (rounds == 40) {
				return false;
			}
			// A round is accepted only when the board has no empty cells and still has missing
			// cells.
			if (board.getEmptyCells().isEmpty()
				&& !board.getMissingCells().isEmpty()) {
				break;
			}
		}
		return true;
	}
	
	private boolean isValidCell(int col, int row) {
		if (col < 0 || col >= board.cols 
				|| row < 0 || row >= board.rows)
			return false;
		Tile tile = board.tileAt(col, row);
		// A cell in range is rejected only when it is a hole and also falling.
		if (!tile.hasKind(Tile.CellKind.Hole) 
				|| !board.tileAt(col, row).falling) {
			return true;
		}
		return false;
	}
	
	private void flashSpecialTiles() {
		for (int x = board.startCol; x < board.startCol + board.span; ++x)
		for (int y = board.startRow; y < board.startRow + board.span; ++y) {
			Tile t = board.tileAt(x, y);
			if (Tile.isColor(t.getKind())
					&& !t.falling
					&& t.phase == 1) {
				Actor act = getTile(x, y, true);
				if (act == null)
					continue;
				
				float cy = (board.rows - 1 - y) * 70.0F;
				final TileView view = (TileView)act;
				// The tile is lifted into tileLayer while it slides back to its grid position,
				// then returned to fruitLayer.
				tileLayer.addActor(act);
				view.addAction(
					sequence(
						Actions.moveTo(x * 70.0F, cy, 0.3f, Interpolation.a),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								fruitLayer.addActor(view);
							}
						})
					));
			}
		}
	}

	private void runAnimatedExplosion(Cell cell) {
		// The listener compares against a copy taken now. That way the cell the explosion starts
		// from is never cleared through onMove.
		final Cell cellCopy = new Cell(cell);
		ExplosionAnimation ani = new ExplosionAnimation(cellCopy, board,
			new BoardHost.CellMoveListener() {
				@Override
				public void onMove(int col, int row) {
					if (cellCopy.col != col || cellCopy.row != row) {
						BoardScene.this.clearCell(col, row, true, true, 50, true, true);
					}
				}
			});
		markStretch(ani.createActor(), false);
		actionLayer.addActor(ani);
		SoundManager.getInstance().play(SoundManager.SoundEvent.Explostion);

		flingTilesToward(cell);
	}

	private void startPathCycle() {
		fallen = false;
		effectStarted = 1;
		
		comboCount2 = 0;
		if (board.scrollCells.size() > 1) {
			// SequenceAction is a ParallelAction subtype, so the pans run one after another, 1.5 s
			// each.
			ParallelAction actions = new SequenceAction();
			// From index 0 the pan walks forward through scrollCells. From any other index it
			// walks backward, and afterwards the index jumps to the opposite end.
			int step = board.scrollIndex == 0 ? 1 : -1;
			for (int p = board.scrollIndex + step; p >= 0 && p < board.scrollCells.size(); p += step) {
				Cell c = board.scrollCells.get(p);
				float offX = 0 - c.col * 70.0F;
				if (c.col != 0)
					offX -= 0;
				float offY = 0 - (board.rows - board.span - c.row) * 70.0F;
				if (c.row == 0 && board.rows > board.span)
					offY -= 0;
				actions.addAction(moveTo(offX, offY, 1.5f));
			}
			addAction(sequence(delay(0.3f), actions,
				run(new Runnable() {
					@Override
					public void run() {
						board.scrollIndex = board.scrollIndex == 0 ? board.scrollCells.size() - 1 : 0;
						board.startRow = board.scrollCells.get(board.scrollIndex).row;
						board.startCol = board.scrollCells.get(board.scrollIndex).col;
						board.refreshCells();
						forceRefresh = true;
						// CheckBoard is entered only after the pan finishes and the visible window
						// has moved to the new start cell.
						state = BoardState.CheckBoard;
						offsetX = K();
						offsetY = M();
					}
				})));
			
		} else {
			board.refreshCells();
			forceRefresh = true;
			state = BoardState.CheckBoard;
			offsetX = K();
			offsetY = M();
		}
	}

	final void runBombExplosion(Cell cell) {
		final Cell cellCopy = new Cell(cell);
		BombAnimation effect = new BombAnimation(cellCopy, board, 
			new BoardHost.CellMoveListener() {
				@Override
				public void onMove(int col, int row) {
					if (cellCopy.col != col || cellCopy.row != row)
						BoardScene.this.clearCell(col, row, true, true, 50, true, true);
				}
			});
		markStretch(effect.createActor(), false);
		actionLayer.addActor(effect);
		
		SoundManager.getInstance().play(SoundManager.SoundEvent.Explostion);

		flingTilesToward(cell);
	}

	private void playBugFlyEffect(final int col, final int row,
		Tile.CellKind kind, final int phase, final Tile.CellKind target) 
	{
		final boolean front = board.tileAt(col, row).backplane == Tile.BackplaneType.Stretch;
		Cell last = board.collectCell(col, row, effectCells);
		String k = kind.toString();
		// Type6 has no bug art of its own and reuses the Type1 animation.
		if (kind.equals(Tile.CellKind.Type6))
			k = "Type1";
		effectCells.add(last);
		if (last.col == -1) {
			return;
		}

		TextureSprite sp = new TextureSprite(
			GameAssets.getMainIconEffect().findRegion("light_special"));
		final float ofsX = (0.5f + col) * 70.0F;
		final float ofsY = (board.rows - 1 - row + 0.5f) * 70.0F;
		sp.setPosition(ofsX - sp.getWidth() / 2.0f, 
			ofsY - sp.getHeight() / 2.0f);
		sp.setOrigin(Align.center);
		sp.setScale(0.7f);
		sp.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		final TextureSprite sp0 = sp;
		sp.addAction(sequence(
			parallel(
				scaleTo(4.0f, 4.0f, 0.4f), 
				sequence(
					delay(0.1f),
					alpha(0.2f, 0.3f)
				)
			),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					sp0.remove();
				}
			})
		));
		effectLayer.addActor(sp);
		
		
		final AnimatedSprite glyph = new AnimatedSprite(GameAssets.getMainEffectSprite()
			.findAnimation("bug_" + k + "_swing"), 0.02f);
		glyph.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
		glyph.setOrigin(glyph.getWidth() / 2.0f, glyph.getHeight() / 2.0f);
		glyph.setScale(0.7777778F);

		float origX = ofsX - glyph.getWidth() / 2.0f;
		float origY = (board.rows - 1 - row + 0.5f) * 70.0F - glyph.getHeight() / 2.0f;
		Group root = new Group();
		root.setSize(glyph.getWidth(), glyph.getHeight());
		root.setPosition(origX, origY);
		root.setOrigin(glyph.getWidth() / 2.0f, glyph.getHeight() / 2.0f);
		root.addActor(glyph);
		
		if (phase > 1) {
			if (phase == 2) {
				TextureAtlas.AtlasRegion tr = GameAssets.getMainIconEffect().findRegion("bug_thunderh");
				Actor thunder = new TextureSprite(tr);
				thunder.setOrigin(Align.center);
				thunder.setScale(0.7777778F);
				thunder.setPosition(9.333334F, 19.444445F);
			
				root.addActor(thunder);
			} else if (phase == 3) {
				Actor thunder = new TextureSprite(GameAssets.getMainIconEffect()
					.findRegion("bug_thunderv"));
				thunder.setOrigin(Align.center);
				thunder.setScale(0.7777778F);
				thunder.setPosition(16.333334F, 6.2222223F);
				root.addActor(thunder);
			} else if (phase == 4 || phase == 5) {
				Actor label = new TextureSprite(GameAssets.getMainIcon()
					.findRegion(target.toString() + "_boom"));
				label.setOrigin(Align.center);
				label.setScale(0.4f);
				label.setPosition(
					(root.getWidth() - label.getWidth()) / 2.0f + 3.0f, 
					(root.getHeight() - label.getHeight()) / 2.0f - 3.0f);
				root.addActor(label);
			}
		}

		// The target position is the centre of the cell given back by collectCell, converted the
		// same way as the start position.
		float tx = ((last.col + 0.5f) * 70.0F 
			- glyph.getWidth() / 2.0f);
		float ty = ((board.rows - 1 - last.row + 0.5f) * 70.0F
			- glyph.getHeight() / 2.0f);
		float dx = tx - origX;
		float dy = ty - origY;
		// Flight time grows with the distance to the target cell
		float t = (float)Math.sqrt(dy * dy + dx * dx) * 0.18f / 70.0f;
		
		double rcos = Math.atan2(dy, dx);
		// The 90 degree offset points the upward-facing art along the flight path, and the angle
		// is kept in [0, 360). A target straight to the right gives atan2 = 0, so the rotation is
		// 270.
		float degrees = (float)Math.toDegrees(rcos - Math.PI / 2);
		if (degrees < 0.0f)
			degrees += 360.0f;
		root.setRotation(degrees);

		SoundManager.getInstance().play(SoundManager.SoundEvent.MagicBugFly);

		root.addAction(
			sequence(
				moveTo(tx, ty, t), 
				run(new BugArrival(this, last, tx, root, ty, front, col, row, phase, kind))));
		tileLayer.addActor(root);
	}
	
	private void showPathArrows() {
		int n = board.level.pathCells.size();
		for (int i = 0; i < n; ++i) {
			final ArrayList<Cell> alts = board.level.pathCells.get(i);
			ParallelAction e = new SequenceAction();
			e.addAction(alpha(1.0f, 0.2f));


			int col, row;
			if (board.startCells.get(i) != null) {
				col = board.startCells.get(i).col;
				row = board.startCells.get(i).row;
			} else {
				// When a path has no start cell, the arrow starts on the first cell of the path.
				col = alts.get(0).col;
				row = alts.get(0).row;
			}
			
			final TextureSprite arrow = new TextureSprite(GameAssets.getPlayScreen().findRegion("arrow"));
			arrow.setTouchable(Touchable.disabled);
			arrow.setColor(1.0f, 1.0f, 1.0f, 0.0f);
			arrow.setOrigin(arrow.getWidth() / 2.0f, arrow.getWidth() / 2.0f);
			arrow.setPosition(col * 70.0F + (70.0F - arrow.getWidth()) / 2.0f, 
				(board.rows - 1 - row) * 70.0F + (70.0F - arrow.getWidth()) / 2.0f);
			
			
			// The arrow turns to face each step of the path, and vertical steps are checked before
			// horizontal ones. A cell with col -1 fades the arrow out. The next real cell after it
			// is reached without a tween and faded back in.
			for (int j = 1; j < alts.size(); ++j) {
				
					if (alts.get(j).col != -1) {
						int rotation = 0;
						int a = alts.get(j - 1).col - alts.get(j).col;
						int b = alts.get(j - 1).row - alts.get(j).row;

						if (b > 0) {
							rotation = 180;
						} else if (a > 0) {
							rotation = -90;
						} else if (a < 0) {
							rotation = 90;
						}
						
						e.addAction(rotateTo(rotation));
						
						float x = alts.get(j).col * 70.0F + (70.0F - arrow.getWidth()) / 2.0f;
						float y = (board.rows - 1 - alts.get(j).row) * 70.0F + (70.0F - arrow.getWidth()) / 2.0f;
						if (alts.get(j - 1).col != -1) {
							// Tween time is 0.11 s per cell of Manhattan distance from the
							// previous position. Moving 2 columns and 1 row takes 0.33 s.
							float step =(Math.abs(alts.get(j).col - col) + Math
								.abs(alts.get(j).row - row)) * 0.11f;
							e.addAction(moveTo(x, y, step));
						} else {
							e.addAction(moveTo(x, y));
							e.addAction(alpha(1.0f, 0.1f));
						}
						
					} else {
						e.addAction(alpha(0.0f, 0.1f));
					}
					
					// The previous position is updated even for col -1 entries.
					col = alts.get(j).col;
					row = alts.get(j).row;
			}
			e.addAction(alpha(0.0f, 0.2f));
			e.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					arrow.remove();
				}
			}));
			
			arrow.addAction(e);
			effectLayer.addActor(arrow);
		}
	}

	private void showLevelMessage() {
		if (!board.mission.hasCollect)
			return;
		
		if (animation != null) {
			animation.remove();
			animation = null;
		}

		Level.Mission mission = board.mission;
		final int idx = mission.helpStep;
		// On level 270, step 1 turns the mission timer on, and only FlipOn goals are raised above
		// the blur.
		if (board.level.levelNumber == 270 && idx == 1) {
			mission.hasTimer = true;
		}
		// Once every help step has been shown, collect mode ends and no message is created.
		if (idx >= mission.cellGroups.size()) {
			board.mission.hasCollect = false;
			return;
		}

		if (listener != null) {
			listener.onMessageEnd();
		}

		String text = board.mission.helpTexts.get(idx);
		Cell cell = board.mission.targetScores.get(idx);
		effectLayer.addActor(blurLayer);
		// The helper converts a board cell to a screen position for the message bubble.
		Vector2 screen = this.W(new Vector2(cell.col - this.K(), cell.row));
		animation = new LevelData(text, screen.x, screen.y);
		animation.setCallback(new BoardHost.DoneCallback() {
			@Override
			public void onDone() {
				playNextMatchStep();
			}
		});

		listener.showOverlay(animation);
		
		CellList goals = board.mission.cellGroups.get(idx);
		for (int i = 0; i < goals.size(); ++i) {
			Cell target = goals.get(i);
			Actor backplane = getTile(target.col, target.row, false);
			if (backplane != null) {
				effectLayer.addActor(backplane);
			}
			
			Actor main = getTile(target.col, target.row, true);
			if (main != null) {
				if (board.level.levelNumber == 270 && idx == 1) {
					if (board.tileAt(target.col, target.row).hasKind(Tile.CellKind.FlipOn))
						effectLayer.addActor(main);
				} else {
					effectLayer.addActor(main);
				}
				
				// Without a timer or highlightFirst, the first two goals pulse. With
				// highlightFirst only the first goal pulses, except on levels 8 and 9.
				if ((i <= 1 && !(board.mission.hasTimer || board.mission.highlightFirst))
					|| (i == 0 && (board.mission.highlightFirst 
						&& !(board.level.levelNumber == 8 || board.level.levelNumber == 9)))) {
					main.addAction(Actions.forever(UiFactory.createRepeatingAction(0.4f, 3)));
				}
			}
		}
	}
	
	private void showScorePopup(int score, int col, int row, Tile.CellKind kind) {
		if (listener != null) {
			listener.onScore(col, row, score);
			// The score is added to the running total only while a listener is attached.
			this.score += score;
		}
		// Empty-kind scores are reported, but no floating label is shown.
		if (kind == Tile.CellKind.sqEmpty) {
			return;
		}
		
		float oy = (board.rows - 1 - row) * 70.0F;

		final TextLabel text = new TextLabel("" + score, kind.toString());
		text.setPosition((col + 0.5f) * 70.0F - text.getWidth() / 2.0f, oy);
		text.setFontScale(0.85f);
		
		UiFactory.scaleIn(text, 
			run(new Runnable() {
				@Override
				public void run() {
					text.remove();
				}
			}));
		
		effectLayer2.addActor(text);
	}

	private void swapAndClear(Cell from, Cell to) {
		SoundManager.getInstance().play(SoundManager.SoundEvent.ColorPop);

		Tile.CellKind kind = Tile.CellKind.sqEmpty;
		int phase = 1;
		// With no partner cell (col -1), the target color is the most common of Type1 to Type6 in
		// the span. Ties go to the lower type, and if there are no color tiles the kind stays
		// sqEmpty.
		if (to.col == -1) {
			// Find the most common tile kind
			int[] count = new int[] { 0, 0, 0, 0, 0, 0 };
			for (int x = board.startCol; x < board.startCol + board.span; ++x)
			for (int y = board.startRow; y < board.startRow + board.span; ++y) {
				switch (board.tileAt(x, y).getKind()) {
				case Type1:
					++count[0];
					break;
				case Type2:
					++count[1];
					break;
				case Type3:
					++count[2];
					break;
				case Type4:
					++count[3];
					break;
				case Type5:
					++count[4];
					break;
				case Type6:
					++count[5];
					break;
				default:
					break;
				}
			}
			int most = 0;
			for (int i = 1; i < 6; ++i) {
				if (count[i] > count[most]) {
					most = i;
				}
			}
			if (count[most] > 0) {
				// count index 0..5 maps to kind 1..6.
				kind = Tile.kindOf(most + 1);
			}
		} else {
			kind = board.tileAt(to.col, to.row).getKind();
		}

		if (to.col != -1 && board.tileAt(to.col, to.row).hasKind(Tile.CellKind.icon_special)) {
			CellList list = new CellList();
			CellList list2 = new CellList();
			
			// Color tiles are split alternately between the two targets
			boolean fifty = false;
			for (int x = board.startCol; x < board.startCol + board.span; ++x)
			for (int y = board.startRow; y < board.startRow + board.span; ++y) {
				Tile t = board.tileAt(x, y);
				if (Tile.isColor(t.getKind())) {
					if (fifty) {
						list.add(new Cell(x, y));
					} else {
						list2.add(new Cell(x, y));
					}
					fifty = !fifty;
				}
			}

			// Each source cell is cleared before its row effect starts.
			clearCell(from.col, from.row, false, false, 200, true, true);
			activateRow(from, 1, list);

			clearCell(to.col, to.row, false, false, 200, true, true);
			activateRow(to, 1, list2);
			return;
		} else if (to.col != -1) {
			phase = board.tileAt(to.col, to.row).phase;
		}

		CellList list = new CellList();
		for (int x = board.startCol; x < board.startCol + board.span; ++x)
		for (int y = board.startRow; y < board.startRow + board.span; ++y)
			if (board.tileAt(x, y).hasKind(kind)) {
				list.add(new Cell(x, y));
			}

		// Only the from cell is cleared here, and the effect uses the partner tile's phase, or 1
		// when there is no partner.
		clearCell(from.col, from.row, false, false, 200, true, true);
		activateRow(from, phase, list);
	}
}
