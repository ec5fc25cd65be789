package game.board;

import app.ui.GameAssets;
import audio.SoundManager;
import java.lang.reflect.Array;
import java.util.ArrayList;
import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;
import levels.CellListGroup;
import levels.Level;
import levels.Tile;
import sprites.LionBanner;
import widgets.OverlayActor;

public class BoardScene extends x2.e_2 {
	enum BoardState {
		None, Init, Wait, PrepareWait, CheckBoard, AfterFall, Swap, Match, Effect, Fall, MatchFail, RefreshBoard,
		RefreshBoardBegin, RefreshBoardFinish, RefreshFail, AutoMove, RandomSpecial, Finish, ExcuteAfterFall,
		MoveFruitClimb, StopUserMove, Booster
	}

	private Cell firstCell;
	private Cell secondCell;
	private CellActor[][] tileSprites;
	private CellTile[][] tiles;
	private CellTile[][] itemGrid;
	private x2.e_2 tileLayer;
	x2.e_2 fruitLayer;
	x2.e_2 effectLayer;
	x2.e_2 backLayer;
	x2.e_2 effectLayer2;
	private x2.e_2 actionLayer;
	private OverlayActor animation;
	private boolean active;
	private CellListGroup matchGroups = new CellListGroup();
	private BoardHost.BoardListener listener = null;
	private boolean boardFinished = false;
	private boolean boosterActive = false;
	private boolean finishing = false;
	private int boosterIndex = 0;
	private int comboCount = 0;
	private int score = 0;
	private double minDistance = 0.0D;
	private boolean gameOver = false;
	private boolean fallen = false;
	private boolean forceRefresh = false;
	private int comboCount2 = 0;
	private boolean boardLocked = false;
	private ArrayList<Cell> clearedCells = new ArrayList<>();
	Board board;
	private double stateTimer;
	private BlurLayer blurLayer;
	private BoardState state;

