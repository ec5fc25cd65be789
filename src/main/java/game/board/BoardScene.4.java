package game.board;

import actions.Actions;
import app.ui.GameAssets;
import app.ui.UiFactory;
import effects.EffectTemplate;
import java.util.ArrayList;
import java.util.Hashtable;
import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;
import levels.CellListGroup;
import levels.Tile;
import math.Easing;
import math.MathUtil;
import scene.Actor;
import scene.Group;
import sound.SoundManager;

/**
 * Board view: keeps tiles and their TileViews in step and runs clear, drop and obstacle effects.
 * Pixel positions use 70 px cells, with y flipped so row 0 is at the top.
 */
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
		Booster,
	}

	private float offsetX;
	private float offsetY;

	private Cell firstCell;
	private Cell secondCell;

	private TileView[][] tiles;

	Group fruitLayer;
	Group effectLayer;
	Group tileLayer;

	private boolean active;

	private CellListGroup matchGroups = new CellListGroup();

	private double fallSpeed = 3;
	private CellList pendingCells = new CellList();

	private BoardHost.BoardListener listener = null;

	private int scoreMultiplier = 1;
	/**
	 * Toxic spreads still pending. Each spread in spreadToxic uses one.
	 */
	private int boosterIndex = 0;

	private int comboCount = 0;

	private int comboLevel = 1;

	private int effectStarted = 0;

	private int comboCount2 = 0;

	private boolean boardLocked = false;

	/**
	 * Candidate cells for toxic spread. A cell is removed once it is used.
	 */
	private ArrayList<Cell> clearedCells = new ArrayList<>();

	Board board;
	private double stateTimer;
	private ArrayList<Actor> actors;
	Hashtable<String, EffectTemplate> effectTemplates;
	private BoardState state;

	private void flingTilesToward(final Cell target) {
		// Centre of the target cell in pixels. For example, cell (2, 0) on a 9-row board is at
		// (175, 595).
		float targetPx = (target.x + 0.5f) * 70.0f;
		float targetPy = ((this.board.height - 1 - target.y) + 0.5f) * 70.0f;

		for (int bx = board.startX; bx <= board.startX + this.board.size - 1; ++bx) {
			for (int by = board.startY; by <= board.startY + this.board.size - 1; ++by) {
				if (board.isInside(bx, by)) {
					Actor tile = this.tiles[bx][by];
					if (tile != null) {
						// Tiles already in tileLayer are mid-animation and are not flung again.
						if ((target.x != bx || target.y != by) && tile.getParent() != this.tileLayer) {
							float dx = (bx + 0.5f) * 70.0f - targetPx;
							float dy =  ((this.board.height - 1 - by) + 0.5f) * 70.0f - targetPy;

							float length = (float) Math.sqrt(dx * dx + dy * dy);
							// The push shrinks with distance and points away from the target. A
							// tile 70 px away moves 9800 / 84 ≈ 117 px, and one 140 px away moves
							// about 58 px. The target cell is skipped, so length is never zero.
							float speed = 9800.0f / (length * 1.2f);
							this.tileLayer.addActor(this.tiles[bx][by]);
							Cell cell = new Cell(bx, by);
							Actor actor = this.tiles[bx][by];
							actor.addAction(Actions.sequence(Actions.moveBy(dx * speed / length, dy * speed / length, 0.3f, Easing.fling),
									Actions.delay(0.15f), Actions.moveTo(bx * 70.0f, ((this.board.height - 1) - by) * 70.0f, 0.3f, Easing.settle),
										Actions.run(new Runnable() {
											public void run() {
												// After settling back on its grid spot, a tile still
												// on the stage goes back to its resting layer.
												if (actor.hasParent()) {
													if (board.tileAt(cell.x, cell.y).canAttach() && actor.getParent().equals(tileLayer)) {
														attachToNeighbor(actor, cell);
													} else {
														fruitLayer.addActor(actor);
													}
												}
											}
										})
									)
								);
						}
					}
				}
			}
		}

		// Shake the whole board, then put it back in place
		setPosition(offsetX - 4.0f, offsetY);
		addAction(Actions.sequence(
				Actions.repeat(8, Actions.sequence(Actions.moveBy(8.0f, 0.0f, 0.035f), Actions.moveBy(-8.0f, 0.0f, 0.035f))),
				Actions.run(new Runnable() {
					public void run() {
						setPosition(offsetX, offsetY);
					}
				})));
	}
	
	private void openLocker(final int x, final int y) {
		this.board.tileAt(x, y);
		
		Actor tile = getTile(x, y, true);
		if (tile != null) {
			SoundManager.getInstance().play(SoundManager.SoundEvent.GetKey);
			((TileView) tile).addBlocker();
		}
		
		if(listener !=  null) {
			listener.onKeyCollected(tile);
		}
	}

	private void dropNewTiles() {
		for (int i = 0; i < this.actors.size(); i++) {
			int randX, randY;
			Tile randomCell;
			// While the board is locked, the first actors go to the recorded drop cells in order.
			// The rest pick random cells.
			if (this.boardLocked && i < this.board.dropCells.size()) {
				randX = this.board.dropCells.get(i).x;
				randY = this.board.dropCells.get(i).y;
				this.board.takeDropCell(randX, randY);
			} else {
				// Retries until it finds a matchable cell with no ice, chain or super chain that
				// is not already a drop cell. At least one such cell must exist.
				do {
					randX = MathUtil.random(board.startX, board.startX + board.size - 1);
					randY = MathUtil.random(board.startY, board.startY + board.size - 1);
					randomCell = this.board.tileAt(randX, randY);
				} while (
						!Tile.isMatchable(randomCell.getKind()) || randomCell.ice > 0 || randomCell.chain > 0 || randomCell.superChain > 0
								|| this.board.dropCells.containsCell(new Cell(randX, randY)));
				this.board.markDropCell(randX, randY);
			}

			final TextureSprite sprite = (TextureSprite) this.actors.get(i);

			this.tileLayer.addActor(sprite);
			// Centres the sprite inside its 70 px cell.
			final float targetX = randX * 70.0f + (70.0f - sprite.getWidth()) / 2.0f;
			final float targetY = ((this.board.height - 1) - randY) * 70.0f
					+ (70.0f - sprite.getHeight()) / 2.0f;
			sprite.clearActions();
			final int cellX = randX;
			final int cellY = randY;

			sprite.addAction(
					Actions.sequence(
							Actions.moveTo(targetX, targetY,
									UiFactory.moveDuration(sprite.getX(), sprite.getY(), targetX, targetY)),
							Actions.alpha(0,  0.15f),
							Actions.run(new Runnable() {
								public void run() {
									sprite.remove();
									if (tiles[cellX][cellY] != null) {
										tiles[cellX][cellY].refresh(board.tileAt(cellX, cellY));
									}
									// Whichever drop finishes last, leaving tileLayer empty, picks
									// the next state. With no moves left the board is refreshed.
									if (tileLayer.getChildren().size == 0) {
										if (board.findMoves().isEmpty()) {
											state = BoardState.RefreshBoard;
										} else {
											state = BoardState.PrepareWait;
										}
									}
								}
							})));
		}

		this.actors.clear();
	}

	private void activateBooster(Cell cell, Tile.BoosterType cellType) {
		board.clearHint();

		// Special keeps the current state until the end of the method. Every other booster resets
		// it first.
		if (cellType != Tile.BoosterType.Special) {
			stateTimer = 0;
			this.state = BoardState.None;
		}

		Tile tile = board.tileAt(cell.x, cell.y);
		boolean flag = tile != null && Tile.isMatchable(tile.getKind());
		// A cell that is not matchable gives bolts the default kind Type1.
		Tile.CellKind cellValue = flag ? tile.getKind() : Tile.CellKind.Type1;

		if (cellType == Tile.BoosterType.Hammer) {
			this.clearCell(cell.x, cell.y, false, true, 50, true, true);
			SoundManager.getInstance().play(SoundManager.SoundEvent.Hammer);
		} else if (cellType == Tile.BoosterType.Boom) {
			this.runBombExplosion(cell);
			clearCell(cell.x, cell.y, false, true, 50, true, true);
		} else if (cellType == Tile.BoosterType.ThunderH) {
			clearCell(cell.x, cell.y, false, true, 50, true, true);
			spawnBoltHorizontal(cell.x, cell.y, cellValue);
		} else if (cellType == Tile.BoosterType.ThunderV) {
			// Rounds y down to a multiple of board.size, e.g. size 9 and y 13 give 9. This changes
			// the caller's Cell too.
			cell.y = cell.y / board.size * board.size;
			clearCell(cell.x, cell.y, false, true, 50, true, true);
			spawnBoltVertical(cell.x, cell.y, cellValue);
		} else if (cellType == Tile.BoosterType.Special) {
			Tile boosterCell = this.board.tileAt(cell.x, cell.y);
			final Tile.CellKind cellType_ = boosterCell.getKind();
			SoundManager.getInstance().play(SoundManager.SoundEvent.ColorPop);
			final CellList temp = new CellList();
			for (int bx = board.startX; bx < board.startX + board.size; bx++) {
				for (int by = board.startY; by < board.startY + board.size; by++) {
					if (board.tileAt(bx, by).hasKind(cellType_)) {
						temp.add(new Cell(bx, by));
					}
				}
			}
			
			activateRow(cell, 1, temp);
		} else if (cellType == Tile.BoosterType.Nova) {
			this.clearCell(cell.x, cell.y, false, true, 50, true, true);
		}

		this.effectStarted = 1;
		this.comboCount2 = 1;
		this.stateTimer = 0;
		this.state = BoardState.Effect;
		
		playNextMatchStep();
	}
	
	private void killSpider(int x, int y) {
		Tile cell = this.board.tileAt(x, y);
		// A spider is only killed while its state is 0. tickSpiderDoors cycles that state 2, 1, 0.
		if (cell.state != 0) return;
		
		Actor tile = getTile(x, y, true);
		
		if (listener != null) {
			SoundManager.getInstance().play(SoundManager.SoundEvent.KillMummy);
			SpiderCell itemIcon = (SpiderCell) ((TileView) tile).findChildByTag("ICON_TAG");
			listener.onSpiderKilled(itemIcon.getSpiderAnimation());
		}
		((TileView) tile).playRemoveAnimation();
		
		
		EffectActor actor1 = new EffectActor(this.effectTemplates.get("flipblocker_break"));
		actor1.setPosition((x + 0.5f) * 70.0f, ((this.board.height - 1 - y) + 0.5f) * 70.0f);
		this.effectLayer.addActor(actor1);
		actor1.start();
		// The Filler adds a child to tileLayer, whose child count dropNewTiles checks.
		this.tileLayer.addActor(new Filler());
		
		this.tiles[x][y] = null;
		this.board.removeTile(x, y);
		
		if (board.checkGoals(true)) {
			if (listener != null) {
				listener.onGoalsComplete();
			}
		}
	}

	private void shakeTiles() {
		for (int bx = board.startX; bx < board.startX + board.size; bx++) {
			for (int by = board.startY; by < board.startY + board.size; by++) {
				if (tiles[bx][by] != null) {
					float speedX = 0;
					// Each of the four directions has a 1 in 4 chance. The tile moves 3 px and
					// back in 0.07 s.
					float speedY = -3.0f;
					if (MathUtil.randomBoolean()) {
						speedY = 0;
						if (MathUtil.randomBoolean()) {
							speedX = -3.0f;
						} else {
							speedX = 3.0f;
						}
					} else {
						if (!MathUtil.randomBoolean()) {
							speedY = 3.0f;
						}
					}

					tiles[bx][by].addAction(Actions.sequence(Actions.moveBy(speedX, speedY, 0.035f), Actions.moveBy(-speedX, -speedY, 0.035f)));
				}
			}
		}
	}

	final void clearCell(int x, int y, boolean skipShake, boolean spawnSpecial, int bonus,
			boolean showDisappear, boolean applyChanges) {
		Tile cell = this.board.tileAt(x, y);
		TileView tile = this.tiles[x][y];
		// Takes the view out of tileLayer first, so a cleared tile never keeps tileLayer
		// non-empty.
		if (tile != null && tile.getParent() == tileLayer) {
			if (cell.canAttach()) {
				attachToNeighbor(this.tiles[x][y], new Cell(x, y));
			} else {
				fruitLayer.addActor(this.tiles[x][y]);
			}
		}

		if (cell.stretch) {
			handleStretchCell(x, y);
		}

		// Only the outermost layer breaks per call, in this order: ice, chain, super chain, lock,
		// and then the tile itself.
		if (cell.ice > 0) {
			breakIce(x, y, true);
		} else if (cell.chain > 0) { //chain
			breakChain(x, y);
		} else if (cell.superChain > 0) {
			// A super chain already linked by linkSuperChain is left alone here. It breaks when
			// the linking sprite arrives.
			if (cell.chainTarget == null) {
				breakSuperChain(x, y);
			}
		} else if (cell.lock > 0) {
			Tile.CellKind breakType = Tile.CellKind.sqEmpty;
			// A big locker breaks into its first locked kind, or into sqEmpty if it has none.
			if(cell.hasKind(Tile.CellKind.BigSLocker) && cell.lockedKinds.size() > 0) {
				breakType = cell.lockedKinds.get(0);
			}
			breakCell(breakType, x, y, true, x, y);
		} else if (Tile.isMatchable(cell.getKind())) {
			breakCellType(x, y);
			if (cell.hatching) {
				cell.hatched = true;
				Actor actor = getTile(x, y, true);
				if (actor instanceof TileView) {
					((ItemIcon)((TileView)actor).findChildByTag("ICON_TAG")).startAnimation();
				}
			} else {
				int matchSize = cell.special;
				Actor actor = getTile(x, y, true);
				if (actor instanceof TileView) {
					
					// A special created during this same turn is not fired now. It is flagged
					// executeAfterCreated and the method returns early, so the tile, its view and
					// its tiles entry all stay.
					if (applyChanges && (matchSize > 1 || cell.hasKind(Tile.CellKind.icon_special))
							&& cell.justCreated) {
						cell.executeAfterCreated = true;
						System.out.println("isExcuteAfterCreated");
						return;
					}
					
					int indexOf = this.board.level.jewelKinds.indexOf(cell.getKind());
					// A jewel counts only while its count is below the target. Extra jewels get
					// the normal disappear effect instead.
					if (indexOf >= 0 && board.level.jewelCounts.get(indexOf) < board.level.jewelTargets.get(indexOf)) {
						if (listener != null) {
							SoundManager.getInstance().play(SoundManager.SoundEvent.GetJewelMission);
							listener.onJewelCollected(actor, cell.getKind(), cell.backplane == Tile.BackplaneType.X2);
						}
					} else if (cell.hasKind(Tile.CellKind.icon_special) == false && showDisappear && applyChanges) {
						EffectActor actor1 = new EffectActor(
								this.effectTemplates.get(cell.getKind() + "_dis"));
						actor1.setPosition((x + 0.5f) * 70.0f, ((this.board.height - 1 - y) + 0.5f) * 70.0f);
						this.effectLayer.addActor(actor1);
						actor1.start();
						this.tileLayer.addActor(new Filler());
					}
					
					if (applyChanges) {
						((TileView) actor).playRemoveAnimation();
					}
				}

				if (spawnSpecial && applyChanges) {
					// Maps match size to an effect: 2 is a horizontal bolt, 3 a vertical bolt, 4
					// or 5 a bomb, 7 a bug flight. Any size above 1 adds 200 to the bonus, even
					// one with no effect.
					if (matchSize > 1) {
						if (matchSize == 2) {
							spawnBoltHorizontal(x, y, cell.getKind());
						} else {
							if (matchSize == 3) {
								spawnBoltVertical(x, y, cell.getKind());
							} else if (matchSize == 4 || matchSize == 5) {
								runBombExplosion(new Cell(x, y));
							} else if (matchSize == 7) {
								playBugFlyEffect(x, y, cell.getKind(), 1,cell.getKind());
							}
						}
						bonus += 200;
					} else {
						if (cell.hasKind(Tile.CellKind.icon_special)) {
							// An icon_special with no match size fires through swapAndClear, with
							// (-1, -1) as the second cell.
							swapAndClear(new Cell(x, y), new Cell(-1, -1));
						}
					}
				}
				
				// Empty cells give no score, shake no neighbours and are not removed. Their tiles
				// entry is still cleared when applyChanges is set.
				if (!cell.hasKind(Tile.CellKind.sqEmpty)) {
					if (bonus > 0) {
						// For example, bonus 50 + 200 with multiplier 1 and comboLevel 2 shows
						// 500.
						showScorePopup(bonus * scoreMultiplier * comboLevel, x, y, cell.getKind());
					}
					
					if (!skipShake) triggerNeighbors(x, y);
	
					if (applyChanges) activateSpecial(x, y);

					if (cell.hasCoin && listener != null) {
						SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
						listener.onCoinCollected(actor);
						cell.hasCoin = false;
						// Goals are rechecked for coins only when the level has a coin target.
						if (this.board.level.coinTarget > 0 && this.board.checkGoals(true)) {
							if (listener != null) {
								listener.onGoalsComplete();
							}
						}
					}
					
					if (applyChanges) {
						board.removeTile(x, y);
					}
				}

				if (applyChanges) tiles[x][y] = null;
			}

		} else if (cell.isObstacle() && cell.strength > 0) {
			breakCellType(x, y);
		} else if (cell.hasKind(Tile.CellKind.Torch)) {
			igniteTorch(x, y);
		} else if (cell.hasKind(Tile.CellKind.Child)) {
			Tile.CellKind breakType = Tile.CellKind.sqEmpty;
			if(board.tileAt(cell.parentCell.x, cell.parentCell.y).hasKind(Tile.CellKind.BigSLocker)) {
				breakType = board.tileAt(cell.parentCell.x, cell.parentCell.y).lockedKinds.get(0);
			}
			breakCell(breakType, cell.parentCell.x, cell.parentCell.y, true, x, y);
		} else if (cell.hasKind(Tile.CellKind.LockerU)) {
			openLocker(x, y);
		}else if (cell.hasKind(Tile.CellKind.FlipOn)) {
			breakFlipBlocker(x, y);
		}else if (cell.hasKind(Tile.CellKind.Spider)) {
			killSpider(x, y);
		}
	}

	private void toggleFlipDoors() {
		// Đảo ngược trạng thái của tất cả flip blockers
		if (this.board.level.reservedO >= this.board.level.clearFlip) return;
		for (int y = this.board.startY; y < this.board.startY + this.board.size; y++) {
			for (int x = this.board.startX; x < this.board.startX + this.board.size; x++) {
				Tile cell = this.board.tileAt(x, y);
				boolean changed = false;
				if(cell.hasKind(Tile.CellKind.FlipOn)) {
					if(cell.state == 0) {
						cell.state = 1;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorClose);
					} else if(cell.state == 1) {
						cell.state = 0;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorOpen);
					} else if(cell.state == 2) {
						cell.state = 3;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorClose);
					} else if(cell.state == 3) {
						cell.state = 2;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorOpen);
					}else if(cell.state == 5) {
						cell.state = 1;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorClose);
					}
					changed = true;
				}
				if(changed) {
					Actor actor = getTile(x, y, true);
					if (actor != null) {
						((TileView)actor).updateIcon(cell);
					}
				}
			}
		}
	}
	
	private void tickSpiderDoors() {
		// Counts every spider's state down, wrapping back to 2 below zero
		if (this.board.level.reservedU >= this.board.level.clearSpider) return;
		for (int y = this.board.startY; y < this.board.startY + this.board.size; y++) {
			for (int x = this.board.startX; x < this.board.startX + this.board.size; x++) {
				Tile cell = this.board.tileAt(x, y);
				boolean changed = false;
				if(cell.hasKind(Tile.CellKind.Spider)) {
					// The sound follows the decremented value before the wrap. Reaching 0 plays
					// open, and -1 plays close before it becomes 2.
					cell.state--;
					if(cell.state == 0) {
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorOpen);
					}else {
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorClose);
					}
					
					if(cell.state < 0) {
						cell.state = 2;
					}
					changed = true;
				}
				if(changed) {
					Actor actor = getTile(x, y, true);
					if (actor != null) {
						((TileView)actor).updateIcon(cell);
					}
				}
			}
		}
	}
	
	private void spreadToxic() {
		SoundManager.getInstance().play(SoundManager.SoundEvent.ToxicStretch);
		int spread = 0;
		// At most four spreads per call, each using one unit of boosterIndex. clearedCells must
		// hold a cell for every spread, since each pick removes one.
		while (this.boosterIndex > 0 && spread < 4) {
			int index = MathUtil.random(0, clearedCells.size() - 1);
			
			Cell cell = clearedCells.get(index);
			clearedCells.remove(index);
			final Actor tile = getTile(cell.x, cell.y, true);
			if (tile != null) {
				if (tileLayer != null) {
					tileLayer.addActor(tile);
					if (listener != null) {
						listener.onToxicSpread(tile, new BoardHost.Callback() {
							public void onDone() {
								showScorePopup(500, cell.x, cell.y, board.tileAt(cell.x, cell.y).getKind());
								// Special 2 to 4 later becomes a horizontal bolt, a vertical bolt
								// or a bomb in clearCell.
								board.tileAt(cell.x, cell.y).special = MathUtil.random(2, 4);
								TileView view = (TileView) tile;
								view.updateIcon(board.tileAt(cell.x, cell.y));
								view.addAction(Actions.sequence(
										Actions.scaleBy(0.25f, 0.25f, 0.1f, Easing.pulse), Actions.delay(0.1f),
										Actions.scaleBy(-0.25f, -0.25f, 0.05f, Easing.pulse)));
								fruitLayer.addActor(tile);
							}
						});
					}
				}
			}
			
			spread++;
			if (listener != null) {
				listener.updateToxic(false);
			}
			// The budget drops even when the picked cell has no view.
			this.boosterIndex--;
		}
	}
	
	private void linkSuperChain(final CellList group) {
		Cell cellTarget = null;
		// The first super-chained cell in the group becomes the target.
		for (Cell cell : group) {
			int bx = cell.x;
			int by = cell.y;
			if (this.board.tileAt(bx, by).superChain > 0) {
				cellTarget = cell;
				break;
			}
		}
		
		final Cell target = cellTarget;
		if (target != null) {
			for (Cell cell : group) {
				int bx = cell.x;
				int by = cell.y;
				// Every unlinked cell points at the target, the target itself included, so
				// clearCell will not break it directly.
				if (this.board.tileAt(bx, by).chainTarget == null) {
					this.board.tileAt(bx, by).chainTarget = target;
					final TextureSprite back = new TextureSprite(
							GameAssets.getMainIcon().loadPak("super_chain_back"), 70.0f, 70.0f);
					back.setPosition(bx * 70.0f, ((this.board.height - 1 ) - by) * 70.0f);
					// Index 0 draws the chain sprite beneath the other effects.
					this.effectLayer.addActorAt(0, back);
					int dist_ = (target.y - by) * (target.y - by)
							+ (target.x - bx) * (target.x - bx);
					// Travel takes 0.2 s per cell of distance. Offsets of 3 and 4 cells give 5
					// cells, so 1.0 s.
					float move = (float) Math.sqrt(dist_) * 0.2F;
					
					back.addAction(Actions.sequence(Actions.delay(0.15F),
					Actions.moveTo(target.x * 70.0f, ((this.board.height - 1 ) - target.y) * 70.0f, move),
					Actions.run(new Runnable() {
						public void run() {
							back.remove();
							breakSuperChain(target.x, target.y);
						}
					})));
					
				}
			}
		}
	}
}
