package game.board;

import java.util.ArrayList;
import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;
import levels.CellListGroup;
import levels.Tile;
import app.ui.GameAssets;
import sound.SoundManager;

@SuppressWarnings("unchecked")
public class BoardScene extends x2.e_2 {
	private float offsetX;
	private float offsetY;
	private Cell firstCell;
	private Cell secondCell;
	private double dropTimer;
	private TileView[][] tiles;
	x2.e_2 tileLayer;
	x2.e_2 effectLayer2;
	private x2.e_2 actionLayer;
	private boolean congraPlaying;
	private boolean dirty;
	private boolean active;
	private CellListGroup matchGroups = new CellListGroup();
	private double fallSpeed = 3.0;
	private CellList pendingCells = new CellList();
	private BoardHost.BoardListener listener = null;
	private int scoreMultiplier = 1;
	private boolean boardFinished = false;
	private boolean specialsPending = false;
	private boolean finishing = false;
	private int boosterIndex = 0;
	private int effectCount = 0;
	private int praiseLevel = 1;
	private int chainCount = 0;
	private double praiseTimer = 0.0;
	private double praiseCooldown = 0.0;
	private double hintTimer = 0.0;
	private double fruitTimer = 0.0;
	private boolean fallen = false;
	private BoardState lastState = BoardState.None;
	private boolean autoMode = false;
	private boolean forceRefresh = false;
	private int maxEffect = 0;
	private int proEffect = 0;
	private ArrayList<Cell> clearedCells = new ArrayList<>();
	private CellList effectCells = new CellList();
	Board board;
	private double stateTimer;
	private double congraTimer;
	private boolean animating;
	private BlurLayer blurLayer;
	private BoardState state;