	public void startCellEffects() {
		y2.g_2 seq = new y2.o_2();

		// Only the square of span by span cells from startColumn and startRow is visited, so cells
		// outside that square keep their layers.
		for (int i = board.startColumn; i < board.startColumn + board.span; ++i) {
			for (int j = board.startRow; j < board.startRow + board.span; ++j) {
				final Tile c = board.cellAt(i, j);
				// The branches are exclusive and checked in this order, so a blocked cell takes
				// the block path even when it also has chains or a cover.
				if (c.blockLayers > 0) {
					// Each layer count is cut to one before its break is queued, so the queued
					// break meets a single remaining layer.
					c.blockLayers = 1;
					if (c.chainLayers > 0) {
						c.chainLayers = 1;
					}
					if (c.superChainLayers > 0) {
						c.superChainLayers = 1;
					}
					seq.h(y2.a_2.e(0.1F));
					// The loop indices change, so the runnable captures final copies of the cell
					// position.
					final int k = i;
					final int l = j;
					seq.h(y2.a_2.u(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakCell(k, l, true);
							// These counts are read when the runnable runs, not when it is queued,
							// so changes made by breakCell in between are seen.
							if (c.chainLayers > 0) {
								BoardScene.this.breakChain(k, l);
							}

							if (c.superChainLayers > 0) {
								BoardScene.this.breakSuperChain(k, l);
							}

						}
					}));
				} else if (c.chainLayers > 0) {
					c.chainLayers = 1;
					// A chained cell drops its super chain here, so only breakChain is queued for
					// it.
					c.superChainLayers = 0;
					seq.h(y2.a_2.e(0.1F));
					final int k = i;
					final int l = j;
					seq.h(y2.a_2.u(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakChain(k, l);
						}
					}));
				} else if (c.superChainLayers > 0) {
					c.superChainLayers = 1;
					seq.h(y2.a_2.e(0.1F));
					final int k = i;
					final int l = j;
					seq.h(y2.a_2.u(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakSuperChain(k, l);
						}
					}));
				} else if (c.coverLayers > 0) {
					c.coverLayers = 1;
					seq.h(y2.a_2.e(0.1F));
					final int k = i;
					final int l = j;
					seq.h(y2.a_2.u(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.destroyCell(Tile.CellKind.sqEmpty, k, l, true, k, l);
						}
					}));
				} else if ((c.backplaneLayers > 0) && ((c.backplane == Tile.BackplaneType.FindKey)
						|| (c.backplane == Tile.BackplaneType.RockBackplane))) {
					c.backplaneLayers = 1;
					seq.h(y2.a_2.e(0.1F));
					final int k = i;
					final int l = j;
					seq.h(y2.a_2.u(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakCellType(k, l);
						}
					}));
				} else if (c.hasKind(Tile.CellKind.FlipOn)) {
					c.flipState = 0;
					seq.h(y2.a_2.e(0.1F));
					final int k = i;
					final int l = j;
					seq.h(y2.a_2.u(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakFlipBlocker(k, l);
						}
					}));
				} else if (c.hasKind(Tile.CellKind.Spider)) {
					c.flipState = 0;
					seq.h(y2.a_2.e(0.1F));
					final int k = i;
					final int l = j;
					seq.h(y2.a_2.u(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.killSpider(k, l);
						}
					}));
				}
			}
		}

		seq.h(y2.a_2.e(0.1F));
		// This last step is queued after every per-cell step, so the state only becomes Effect
		// once all of them are done.
		seq.h(y2.a_2.u(new Runnable() {
			@Override
			public void run() {
				BoardScene.this.state = BoardState.Effect;
			}
		}));
		k(seq);
	}

	public void useBooster(int index) {
		// clearSelection resets the booster fields, so it must run before they are set here.
		this.clearSelection();
		boosterActive = true;
		boosterIndex = index;
		// levelType is raised by one per booster use and never above 6.
		if (this.board.level.levelType < 6) {
			this.board.level.levelType = this.board.level.levelType + 1;
		}

	}

	public void clearSelection() {

		boosterActive = false;
		boosterIndex = 0;
		boardFinished = true;
		finishing = true;
	}

	public x2.b_2 getTile(int x, int y, boolean fruitLayer) {
		// Passing true returns a CellTile; the swap code casts on that.
		if (fruitLayer) {
			return this.tiles[x][y];
		} else {
			return this.tileSprites[x][y];
		}
	}

	// Cells are 70 units square; row indices count down from the top of the board.
	public Cell screenToCell(float ix, float iy) {
		// With 9 rows, the point (150, 20) maps to cell (2, 8).
		return new Cell((int) (ix / 70.0F),
				this.board.rows - 1 - (int) (iy / 70.0F));
	}

	public void playNextMatchStep() {
		final Level.Mission m = this.board.mission;
		if (!m.hasCollect) {
			return;
		}
		// The index is read before stepIndex is raised below, so the group used is the one current
		// on entry.
		int index = m.stepIndex;
		if (this.blurLayer.P()) {
			this.blurLayer.b0();
		}

		if ((this.animation != null) && (this.animation.P())) {
			this.animation.b0();
			this.animation = null;
		}

		if (index >= this.board.mission.cellGroups.size()) {
			this.board.mission.hasCollect = false;
		} else {
			CellList cl = this.board.mission.cellGroups.get(index);
			for (int i = 0; i < cl.size(); i++) {
				Cell c = cl.get(i);
				x2.b_2 ca = this.getTile(c.x, c.y, false);
				if (ca != null) {
					this.tileLayer.I0(0, ca);
				}
				x2.b_2 a = this.getTile(c.x, c.y, true);
				if (a != null) {
					if (this.board.cellAt(c.x, c.y).isActive()) {
						this.fruitLayer.W0(a);
						this.attachToNeighbor(a, c);
					} else {
						this.fruitLayer.G0(a);
					}
					// Only the first two cells of the group are reset, and only when the mission
					// has no timer.
					if ((i <= 1) && (!this.board.mission.hasTimer)) {
						a.o();
						a.h0(1.0F, 1.0F, 1.0F, 1.0F);
						a.p0(0.0F);
					}
				}
			}

			++this.board.mission.stepIndex;
			if (index >= this.board.mission.cellGroups.size()) {
				this.board.mission.hasCollect = false;
			}

			if (this.listener != null) {
				this.listener.onStepDone();
			}

			// Level 340 stops the step sequence after a single step.
			if (this.board.level.levelNumber == 340) {
				this.board.mission.hasCollect = false;
			}

		}
	}

	public void buildBoard() {
		this.addCellSprites();
		this.tileLayer = new x2.e_2();
		this.G0(this.tileLayer);
		this.fruitLayer = new x2.e_2();
		this.G0(this.fruitLayer);
		this.effectLayer = new x2.e_2();
		this.G0(this.effectLayer);
		this.backLayer = new x2.e_2();
		this.G0(this.backLayer);
		this.effectLayer2 = new x2.e_2();
		this.G0(this.effectLayer2);
		this.actionLayer = new x2.e_2();
		this.G0(this.actionLayer);
		// The grids are indexed [x][y]. Holes, cells without a backplane and sqEmpty cells leave
		// null entries, so callers must check for null.
		this.tileSprites = (CellActor[][]) Array.newInstance(CellActor.class,
				this.board.columns, this.board.rows);
		this.tiles = (CellTile[][]) Array.newInstance(CellTile.class,
				this.board.columns, this.board.rows);
		this.itemGrid = (CellTile[][]) Array.newInstance(CellTile.class,
				this.board.columns, this.board.rows);
		int i = 0;

		for (int len = this.board.groups.size(); i < len; ++i) {
			ArrayList<Cell> row = this.board.groups.get(i);
			int l = row.size();

			for (int j = 0; j < l; ++j) {
				int ix = row.get(j).x;
				int iy = row.get(j).y;
				float x = 0.0F + ix * 70.0F;
				// The y axis is flipped. With 9 rows, cell (2, 0) is placed at (140, 560).
				float y = 0.0F
						+ (this.board.rows - 1 - iy) * 70.0F;
				if ((this.board.cellAt(ix, iy) != null)
						&& (!this.board.cellAt(ix, iy).hasKind(Tile.CellKind.Hole))) {
					if (this.board.cellAt(ix, iy).backplane != Tile.BackplaneType.None) {
						CellActor sp;
						(sp = new CellActor(this.board.cellAt(ix, iy)))
								.n0(x, y);
						sp.s0(70.0F, 70.0F);
						this.tileLayer.G0(sp);
						this.tileSprites[ix][iy] = sp;
					}

					if (!this.board.cellAt(ix, iy).hasKind(Tile.CellKind.sqEmpty)) {
						CellTile ts = this.createTile(ix, iy, x, y, true);
						this.tiles[ix][iy] = ts;
						this.fruitLayer.G0(ts);
					}
				}
			}
		}

		CellTile actor = null;

		int k;
		// Rows are scanned from rows - 1 down to 0. The first active tile found is handled apart,
		// and each later one is placed against the tile before it.
		for (k = this.board.rows - 1; k >= 0; --k) {
			for (int l = 0; l < this.board.columns; ++l) {
				if ((this.board.cellAt(l, k).isActive())
						&& (this.tiles[l][k] != null)) {
					this.fruitLayer.W0(this.tiles[l][k]);
					if (actor == null) {
						this.fruitLayer.I0(0, this.tiles[l][k]);
					} else {
						this.fruitLayer.H0(actor, this.tiles[l][k]);
					}

					actor = this.tiles[l][k];
				}
			}
		}

		for (k = this.board.rows - 1; k >= 0; --k) {
			for (int l = 0; l < this.board.columns; ++l) {
				// Only locked cells that have a sprite are reordered in the tile layer.
				if ((this.board.cellAt(l, k).lock != Tile.LockStatus.None)
						&& (this.tileSprites[l][k] != null)) {
					this.tileLayer.W0(this.tileSprites[l][k]);
					this.tileLayer.I0(0, this.tileSprites[l][k]);
				}
			}
		}

		this.u0(x2.i_2.enabled);
		this.l(new x2.g_2() {
			@Override
			public boolean i(x2.f_2 event, float x, float y,
					int pointer, int button) {
				BoardScene.this.firstCell = BoardScene.this.screenToCell(x, y);
				if (!BoardScene.this.board.isInside(BoardScene.this.firstCell.x,
						BoardScene.this.firstCell.y)) {
					// Returning false for a touch outside the board leaves firstCell pointing off
					// the board; the drag handler checks it again.
					return false;
				}

				if (BoardScene.this.board.mission.hasCollect
						&& BoardScene.this.board.mission.hasTimer) {
					BoardScene.this.playNextMatchStep();
				}

				if ((BoardScene.this.state == BoardState.Wait)
						&& (!BoardScene.this.board.mission.hasCollect)) {
					final Tile.BoosterType booster = BoardScene.this.listener.getSelectedBooster();
					if (booster != Tile.BoosterType.None) {
						BoardScene.this.state = BoardState.Booster;
						// firstCell is replaced on the next touch, so the delayed booster gets its
						// own copy of the position.
						final Cell c = new Cell(
								BoardScene.this.firstCell.x,
								BoardScene.this.firstCell.y);

						BoardScene.this.listener.consumeBooster();
						LionBanner wolf = new LionBanner(
								"sprite/hammer.xml", GameAssets.getMainEffect());
						// The sprite sits at the cell centre: with 9 rows, cell (2, 0) gives (175,
						// 595).
						wolf.n0((BoardScene.this.firstCell.x + 0.5F) * 70.0F,
								(BoardScene.this.board.rows - 1 - BoardScene.this.firstCell.y)
										* 70.0F + 35.0F);
						wolf.addFinishListener(new BoardHost.Callback() {
							@Override
							public void onFinished() {

							}
						});
						BoardScene.this.backLayer.G0(wolf);
						BoardScene.this.k(y2.a_2.C(y2.a_2.e(0.95F),
								y2.a_2.u(new Runnable() {
									@Override
									public void run() {
										BoardScene.this
												.activateBooster(
														c,
														booster);
									}
								})));
						// A booster touch returns false so that no drag follows it.
						return false;
					}
				}
				return true;
			}

			@Override
			public void j(x2.f_2 event, float x, float y, int pointer) {
				if ((BoardScene.this.state == BoardState.Wait)
						&& (BoardScene.this.board.isInside(
								BoardScene.this.firstCell.x,
								BoardScene.this.firstCell.y))) {
					if (!BoardScene.this.board.mission.hasCollect) {
						BoardScene.this.onDragStart();
					}

					BoardScene.this.secondCell = BoardScene.this.screenToCell(
							x, y);
					// Limit the target to the neighbour in the drag direction.
					if (BoardScene.this.firstCell.x == BoardScene.this.secondCell.x) {
						if (BoardScene.this.firstCell.y > BoardScene.this.secondCell.y) {
							BoardScene.this.secondCell.y = BoardScene.this.firstCell.y - 1;
						} else if (BoardScene.this.firstCell.y < BoardScene.this.secondCell.y) {
							BoardScene.this.secondCell.y = BoardScene.this.firstCell.y + 1;
						}
					} else if (BoardScene.this.firstCell.y == BoardScene.this.secondCell.y) {
						if (BoardScene.this.firstCell.x > BoardScene.this.secondCell.x) {
							BoardScene.this.secondCell.x = BoardScene.this.firstCell.x - 1;
						} else if (BoardScene.this.firstCell.x < BoardScene.this.secondCell.x) {
							BoardScene.this.secondCell.x = BoardScene.this.firstCell.x + 1;
						}
					}

					if (BoardScene.this.board.isInside(
							BoardScene.this.secondCell.x,
							BoardScene.this.secondCell.y)) {
						if (!BoardScene.this.firstCell.sameAs(BoardScene.this.secondCell)) {
							// The second tile is fetched before the swap so that it is the tile
							// that started at secondCell.
							x2.b_2 ct2 = BoardScene.this.getTile(
									BoardScene.this.secondCell.x,
									BoardScene.this.secondCell.y, true);
							// Every state change in this handler resets stateTimer.
							BoardScene.this.stateTimer = 0.0D;
							boolean check = BoardScene.this.board.trySwap(
									BoardScene.this.firstCell,
									BoardScene.this.secondCell);
							if (check) {
								if (!BoardScene.this.canSwap()) {
									return;
								}

								BoardScene.this.playNextMatchStep();
								// The board model is swapped first so findMatches sees the new
								// layout; if no match is found it is swapped back below.
								BoardScene.this.board.swapCells(
										BoardScene.this.firstCell.x,
										BoardScene.this.firstCell.y,
										BoardScene.this.secondCell.x,
										BoardScene.this.secondCell.y);
								BoardScene.this.matchGroups = BoardScene.this.board
										.findMatches(BoardScene.this.firstCell,
												BoardScene.this.secondCell,
												true);
								if (!BoardScene.this.matchGroups.isEmpty()) {
									BoardScene.this.gameOver = true;
									BoardScene.this.score = 0;
									BoardScene.this.state = BoardState.Swap;
									if (BoardScene.this.listener != null) {
										BoardScene.this.listener
												.onSwapStart(true);
									}

									// t1 has to be read before the tiles grid is swapped below, or
									// it would be the other tile.
									CellTile t1 = (CellTile) BoardScene.this
											.getTile(BoardScene.this.firstCell.x,
													BoardScene.this.firstCell.y,
													true);
									CellTile t2 = (CellTile) ct2;
									t1.slideInto(t2, y2.a_2
											.u(new Runnable() {
												@Override
												public void run() {
													BoardScene.this.stateTimer = 0.0D;
													BoardScene.this.state = BoardState.Match;
												}
											}));
									// The grid swap follows the model swap, so tiles[x][y] again
									// holds the tile shown at (x, y).
									CellTile cct = BoardScene.this.tiles[BoardScene.this.firstCell.x][BoardScene.this.firstCell.y];
									BoardScene.this.tiles[BoardScene.this.firstCell.x][BoardScene.this.firstCell.y] = BoardScene.this.tiles[BoardScene.this.secondCell.x][BoardScene.this.secondCell.y];
									BoardScene.this.tiles[BoardScene.this.secondCell.x][BoardScene.this.secondCell.y] = cct;
								} else {
									// The arguments are reversed to undo the trial swap, and the
									// tiles grid is left as it was.
									BoardScene.this.board
											.swapCells(
													BoardScene.this.secondCell.x,
													BoardScene.this.secondCell.y,
													BoardScene.this.firstCell.x,
													BoardScene.this.firstCell.y);
									// During a collect mission a failed swap keeps the current
									// state and plays nothing.
									if (!BoardScene.this.board.mission.hasCollect) {
										BoardScene.this.state = BoardState.MatchFail;
										SoundManager
												.getInstance()
												.play(SoundManager.SoundEvent.MatchFail);
										CellTile t1 = (CellTile) BoardScene.this
												.getTile(BoardScene.this.firstCell.x,
														BoardScene.this.firstCell.y,
														true);
										CellTile t2 = (CellTile) ct2;
										t1.swapWith(t2, y2.a_2
												.u(new Runnable() {
													@Override
													public void run() {
														// Once clearSelection has set boardFinished, the
														// failed swap does not return the board to Wait.
														if (!BoardScene.this.boardFinished) {
															BoardScene.this.stateTimer = 0.0D;
															BoardScene.this.state = BoardState.Wait;
														}

													}
												}));
									}
								}
							}

						}
					}
				}
			}
		});
		this.minDistance = s2.g_2.l(5.0F, 7.0F);
	}

	public void prepareNextMove() {

		boosterActive = false;
		boosterIndex = 0;
		boardFinished = false;
		// Booster fields are cleared before PrepareWait so that the next move starts without a
		// booster.
		this.state = BoardState.PrepareWait;
	}

	public void restartLevel() {
		int i = 0;

		for (int len = this.board.groups.size(); i < len; ++i) {
			ArrayList<Cell> row = this.board.groups.get(i);
			int l = row.size();

			for (int j = 0; j < l; ++j) {
				int ix = row.get(j).x;
				int iy = row.get(j).y;
				boolean nr = this.board.cellAt(ix, iy).needsRefresh;
			}
		}

		// Counters and the timer are reset before the state goes back to Init and the path cycle
		// restarts.
		this.comboCount = 0;
		this.fallen = false;
		this.stateTimer = 0.0D;
		this.state = BoardState.Init;
		this.startPathCycle();
	}
}
