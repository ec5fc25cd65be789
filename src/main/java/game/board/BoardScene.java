package game.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import action.Actions;
import anim.AnimatedSprite;
import app.ui.GameAssets;
import app.ui.UiFactory;
import game.winscreen.LevelData;
import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;
import levels.CellListGroup;
import levels.Tile;
import levels.Tile.BackplaneType;
import levels.Tile.CellKind;
import particles.EffectTemplate;
import platform.MainThread;
import scene.Actor;
import scene.Group;
import sound.SoundManager;
import sound.SoundManager.SoundEvent;
import widgets.LionBanner;

public class BoardScene extends Group {
   private float offsetX;
   private float offsetY;
   private Cell firstCell;
   private Cell secondCell;
   private double dropTimer;
   private CellActor[][] tileSprites;
   private CellTile[][] tiles;
   private CellTile[][] itemGrid;
   private Group backLayer;
   Group fruitLayer;
   Group effectLayer;
   Group tileLayer;
   Group effectLayer2;
   private Group actionLayer;
   private boolean dirty;
   private LevelData animation;
   private boolean congraPlaying;
   private boolean active;
   private CellListGroup matchGroups = new CellListGroup();
   private double fallSpeed = 3.0D;
   private CellList pendingCells = new CellList();
   private BoardHost.BoardListener listener = null;
   private int scoreMultiplier = 1;
   private boolean boardFinished = false;
   private boolean skipRefresh = false;
   private boolean finishing = false;
   private int boosterIndex = 0;
   private int comboCount = 0;
   private int comboLevel = 1;
   private int score = 0;
   private double comboTimer = 0.0D;
   private double comboFlashTimer = 0.0D;
   private double hintTimer = 0.0D;
   private double minDistance = 0.0D;
   private boolean gameOver = false;
   private BoardState lastState;
   private boolean pendingSwap;
   private boolean fallen;
   private boolean forceRefresh;
   private int effectStarted;
   private int comboCount2;
   private ArrayList<Cell> clearedCells;
   private CellList effectCells;
   private int[] dirX;
   private int[] dirY;
   Board board;
   private double stateTimer;
   private double congraTimer;
   private boolean animating;
   private ArrayList<Actor> actors;
   Hashtable<String, EffectTemplate> effectTemplates;
   private LionBanner boltTemplate;
   private ImageActor blurLayer;
   private BoardScene.BoardState state;
   private boolean boardLocked;

   public BoardScene(Board board) {
      this.lastState = BoardScene.BoardState.None;
      this.pendingSwap = false;
      this.fallen = false;
      this.forceRefresh = false;
      this.effectStarted = 0;
      this.comboCount2 = 0;
      this.clearedCells = new ArrayList<>();
      this.effectCells = new CellList();
      // Neighbour offsets are paired by index: (0,1), (-1,0), (0,-1), (1,0), one step in each of
      // the four directions.
      this.dirX = new int[]{0, -1, 0, 1};
      this.dirY = new int[]{1, 0, -1, 0};
      this.board = board;
      this.stateTimer = 0.0D;
      this.congraTimer = 0.0D;
      this.fallen = false;
      this.animating = false;
      // Starts at the largest double so the first distance compared always becomes the new
      // minimum.
      this.minDistance = Double.MAX_VALUE;
      this.hintTimer = 2.0D;
      this.actors = new ArrayList<>();
      this.boardLocked = false;
      this.effectTemplates = new Hashtable<>();
      // Effect lookups below go through these names, so any key used with effectTemplates must
      // appear in this list or the lookup returns null.
      Iterator<String> names = Arrays.asList("Type1_dis", "Type2_dis", "Type3_dis", "Type4_dis", "Type5_dis", "Type6_dis", "celltype_break", "Box_break", "blocker_break", "ice_break", "superchain_break", "superchain_final_break", "findkey_break", "flipblocker_break", "bigblocker_break", "blocker_special_break", "chain_break", "soil_break").iterator();

      while(names.hasNext()) {
         String name = names.next();
         EffectTemplate template = new EffectTemplate();
         template.load(MainThread.files.internal("effects/" + name + ".xml"), GameAssets.getMainIconEffect());
         this.effectTemplates.put(name, template);
      }

      this.boltTemplate = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
      this.blurLayer = new ImageActor(GameAssets.getDialogScreen().loadPak("blur"));
      this.blurLayer.setPosition(0.0F, 0.0F);
      this.blurLayer.setSize(800.0F, 1344.0F);
      this.stateTimer = 0.0D;
      this.state = BoardScene.BoardState.Init;
      // Each board cell is 70 by 70 pixels, so a 9 by 9 board gives a 630 by 630 group.
      this.setSize(board.width * 70.0F, board.height * 70.0F);
   }