	// Advances the board state machine by one frame.
	@Override
	public void j(float delta) {
		if (state == BoardState.AutoMove) {
			// In AutoMove the frame time is doubled before super.j, so every timer below and the
			// parent update run twice as fast during the end-of-board sequence.
			delta *= 2.0F;
		}
		super.j(delta);
		if (state == BoardState.Wait) {
			congraTimer += delta;
			// A hint appears after every 5 seconds spent waiting, but not in collect missions.
			if (congraTimer >= 5 && !board.mission.hasCollect) {
				congraTimer = 0;
				showHint();
			}
			hintTimer -= delta;
			// Path arrows reappear every 15 seconds while waiting.
			if (hintTimer <= 0) {
				showPathArrows();
				hintTimer = 15;
			}
			dropTimer += delta;
			if (dropTimer >= fallSpeed) {
				dropTimer = 0;
				fallSpeed = s2.g_2.l(1.5F, 2.5F);
				triggerRandomSpecial();
			}
		} else if (state == BoardState.Match) {
			stateTimer += delta;
			if (stateTimer >= 0.05f) {
				processMatches();
				stateTimer = 0;
				state = BoardState.Effect;
			}
		} else if (state == BoardState.Effect && !tileLayer.U0() && !actionLayer.U0()) {
			stateTimer += delta;
			if (stateTimer >= 0.05f) {
				board.resolveEffects();
				animateMatches();
				stateTimer = 0;
				state = BoardState.Fall;
			}
		} else if (state == BoardState.Fall && !tileLayer.U0()) {
			stateTimer += delta;
			if (stateTimer >= 0.05f) {
				effectCells.clear();
				// The Effect and Fall states keep looping until activatePending returns false.
				if (activatePending()) {
					stateTimer = 0;
					state = BoardState.Effect;
				} else {
					stateTimer = 0;
					state = BoardState.AfterFall;
				}
			}
		} else if (state == BoardState.AfterFall) {
			if (boardFinished && !finishing) {
				state = BoardState.CheckBoard;
			} else if (collectBottomCoins()) {
				stateTimer = 0;
				state = BoardState.Effect;
			} else {
				// A result of 1 moves to MoveFruitClimb and 2 goes back to Effect; any other value
				// goes to CheckBoard.
				int fallResult = dropJewels();
				if (fallResult == 1) {
					state = BoardState.MoveFruitClimb;
				} else if (fallResult == 2) {
					state = BoardState.Effect;
				} else {
					state = BoardState.CheckBoard;
				}
			}
		} else if (state == BoardState.MoveFruitClimb) {
			if (tileLayer.T0().b == 0) {
				state = BoardState.CheckBoard;
			}
		} else if (state == BoardState.CheckBoard) {
			stateTimer += delta;
			if (stateTimer >= 0) {
				matchGroups = board.findMatches(true);
				if (!matchGroups.isEmpty()) {
					// When a cascade match is found, both selected cells are set to one shared
					// (-1, -1) cell, so canSwap and the next round no longer refer to the swapped
					// pair.
					secondCell = firstCell = new Cell(-1, -1);
					// The multiplier rises by one for each cascade round and is reset to 1 only in
					// PrepareWait.
					++scoreMultiplier;
					stateTimer = 0;
					state = BoardState.Match;
				} else if (!board.findPossibleMoves().isEmpty()) {
					stateTimer = 0;
					state = BoardState.PrepareWait;
				} else {
					stateTimer = 0;
					state = BoardState.RefreshBoard;
				}
			}
		} else if (state == BoardState.RefreshBoard) {
			stateTimer += delta;
			if (stateTimer >= 0.2f) {
				stateTimer = 0;
				if (shuffleBoard()) {
					state = BoardState.RefreshBoardBegin;
					SoundManager.getInstance().play(SoundManager.SoundEvent.RefreshBoard);
				} else {
					if (!boardFinished) {
						state = BoardState.RefreshFail;
					} else {
						stateTimer = 0;
						state = BoardState.Finish;
					}
				}
			}
		} else if (state == BoardState.RefreshBoardBegin) {
			stateTimer += delta;
			if (stateTimer >= 0.5 && tileLayer.T0().b == 0) {
				flashSpecialTiles();
				stateTimer = 0;
				state = BoardState.RefreshBoardFinish;
			}
		} else if (state == BoardState.RefreshBoardFinish) {
			stateTimer += delta;
			if (stateTimer >= 0.3f && tileLayer.T0().b == 0) {
				stateTimer = 0;
				state = BoardState.PrepareWait;
				SoundManager.getInstance().play(SoundManager.SoundEvent.RefreshBoardComplete);
			}
		} else if (state == BoardState.RefreshFail) {
			stateTimer += delta;
			if (stateTimer >= 0.3f) {
				// With no listener, the state stays RefreshFail and this check runs again every
				// frame.
				if (listener != null) {
					listener.onStuck();
					state = BoardState.None;
				}
			}
		} else if (state == BoardState.PrepareWait) {
			stateTimer = 0;
			scoreMultiplier = 1;
			finishing = false;
			// The fallen flag is read before it is cleared, because onMoveMade and the door
			// toggles should happen only after a move that made tiles fall.
			boolean wasFallen = fallen;
			fallen = false;
			if (!boardFinished) {
				if (!animating) {
					// Moves made in auto mode are not reported to the listener.
					if (listener != null && wasFallen && !autoMode) {
						listener.onMoveMade();
					}
					updateStars();
					chainCount = 0;
					if (autoMode) {
						state = BoardState.StopUserMove;
						if (listener != null) {
							listener.onStopMove();
						}
					} else {
						boolean frozen = false;
						if (forceRefresh) {
							forceRefresh = false;
							listener.onShuffle();
						} else {
							frozen = updateToxicBlockers();
							if (updateSkeletons()) {
								frozen = true;
							}
						}
						if (!frozen) {
							if (wasFallen) {
								toggleFlipDoors();
								tickSpiderDoors();
							}
							state = BoardState.Wait;
							maxEffect = 0;
							proEffect = 0;
							if (board.level.levelNumber == 340 && board.level.counter == 2) {
								board.mission.hasCollect = true;
							}
							if (board.mission.hasCollect) {
								showLevelMessage();
							}
						}
					}
				} else {
					animating = false;
					state = BoardState.None;
					dropNewTiles();
				}
			} else {
				chainCount = 0;
				state = BoardState.AutoMove;
			}
		} else if (state == BoardState.AutoMove) {
			stateTimer += delta;
			if (stateTimer >= 0.05f) {
				if (specialsPending) {
					if (!tileLayer.U0()) {
						if (pulseSpecialIcons()) {
							stateTimer = 0;
							state = BoardState.Effect;
						} else {
							if (boosterIndex > 0) {
								clearedCells = board.pickAutoMoveCells();
								// The booster count is clamped to the number of cells picked, so
								// it never goes past the list.
								if (boosterIndex > clearedCells.size()) {
									boosterIndex = clearedCells.size();
								}
							} else {
								clearedCells.clear();
							}
							specialsPending = false;
						}
					}
				} else if (boosterIndex > 0) {
					SoundManager.getInstance().play(SoundManager.SoundEvent.MoveRemain);
					if (listener != null) {
						// The value is divided as integers, so a boosterIndex of 10 passes 2 and a
						// value of 3 passes 0.
						listener.onSpecialsSpent(boosterIndex / 4, new BoardHost.Callback() {
							@Override
							public void onDone() {
								spreadToxic();
								if (boosterIndex == 0) {
									// Setting -1 makes the next AutoMove check wait 1.05 units of
									// doubled time, which is about 0.525 seconds of real time,
									// instead of 0.05.
									stateTimer = -1;
									specialsPending = true;
									// This callback can run after the state has already become
									// Finish, and it must not pull the state back into AutoMove.
									if (state != BoardState.Finish) {
										state = BoardState.AutoMove;
									}
								}
							}
						});
					}
					stateTimer = 0;
					if (state != BoardState.Finish) {
						state = BoardState.RandomSpecial;
					}
				} else {
					stateTimer = 0;
					state = BoardState.Finish;
				}
			}
		} else if (state == BoardState.Finish) {
			stateTimer += delta;
			if (stateTimer >= 0.3f && !effectLayer2.U0()) {
				// With no listener, the state stays Finish and this check runs again every frame.
				if (listener != null) {
					listener.onFinish();
					state = BoardState.None;
				}
			}
		} else if (state == BoardState.StopUserMove && boardFinished) {
			stateTimer = 0;
			state = BoardState.AutoMove;
		}
		// While praiseLevel is above 1, the tiles shake every 0.07 seconds until praiseTimer runs
		// out.
		if (praiseLevel > 1) {
			praiseTimer -= delta;
			if (praiseTimer <= 0) {
				praiseLevel = 1;
			}
			praiseCooldown += delta;
			if (praiseCooldown > 0.07f) {
				praiseCooldown = 0;
				shakeTiles();
			}
		}
		fruitTimer -= delta;
		if (fruitTimer <= 0) {
			tickFruitTimer();
			fruitTimer = s2.g_2.l(1.3F, 2.0F);
		}
	}