   /**
    * Resets only the first two pending cells (i <= 1), the pair a swap can involve, then drops the
    * whole pending list.
    */
   private void clearSelection() {
      this.congraTimer = 0.0D;

      for(int i = 0; i < this.pendingCells.size() && i <= 1; ++i) {
         Actor actor = this.getTile(((Cell)this.pendingCells.get(i)).x, ((Cell)this.pendingCells.get(i)).y, true);
         if(actor instanceof CellTile) {
            actor.clearActions();
            actor.setRotation(0.0F);
            actor.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         }
      }

      this.pendingCells.clear();
   }

   /**
    * Takes one hit off the tile's hits. A hit counts only if the tile has hits left and is forced,
    * not yet broken this pass, or busy. Locker kinds also need the breaking kind to match one of
    * their locks.
    */
   private void breakCell(CellKind kind, int x, int y, boolean force, int originX, int originY) {
      Tile tile = this.board.tileAt(x, y);
      if(tile.hits > 0 && (force || !tile.broken || tile.isBusy())) {
         if((tile.hasKind(CellKind.ColorLocker) || tile.hasKind(CellKind.BigSLocker)) && !tile.lockers.contains(kind)) {
            return;
         }

         // sqEmpty passes any SLocker; every other kind must equal the tile's lockKind.
         if(tile.hasKind(CellKind.SLocker) && kind != CellKind.sqEmpty && tile.lockKind != kind) {
            return;
         }

         if(!tile.isBusy()) {
            // Points are 30 times scoreMultiplier times comboLevel; with a multiplier of 2 and
            // comboLevel 3 that is 180.
            this.showScorePopup(this.scoreMultiplier * 30 * this.comboLevel, x, y, CellKind.icon_special);
         }

         tile.broken = true;
         final Actor tileActor = this.getTile(x, y, true);
         --tile.hits;
         if(tile.hasKind(CellKind.blocker)) {
            SoundManager.getInstance().play(SoundEvent.BreakBoxWood);
            EffectActor effect = new EffectActor(this.effectTemplates.get("blocker_break"));
            // Board rows run opposite to pixel y. Row 0 lands at the top: on a 9-row board it is
            // centred at (8 + 0.5) * 70 = 595.
            effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
            this.effectLayer.addActor(effect);
            effect.start();
            this.tileLayer.addActor(new ShakeActor());
            if(this.listener != null) {
               this.listener.onBlockerBreak(tileActor);
            }
         } else if(tile.hasKind(CellKind.Box)) {
            SoundManager.getInstance().play(SoundEvent.BreakPottery);
            EffectActor effect = new EffectActor(this.effectTemplates.get("Box_break"));
            effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
            this.effectLayer.addActor(effect);
            effect.start();
            this.tileLayer.addActor(new ShakeActor());
            if(this.listener != null) {
               this.listener.onBoxBreak(tileActor);
            }
         } else if(tile.hasKind(CellKind.BigLocker)) {
            // Multi-hit kinds clear broken again so further hits in the same pass are not blocked
            // by the check at the top.
            tile.broken = false;
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.GetGold);
               CandyIcon candy = (CandyIcon)((CellTile)tileActor).findChildByTag("ICON_TAG");
               this.listener.onCandyCollected(candy.getTarget());
               if(tile.hits == 0) {
                  EffectActor effect = new EffectActor(this.effectTemplates.get("bigblocker_break"));
                  effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
                  this.effectLayer.addActor(effect);
                  effect.start();
                  this.tileLayer.addActor(new ShakeActor());
               }
            }
         } else if(tile.hasKind(CellKind.ToxicBlockerSpecial)) {
            SoundManager.getInstance().play(SoundEvent.BreakRockBackplane);
            EffectActor effect = new EffectActor(this.effectTemplates.get("blocker_special_break"));
            effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
            this.effectLayer.addActor(effect);
            effect.start();
            this.tileLayer.addActor(new ShakeActor());
            ++this.effectStarted;
            if(this.listener != null) {
               this.listener.onSpecialBreak(tileActor);
            }
         } else if(tile.hasKind(CellKind.Skeleton)) {
            tile.broken = false;
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.KillMummy);
               SkeletonActor skeleton = (SkeletonActor)((CellTile)tileActor).findChildByTag("ICON_TAG");
               this.listener.onSkeletonKilled(skeleton.getTarget());
               ++this.comboCount2;
               if(tile.hits == 0) {
                  SoundManager.getInstance().play(SoundEvent.SkeletonDie);
               }
            }
         } else if(tile.hasKind(CellKind.Pyramid)) {
            SoundManager.getInstance().play(SoundEvent.BuildPyramid);
            if(this.listener != null) {
               this.listener.onPyramidBuilt(tileActor);
               if(tile.hits == 0) {
                  SoundManager.getInstance().play(SoundEvent.BuildPyramidFinish);
               }
            }
         } else if(tile.hasKind(CellKind.BigPyramid)) {
            SoundManager.getInstance().play(SoundEvent.BuildPyramid);
            ((PyramidActor)((CellTile)tileActor).findChildByTag("ICON_TAG")).build();
            if(this.listener != null) {
               this.listener.onBigPyramidBuilt(tileActor);
               if(tile.hits == 0) {
                  SoundManager.getInstance().play(SoundEvent.BuildPyramidFinish);
                  SoundManager.getInstance().play(SoundEvent.BuildBigPyramidFinish);
               }
            }
         } else if(tile.hasKind(CellKind.ColorLocker)) {
            tile.broken = false;
            tile.lockers.remove(kind);
            LockerActor locker = (LockerActor)((CellTile)tileActor).findChildByTag("ICON_TAG");
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.GetGold);
               this.listener.onLockerOpened(locker.removeLock(kind));
               if(tile.hits == 0) {
                  locker.finish();
                  this.tileLayer.addActor(new ShakeActor());
               }
            }
         } else if(tile.hasKind(CellKind.Boat)) {
            tile.broken = false;
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.BoatRockCollect);
               BoatActor boat = (BoatActor)((CellTile)tileActor).findChildByTag("ICON_TAG");
               this.listener.onBoatCollected(boat.collect(tile));
               if(tile.hits == 0) {
                  this.tileLayer.addActor(new ShakeActor(0.5F));
                  Actor splash = new AnimatedSprite(GameAssets.getMainEffectSprite().findFrames("boat_dis"), 0.1F, 1);
                  // A boat covers two cells (it is cleared as 2 by 1 below), so tile x + 70 is its
                  // horizontal centre.
                  splash.setPosition(tileActor.getX() + 70.0F - splash.getWidth() / 2.0F, tileActor.getY() - 20.0F);
                  this.effectLayer.addActor(splash);
                  // sail off past the right edge of the board, then remove
                  float distance = this.getWidth() + 140.0F - tileActor.getX();
                  tileActor.addAction(Actions.sequence(Actions.moveBy(distance, 0.0F, distance * 0.2F / 70.0F), Actions.run(new Runnable() {
                     @Override
                     public void run() {
                        tileActor.remove();
                     }
                  })));
                  // The boat actor moves to the effect layer, and the action removes it once it is
                  // off the board.
                  this.effectLayer.addActor(tileActor);
                  SoundManager.getInstance().play(SoundEvent.BoatRockGoHome);
               }
            }
         } else if(tile.hasKind(CellKind.SLocker)) {
            SoundManager.getInstance().play(SoundEvent.BreakBoxWood);
            EffectActor effect = new EffectActor(this.effectTemplates.get("blocker_break"));
            effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
            this.effectLayer.addActor(effect);
            effect.start();
            this.tileLayer.addActor(new ShakeActor());
            if(this.listener != null) {
               this.listener.onSLockerBreak(tileActor);
            }
         } else if(tile.hasKind(CellKind.BigSLocker)) {
            tile.broken = false;
            tile.lockers.remove(kind);
            SLockerActor locker = (SLockerActor)((CellTile)tileActor).findChildByTag("ICON_TAG");
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.GetGold);
               this.listener.onSLockerOpened(locker.removeLock(kind));
               if(tile.hits == 0) {
                  locker.finish();
                  this.tileLayer.addActor(new ShakeActor());
               }
            }
         } else if(tile.isMultiCell()) {
            tile.broken = false;
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.BoatRockCollect);
               CannonActor cannon = (CannonActor)((CellTile)tileActor).findChildByTag("ICON_TAG");
               // The offset from the hit origin takes x as origin minus tile and y as tile minus
               // origin, the reverse of x because of the flipped row axis.
               this.listener.onCannonFired(cannon.collect(tile, originX - x, y - originY));
               if(tile.hits == 0) {
                  this.tileLayer.addActor(new ShakeActor(0.5F));
                  Cell area = tile.size();

                  // One splash per covered cell of the multi-cell tile, spaced 70 px apart.
                  for(int row = 0; row < area.y; ++row) {
                     for(int col = 0; col < area.x; ++col) {
                        Actor splash = new AnimatedSprite(GameAssets.getMainEffectSprite().findFrames("boat_dis"), 0.1F, 1);
                        splash.setPosition(tileActor.getX() + col * 70.0F + 70.0F - splash.getWidth() / 2.0F, row * 70.0F + tileActor.getY() - 20.0F);
                        this.effectLayer.addActor(splash);
                     }
                  }

                  float distance = this.getWidth() + 140.0F - tileActor.getX();
                  tileActor.addAction(Actions.sequence(Actions.moveBy(distance, 0.0F, distance * 0.2F / 70.0F), Actions.run(new Runnable() {
                     @Override
                     public void run() {
                        tileActor.remove();
                     }
                  })));
                  this.effectLayer.addActor(tileActor);
                  SoundManager.getInstance().play(SoundEvent.BoatRockGoHome);
               }
            }
         }

         if(tileActor instanceof CellTile) {
            CellTile cellTile = (CellTile)tileActor;
            // The tile is used up. Pyramids stay on the board with PyramidOn added, and everything
            // else leaves the grid and board.
            if(tile.hits == 0) {
               if(!tile.hasKind(CellKind.Pyramid) && !tile.hasKind(CellKind.BigPyramid)) {
                  CellKind primary = tile.primaryKind();
                  if(!tile.hasKind(CellKind.BigLocker) && !tile.hasKind(CellKind.Skeleton) && !tile.hasKind(CellKind.ColorLocker) && !tile.hasKind(CellKind.BigSLocker)) {
                     if(tile.hasKind(CellKind.Boat)) {
                        // Boats span two columns and one row, starting at the hit cell.
                        this.clearArea(x, y, 2, 1);
                     } else if(tile.isMultiCell()) {
                        Cell area = tile.size();
                        this.clearArea(x, y, area.x, area.y);
                     } else {
                        this.tiles[x][y] = null;
                        this.board.removeTile(x, y);
                     }
                  } else {
                     if(tile.hasKind(CellKind.Skeleton)) {
                        this.tileLayer.addActor(cellTile);
                     }

                     // These kinds cover 2 by 2 cells: columns x and x + 1, rows y and y - 1.
                     this.clearArea(x, y, 2, 2);
                  }

                  // These kinds get no remove animation: boats sail off above, lockers run their
                  // own finish, and fish indices from Fish12 to Fish33 are excluded as a range.
                  if(primary != CellKind.Skeleton && primary != CellKind.Boat && primary != CellKind.ColorLocker && primary != CellKind.SLocker && primary != CellKind.BigSLocker && (primary.getIndex() < CellKind.Fish12.getIndex() || primary.getIndex() > CellKind.Fish33.getIndex()) && primary != CellKind.ToxicBlockerSpecial) {
                     cellTile.playRemoveAnimation();
                  }
               } else {
                  cellTile.updateIcon(tile);
                  tile.addKind(CellKind.PyramidOn);
               }

               // The listener hears onBoardChanged only when the board reports done after this
               // change.
               if(this.board.checkDone(true) && this.listener != null) {
                  this.listener.onBoardChanged();
               }
            } else if(!tile.isBusy()) {
               cellTile.updateIcon(tile);
            }
         }
      }
   }

   /**
    * Only FindKey, RockBackplane and Soil backplanes break here, one count per call. Every path
    * returns false.
    */
   private boolean breakCellType(int x, int y) {
      Tile tile = this.board.tileAt(x, y);
      if(tile.backplaneCount <= 0) {
         return false;
      } else if(tile.backplane != BackplaneType.FindKey && tile.backplane != BackplaneType.RockBackplane && tile.backplane != BackplaneType.Soil) {
         return false;
      } else {
         EffectActor effect;
         if(tile.backplane == BackplaneType.FindKey) {
            effect = new EffectActor(this.effectTemplates.get("findkey_break"));
            effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
            this.effectLayer.addActor(effect);
            effect.start();
         } else if(tile.backplane == BackplaneType.Soil) {
            effect = new EffectActor(this.effectTemplates.get("soil_break"));
            effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
            this.effectLayer.addActor(effect);
            effect.start();
         } else {
            effect = new EffectActor(this.effectTemplates.get("celltype_break"));
            effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
            this.effectLayer.addActor(effect);
            effect.start();
         }

         // Sound is chosen after the decrement, but by backplane type, which has not changed yet.
         --tile.backplaneCount;
         if(tile.backplane == BackplaneType.RockBackplane) {
            SoundManager.getInstance().play(SoundEvent.BreakRockBackplane);
         } else {
            SoundManager.getInstance().play(SoundEvent.GetBackplane);
         }

         Actor actor = this.getTile(x, y, false);
         if(actor instanceof CellActor) {
            CellActor cellActor = (CellActor)actor;
            if(this.listener != null && tile.backplane == BackplaneType.RockBackplane) {
               this.listener.onRockBackplaneBroken(cellActor);
            }

            if(tile.backplaneCount == 0) {
               BackplaneType oldBackplane = tile.backplane;
               // The backplane is cleared before the linked scan so this tile does not count
               // itself as still holding it.
               tile.backplane = BackplaneType.None;
               List<Cell> linkedCells = tile.linkedCells;
               if(linkedCells != null) {
                  // collected only once no linked cell still has this backplane
                  boolean allCleared = true;
                  Iterator<Cell> iterator = linkedCells.iterator();

                  while(iterator.hasNext()) {
                     Cell cell = iterator.next();
                     if(this.board.tileAt(cell.x, cell.y).backplane == oldBackplane) {
                        allCleared = false;
                        break;
                     }
                  }

                  if(allCleared && this.listener != null) {
                     SoundManager.getInstance().play(SoundEvent.GetGold);
                     // The key or collectible graphic sits on the first linked cell, so that
                     // cell's actor is reported, removed and its sprite slot emptied.
                     CellActor keyActor = (CellActor)this.getTile(tile.linkedCells.get(0).x, tile.linkedCells.get(0).y, false);
                     if(oldBackplane == BackplaneType.FindKey) {
                        this.listener.onKeyCollected(keyActor.findByTag("KEY_TAG"));
                     } else {
                        this.listener.onBackplaneCollected(keyActor.findByTag("KEY_TAG"));
                     }

                     keyActor.remove();
                     this.tileSprites[tile.linkedCells.get(0).x][tile.linkedCells.get(0).y] = null;
                  }
               }

               if(this.board.checkDone(true) && this.listener != null) {
                  this.listener.onBoardChanged();
               }
            }

            cellActor.updateCellType(tile);
            // The cell-type actor stays while any backplane count or lock remains; otherwise its
            // sprite slot is emptied too.
            if(tile.backplaneCount == 0 && tile.lockStatus == Tile.LockStatus.None) {
               System.out.println("Remove Cell Type");
               cellActor.remove();
               this.tileSprites[x][y] = null;
            }
         }

         return false;
      }
   }

   /**
    * Takes one chain level off. Board completion is checked only when the last level goes, and the
    * board tile is updated after the visuals.
    */
   private void breakChain(int x, int y) {
      Tile tile = this.board.tileAt(x, y);
      if(tile.chainCount > 0) {
         EffectActor effect = new EffectActor(this.effectTemplates.get("chain_break"));
         effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
         this.effectLayer.addActor(effect);
         effect.start();
         --tile.chainCount;
         SoundManager.getInstance().play(SoundEvent.LockBreaker);
         Actor actor = this.getTile(x, y, true);
         if(actor instanceof CellTile) {
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.ChocolateBreaker);
               this.listener.onChocolateBroken(actor);
            }

            CellTile cellTile = (CellTile)actor;
            cellTile.updateChain(tile);
         }

         if(tile.chainCount == 0 && this.board.checkDone(true) && this.listener != null) {
            this.listener.onBoardChanged();
         }

         this.board.updateTile(tile);
      }
   }

   private void breakIce(int x, int y, boolean force) {
      Tile tile = this.board.tileAt(x, y);
      // Like breakCell, ice is hit once per pass unless forced; broken stays set afterwards.
      if(tile.iceCount > 0 && (force || !tile.broken)) {
         tile.broken = true;
         EffectActor effect = new EffectActor(this.effectTemplates.get("ice_break"));
         effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
         this.effectLayer.addActor(effect);
         effect.start();
         --tile.iceCount;
         this.board.updateTile(tile);
         SoundManager.getInstance().play(SoundEvent.IceBreaker);
         Actor actor = this.getTile(x, y, true);
         if(actor instanceof CellTile) {
            CellTile cellTile = (CellTile)actor;
            cellTile.updateIce(tile);
            // Power, Power2 and shielded tiles lose ice without notifying the listener.
            if(this.listener != null && !tile.hasKind(CellKind.Power) && !tile.hasKind(CellKind.Power2) && !tile.shielded) {
               this.listener.onIceBroken(cellTile);
            }

            // Bullet and Golden tiles leave the board as soon as their last ice is gone.
            if(tile.iceCount == 0 && (tile.hasKind(CellKind.Bullet) || tile.hasKind(CellKind.Golden))) {
               this.board.removeTile(x, y);
               cellTile.remove();
               this.tiles[x][y] = null;
            }

            if(tile.iceCount == 0 && this.board.checkDone(true) && this.listener != null) {
               this.listener.onBoardChanged();
            }
         }

      }
   }

   private void breakSuperChain(int x, int y) {
      Tile tile = this.board.tileAt(x, y);
      if(tile.superChainCount > 0) {
         tile.superChainCount--;
         SoundManager.getInstance().play(SoundEvent.BreakSuperChain);
         Actor actor = this.getTile(x, y, true);
         if(this.listener != null) {
            this.listener.onSuperChainBroken(actor);
         }

         // A null actor skips the visual update, but the count drop and the listener call still
         // happen.
         if(actor != null) {
            CellTile cellTile = (CellTile)actor;
            cellTile.updateSuperChain(tile);
         }

         // The last level plays the final break effect and checks completion. Earlier levels play
         // the ordinary break effect.
         if(tile.superChainCount == 0) {
            EffectActor effect = new EffectActor(this.effectTemplates.get("superchain_final_break"));
            effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
            this.effectLayer.addActor(effect);
            effect.start();
            if(this.board.checkDone(true) && this.listener != null) {
               this.listener.onBoardChanged();
            }
         } else {
            EffectActor effect = new EffectActor(this.effectTemplates.get("superchain_break"));
            effect.setPosition((x + 0.5F) * 70.0F, (this.board.height - 1 - y + 0.5F) * 70.0F);
            this.effectLayer.addActor(effect);
            effect.start();
         }

         this.board.updateTile(tile);
      }
   }

   /**
    * Clears width columns to the right of x and height rows downward from y. For example (3, 5, 2,
    * 2) clears (3,5), (3,4), (4,5) and (4,4). Every covered cell must be inside the grid.
    */
   private void clearArea(int x, int y, int width, int height) {
      for(int col = x; col < x + width; ++col) {
         for(int row = y; row > y - height; --row) {
            this.tiles[col][row] = null;
            this.board.removeTile(col, row);
         }
      }

   }

   /**
    * The scene starts in Init, with lastState set to None.
    */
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
}