	public boolean canSwap() {
		// Only a collect mission without a timer limits swaps, and then only to the pair at
		// stepIndex, in either order. Once stepIndex is past the end of the list, any swap is
		// allowed.
		if (board.mission.hasCollect && !board.mission.hasTimer) {
			if (board.mission.swapLocked) {
				return false;
			}
			int idx = board.mission.stepIndex;
			if (idx < board.mission.cellGroups.size()) {
				CellList cells = board.mission.cellGroups.get(idx);
				return (cells.get(0).sameAs(firstCell) && cells.get(1).sameAs(secondCell))
						|| (cells.get(1).sameAs(firstCell) && cells.get(0).sameAs(secondCell));
			}
		}
		return true;
	}

	public void setListener(BoardHost.BoardListener boardListener) {
		listener = boardListener;
	}

	public int countSpecials() {
		int specials = 0;
		for (int col = board.left; col < board.left + board.width; col++) {
			for (int row = board.top; row < board.top + board.width; row++) {
				Tile tile = board.tileAt(col, row);
				if (!Tile.isSpecialType(tile.getKind()))
					continue;
				if (!tile.blocked && (tile.hasKind(Tile.CellKind.icon_special) || tile.power > 1)) {
					specials++;
				}
			}
		}
		return specials;
	}

	public void restartBoard() {
		maxEffect = 1;
		proEffect = 1;
		state = BoardState.CheckBoard;
		autoMode = false;
		offsetX = K();
		offsetY = M();
	}

	public void addArrows(x2.e_2 layer) {
		if (board.level.currentMission().collectPower <= 0 && board.level.currentMission().collectPower2 <= 0) {
			return;
		}
		int limit = board.level.pathCells.size();
		for (int i = 0; i < limit; i++) {
			ArrayList<Cell> path = board.level.pathCells.get(i);
			int col = path.get(path.size() - 1).col;
			int row = path.get(path.size() - 1).row;
			x2.b_2 arrow = new TextureSprite(GameAssets.getPlayScreen().loadPak("fall_arrow"));
			arrow.u0(x2.i_2.disabled);
			arrow.l0(1);
			arrow.v0("fall_arrow");
			// For example, with col = 2 and an arrow width of 40, posX is 140 + 15 = 155, which
			// centres the arrow in the 70-pixel cell.
			float posX = col * 70.0f + (70.0f - arrow.J()) / 2;
			// Rows are flipped, so with board.rows = 9, row 0 maps to y = 560 and the last row
			// maps to 0.
			float posY = (board.rows - 1 - row) * 70.0f + (70.0f - arrow.J()) / 2;
			// The arrow's direction comes from the step between the last two cells of the path, so
			// each path needs at least two cells.
			int dx = path.get(path.size() - 2).col - path.get(path.size() - 1).col;
			int dy = path.get(path.size() - 2).row - path.get(path.size() - 1).row;
			float moveX = 0;
			float moveY = 0;
			if (dy > 0) {
				arrow.p0(180);
				posY = (board.rows - 1 - row + 1) * 70.0f - arrow.y() / 2 + 5;
				moveY = -arrow.y() / 5;
			} else if (dx > 0) {
				arrow.p0(-90);
				posX = col * 70.0f - arrow.J() / 2 - 16;
				moveX = arrow.J() / 5;
			} else if (dx < 0) {
				arrow.p0(90);
				posX = (col + 1) * 70.0f - arrow.J() / 2 + 13;
				moveX = -arrow.J() / 5;
			} else {
				posY = (board.rows - 1 - row) * 70.0f - arrow.y() / 2 - 16;
				moveY = arrow.y() / 5;
			}
			arrow.n0(posX, posY);
			// An arrow that would start left of the board is pinned at x = -25.
			if (posX < 0) {
				arrow.n0(-25, posY);
			}
			arrow.k(y2.a_2.g(y2.a_2.C(y2.a_2.h(moveX, moveY, 0.4f),
					y2.a_2.h(-moveX, -moveY, 0.1f))));
			layer.G0(arrow);
		}
	}

	public void showPraise(final int level) {
		if (congraPlaying) {
			// While another praise animation is showing, this call is retried every 0.5 seconds
			// until congraPlaying is cleared.
			k(y2.a_2.C(y2.a_2.e(0.5f), y2.a_2.u(new Runnable() {
				@Override
				public void run() {
					showPraise(level);
				}
			})));
			return;
		}

		x2.e_2 praiseGroup = new x2.e_2();
		praiseGroup.z0((board.rows - 1 - (board.top + 2)) * 70.0f);
		x2.b_2 title = null;
		if (level == 0) {
			if (listener != null) {
				listener.onPraise(1);
			}
			SoundManager.getInstance().play(SoundManager.SoundEvent.Good);
			title = new TextureSprite(GameAssets.getLanguage().loadPak("txt_awesome"));
			congraPlaying = true;
		} else if (level == 1) {
			if (listener != null) {
				listener.onPraise(2);
			}
			congraPlaying = true;
			SoundManager.getInstance().play(SoundManager.SoundEvent.Good);
			title = new TextureSprite(GameAssets.getLanguage().loadPak("txt_good"));
		} else if (level == 2) {
			if (listener != null) {
				listener.onPraise(3);
			}
			congraPlaying = true;
			SoundManager.getInstance().play(SoundManager.SoundEvent.Good);
			title = new TextureSprite(GameAssets.getLanguage().loadPak("txt_perfect"));
		} else if (level == 4) {
			return;
		}

		title.l0(1);
		title.q0(0);
		title.y0((board.left + board.width / 2.0f) * 70 - title.J() / 2);
		if (level == 3) {
			praiseGroup.z0(praiseGroup.M() - title.y() / 2);
		}

		// For levels 0 to 2 the animation lasts 0.3 + 0.5 + 0.3 = 1.1 seconds.
		float holdTime = (level == 3 || level == 4) ? 0.8f : 0.5f;
		title.k(y2.a_2.E(y2.a_2.y(1, 1, 0.3f),
				y2.a_2.e(holdTime),
				y2.a_2.c(0, 0.3f),
				y2.a_2.u(new Runnable() {
					@Override
					public void run() {
						praiseGroup.b0();
						if (level == 3) {
							dirty = false;
						} else if (level == 4) {
							active = false;
						}
						// The flag is cleared only when the animation ends, and that ends any
						// retry loop waiting on it.
						congraPlaying = false;
					}
				})));
		praiseGroup.G0(title);
		effectLayer2.G0(praiseGroup);
		if (level == 3) {
			EffectActor effect = new EffectActor("effects/congra.xml", GameAssets.getPlayScreen());
			effectLayer2.G0(effect);
			effect.G0();
		}
	}

	public void startFinish() {
		stateTimer = 0;
		state = BoardState.Finish;
	}

	public void resumeGame() {
		if (autoMode && boardFinished) {
			boardFinished = false;
		}
	}

	public void onUserStop() {
		autoMode = true;
		if (!boardFinished && state == BoardState.Wait) {
			if (listener != null) {
				state = BoardState.StopUserMove;
				listener.onStopMove();
			}
		}
	}

	private void tickFruitTimer() {

	}

	enum BoardState {
		None, Init, Wait, PrepareWait, CheckBoard, AfterFall, Swap, Match, Effect, Fall, MatchFail, RefreshBoard, RefreshBoardBegin, RefreshBoardFinish, RefreshFail, AutoMove, RandomSpecial, Finish, ExcuteAfterFall, MoveFruitClimb, StopUserMove, Booster
	}
}
