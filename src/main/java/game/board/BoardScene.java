/*
 * Draws a match-three board from a levels.Board model and runs its turn cycle as a state machine
 * stepped by act. buildBoard must run first: it builds the stacked layers, the tiles and cellViews
 * grids that mirror the model cell by cell, and the touch listener that swaps two pieces and
 * enters Match. processMatches and clearCell then break obstacles and fire specials. Effect waits
 * for tileLayer and actionLayer to empty before the model resolves and pieces fall, and CheckBoard
 * loops over cascades until PrepareWait returns to Wait or enters AutoMove. Code that moves or
 * removes a piece must update the model and tiles together.
 */
package game.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import managers.SoundManager;
import managers.SoundManager.SoundEvent;
import sprites.LionBanner;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.cyrira.jewelsancient2.JewelsApp;
import effects.BombAnimation;
import effects.ExplosionAnimation;
import effects.BoltDown;
import effects.BoltHorizontal;
import effects.BoltRight;
import effects.BoltVertical;
import effects.RowBlast;
import levels.BoardHost.Callback;
import levels.BoardHost.CellMoveListener;
import levels.Level;
import app.ui.GameConstants;
import java.lang.reflect.Array;

@SuppressWarnings("unchecked")
public class BoardScene extends Group {
   /**
    * Resting position of the board, saved from getX and getY by startPathCycle and restartBoard.
    * The sideways shake in flingTilesToward starts from it and snaps back to it, so it has to be
    * saved before any explosion runs.
    */
   private float offsetX;
   private float offsetY;
   /**
    * Cell under the last touch-down, from screenToCell. CheckBoard sets it and secondCell to (-1,
    * -1) for a cascade. processMatches and its spawn-cell choice test x == -1 to tell a chain
    * reaction from a player swap.
    */
   private Cell firstCell;
   /**
    * Neighbour the drag points at. touchDragged clamps it to one step from firstCell along the row
    * or column.
    */
   private Cell secondCell;
   /**
    * Seconds spent in Wait since the last shine. When it reaches shineInterval, addRandomShine
    * runs and the next interval is drawn from 1.5 to 2.5 seconds. The first interval is 3 seconds.
    */
   private double shineTimer;
   /**
    * Backplane views indexed [col][row], read through getTile(x, y, false). An entry is nulled
    * whenever its view is removed, so null means the cell shows no backplane picture.
    */
   private CellView[][] cellViews;
   /**
    * Piece views indexed [col][row], read through getTile(x, y, true). The grid has to agree with
    * the model, so swaps, falls, shuffles and removals update it in the same step as the board.
    */
   private TileView[][] tiles;
   /**
    * Scratch grid for animateFalls. Landing views are collected here and copied into tiles only
    * after every fall has read its starting view, so a view written to a landing cell can't be
    * picked up again as another fall's start.
    */
   private TileView[][] itemGrid;
   /**
    * buildBoard adds the layers in this order, and scene2d draws later children on top:
    * backplanes, resting pieces, effects, moving pieces, score text, then effect actors.
    */
   private Group backLayer;
   Group fruitLayer;
   Group effectLayer;
   /**
    * Holds pieces and sprites while they move. Effect, Fall, MoveFruitClimb and the refresh states
    * wait for it to be empty, so a view put here has to go back to fruitLayer or be removed when
    * its animation ends.
    */
   Group tileLayer;
   /**
    * Holds score popups and praise titles. Finish waits until it is empty before calling onFinish.
    */
   Group topEffectLayer;
   /**
    * Holds the bolt, bomb, explosion and row-blast actors. Effect waits until it is empty, so the
    * model is resolved only after these actors have reached their cells.
    */
   private Group actionLayer;
   private boolean dirty;
   /**
    * Mission help bubble on screen. showLevelMessage replaces it and playNextMatchStep removes it.
    */
   private LevelData messageBubble;
   /**
    * True while a praise title is showing. showPraise reschedules itself every 0.5 seconds while
    * it is set, so titles queue instead of overlapping.
    */
   private boolean congraPlaying;
   private boolean active;
   /**
    * Match groups of the move being resolved, from board.findMatches. triggerNeighbors and the
    * Special activation skip cells listed here, since their own match clears them.
    */
   private CellListGroup matchGroups = new CellListGroup();
   private double shineInterval = 3.0D;
   /**
    * Cells from the last board.findHints. The first two carry the wobble that onDragStart removes.
    */
   private CellList hintCells = new CellList();
   /**
    * Receives board events and hosts stage-level effects. It is set by setListener. The bolt
    * spawns, the shuffle notice in PrepareWait and the booster check in touchDown call it
    * directly, so it must be set before play.
    */
   private BoardHost.BoardListener listener = null;
   /**
    * Cascade factor in every score popup. PrepareWait resets it to 1 and CheckBoard adds one per
    * cascade. The swap's own matches score ×1 and the next wave ×2, so a plain 3-match in that
    * wave shows 50 × 2 = 100 at combo level 1.
    */
   private int scoreMultiplier = 1;
   /**
    * Set by clearSelection and cleared by prepareNextMove and resumeGame. While it is set,
    * PrepareWait hands over to AutoMove, and a swap that fails doesn't return the state to Wait.
    */
   private boolean boardFinished = false;
   private boolean skipRefresh = false;
   /**
    * Set together with boardFinished by clearSelection and cleared in PrepareWait. Once the board
    * is finished and this flag is clear, AfterFall skips coin collection and climbing items and
    * goes straight to CheckBoard.
    */
   private boolean finishing = false;
   /**
    * Number of end-of-board specials still to make. useBooster sets it, AutoMove caps it to the
    * number of cells board.pickAutoMoveCells returns, and spreadToxic spends one per special, at
    * most four per call.
    */
   private int movesLeft = 0;
   private int comboCount = 0;
   /**
    * Score factor of 1 or 2. The Power special raises it to 2 for GameConstants.comboDuration
    * seconds, and act shakes the pieces during that time.
    */
   private int comboLevel = 1;
   /**
    * Sum of the score popups since the last successful swap. It grows only while a listener is
    * set. checkPraise compares it with 700, 900 and 1100 when the cascade ends.
    */
   private int score = 0;
   /**
    * Seconds of combo left. act counts it down and drops comboLevel to 1 when it reaches zero.
    */
   private double comboTimer = 0.0D;
   private double comboFlashTimer = 0.0D;
   /**
    * Countdown to the next showPathArrows in Wait: the first arrows come after 2 seconds, then
    * every 15.
    */
   private double arrowTimer = 0.0D;
   private double minDistance = 0.0D;
   private boolean gameOver = false;
   private BoardState lastState;
   private boolean pendingSwap;
   /**
    * Set by a swap that matched. PrepareWait reads and clears it, and calls onMoveMade and turns
    * doors and spiders only after such a move.
    */
   private boolean fallen;
   /**
    * Set by startPathCycle. The next PrepareWait calls onShuffle and skips the toxic and skeleton
    * turns once.
    */
   private boolean forceRefresh;
   /**
    * Zero allows one toxic spread in the next PrepareWait. A spread, a hit on a
    * ToxicBlockerSpecial, a booster, startPathCycle and restartBoard raise it, and entering Wait
    * sets it back to 0. A hit on the blocker therefore stops the spread for that move.
    */
   private int toxicSpreadBlock;
   /**
    * Same gate for skeleton ice throws. A skeleton hit, a throw, a booster or restartBoard raises
    * it, and entering Wait resets it.
    */
   private int skeletonThrowBlock;
   /**
    * Cells for end-of-board specials, from board.pickAutoMoveCells. spreadToxic removes a random
    * entry for each special it makes.
    */
   private ArrayList<Cell> bonusCells;
   /**
    * Cells already used as flight targets by playBugFlyEffect during this resolve. The list is
    * passed to board.collectCell with each flight and cleared when Fall ends.
    */
   private CellList effectCells;
   /**
    * Four neighbour offsets, read in pairs by index: (0, +1), (-1, 0), (0, -1), (+1, 0). Rows grow
    * downward on screen, so the first pair is the cell below.
    */
   private int[] dirX;
   private int[] dirY;
   Board board;
   /**
    * Seconds in the current state. Many transitions reset it to 0. The AutoMove callback sets it
    * to -1 to add a second of waiting.
    */
   private double stateTimer;
   /**
    * Seconds in Wait since the last hint. A hint appears after 5 seconds unless a mission step is
    * showing.
    */
   private double hintTimer;
   /**
    * When true, PrepareWait clears it, sets the state to None and runs dropNewTiles instead of
    * entering Wait.
    */
   private boolean animating;
   /**
    * Sprites that dropNewTiles flies onto board cells. Each entry is cast to TextureSprite there.
    */
   private ArrayList<Actor> actors;
   /**
    * Particle templates loaded once in the constructor and keyed by name. clearCell and
    * updateToxicBlockers build the key as kind + "_dis", so each piece kind they clear needs a
    * template of that name.
    */
   Hashtable<String, ParticleEffect> effectTemplates;
   /**
    * Sprite that each bolt's LionBanner is built from.
    */
   private LionBanner boltTemplate;
   /**
    * Full-size overlay put into effectLayer, behind the mission cells, while a help bubble is
    * showing.
    */
   private TextureActor blurLayer;
   private BoardScene.BoardState state;
   /**
    * When true, dropNewTiles lands the sprites on board.dropCells in order instead of on random
    * cells.
    */
   private boolean boardLocked;
    /**
     * Each cell is 70 units square. Cell (col, row) is drawn at x = col × 70 and y = (height - 1 -
     * row) × 70, so on a board 12 rows high, row 2 sits at y = 630.
     */
    public static final float TILE_SIZE = 70.0f;
    /**
     * Duration in seconds of the fades and portal hops in animateFalls.
     */
    private static final double ANIM_DELAY = 0.0425;
    private int moveCount = 0;
	/**
	 * In AutoMove, true means specials left on the board fire before new ones are made.
	 */
	private boolean specialsPending = false;
	private int effectCount = 0;
	private int chainCount = 0;
	private double fruitTimer = 0.0;
	/**
	 * Set by onUserStop and cleared by restartBoard. While it is set, PrepareWait goes to
	 * StopUserMove instead of Wait and doesn't call onMoveMade.
	 */
	private boolean autoMode = false;

   /**
    * Loads the effect templates and the backdrop but builds no views. buildBoard must run before
    * act or any input, since it creates the layers and grids. The group size is columns × 70 by
    * height × 70, so a 9 × 9 board gives 630 × 630.
    */
   public BoardScene(Board board) {
      this.lastState = BoardScene.BoardState.None;
      this.pendingSwap = false;
      this.fallen = false;
      this.forceRefresh = false;
      this.toxicSpreadBlock = 0;
      this.skeletonThrowBlock = 0;
      this.bonusCells = new ArrayList<>();
      this.effectCells = new CellList();
      this.dirX = new int[]{0, -1, 0, 1};
      this.dirY = new int[]{1, 0, -1, 0};
      this.board = board;
      this.stateTimer = 0.0D;
      this.hintTimer = 0.0D;
      this.fallen = false;
      this.animating = false;
      this.minDistance = Double.MAX_VALUE;
      this.arrowTimer = 2.0D;
      this.actors = new ArrayList<>();
      this.boardLocked = false;
      this.effectTemplates = new Hashtable<>();
      // Each name is loaded from effects/<name>.xml, with images from the main icon effect atlas.
      // The six Type entries are the disappear effects looked up by piece kind.
      Iterator<String> names = Arrays.asList("Type1_dis", "Type2_dis", "Type3_dis", "Type4_dis", "Type5_dis", "Type6_dis", "celltype_break", "Box_break", "blocker_break", "ice_break", "superchain_break", "superchain_final_break", "findkey_break", "flipblocker_break", "bigblocker_break", "blocker_special_break", "chain_break", "soil_break").iterator();

      while(names.hasNext()) {
         String name = names.next();
         ParticleEffect template = new ParticleEffect();
         template.load(Gdx.files.internal("effects/" + name + ".xml"), GameAssets.getMainIconEffect());
         this.effectTemplates.put(name, template);
      }

      this.boltTemplate = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
      this.blurLayer = new TextureActor(GameAssets.getDialogScreen().findRegion("blur"));
      this.blurLayer.setPosition(0.0F, 0.0F);
      // The blur covers 800 × 1344 units from the group's origin.
      this.blurLayer.setSize(800.0F, 1344.0F);
      this.stateTimer = 0.0D;
      // act has no branch for Init. restartLevel and restartBoard move the board on to CheckBoard.
      this.state = BoardScene.BoardState.Init;
      this.setSize(board.columns * TILE_SIZE, board.height * TILE_SIZE);
   }

   /**
    * Resets only the first two hint cells (i <= 1), the pair a swap can involve, then drops the
    * whole hint list.
    */
   private void onDragStart() {
      // Restarting the count makes the next hint wait a full 5 seconds of Wait.
      this.hintTimer = 0.0D;

      for(int i = 0; i < this.hintCells.size() && i <= 1; ++i) {
         Actor actor = this.getTile(this.hintCells.get(i).x, this.hintCells.get(i).y, true);
         if(actor instanceof TileView) {
            // Clearing the wobble leaves the view where the action stopped, so its rotation and
            // colour are set back by hand.
            actor.clearActions();
            actor.setRotation(0.0F);
            actor.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         }
      }

      this.hintCells.clear();
   }

   /**
    * Takes one hit off an obstacle tile at (x, y). kind is the colour of the piece that struck it,
    * checked by the colour lockers. force lets a tile already hit in this wave be hit again.
    * originX and originY name the cell actually struck, used to place fish in a multi-cell piece.
    * Each kind plays its own effect, sound and listener call, and when the hits reach zero the
    * model cells are cleared.
    */
   private void breakCell(CellKind kind, int x, int y, boolean force, int originX, int originY) {
      Tile tile = this.board.tileAt(x, y);
      // The broken flag limits a tile to one hit per wave when two neighbours clear at once. A
      // clearCell hit forces past it, and a busy tile ignores it.
      if(tile.hits > 0 && (force || !tile.broken || tile.isBusy())) {
         // A colour locker lets through only the colours it lists. With blockerColors [Type2], a
         // Type1 hit returns before any state changes.
         if((tile.hasKind(CellKind.ColorLocker) || tile.hasKind(CellKind.BigSLocker)) && !tile.blockerColors.contains(kind)) {
            return;
         }

         // An SLocker breaks only for its lockKind, or for sqEmpty, the colourless hit that
         // clearCell and startCellEffects use.
         if(tile.hasKind(CellKind.SLocker) && kind != CellKind.sqEmpty && tile.lockKind != kind) {
            return;
         }

         if(!tile.isBusy()) {
            // The hit scores 30 × scoreMultiplier × comboLevel, so 60 in the first cascade after a
            // swap at combo 1. A busy tile scores nothing.
            this.showScorePopup(this.scoreMultiplier * 30 * this.comboLevel, x, y, CellKind.icon_special);
         }

         tile.broken = true;
         final Actor tileActor = this.getTile(x, y, true);
         // hits drops before the kind branches, so their hits == 0 tests see the count left after
         // this hit.
         --tile.hits;
         if(tile.hasKind(CellKind.blocker)) {
            SoundManager.getInstance().play(SoundEvent.BreakBoxWood);
            EffectActor effect = new EffectActor(this.effectTemplates.get("blocker_break"));
            effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
            this.effectLayer.addActor(effect);
            effect.start();
            // The ShakeActor goes into tileLayer, so Effect waits while it runs.
            this.tileLayer.addActor(new ShakeActor());
            if(this.listener != null) {
               this.listener.onBlockerBreak(tileActor);
            }
         } else if(tile.hasKind(CellKind.Box)) {
            SoundManager.getInstance().play(SoundEvent.BreakPottery);
            EffectActor effect = new EffectActor(this.effectTemplates.get("Box_break"));
            effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
            this.effectLayer.addActor(effect);
            effect.start();
            this.tileLayer.addActor(new ShakeActor());
            if(this.listener != null) {
               this.listener.onBoxBreak(tileActor);
            }
         } else if(tile.hasKind(CellKind.BigLocker)) {
            // Kinds that take many hits reset broken, so a second match in the same wave can still
            // hit them.
            tile.broken = false;
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.GetGold);
               CandyIcon candy = (CandyIcon)((TileView)tileActor).findChildByTag("ICON_TAG");
               this.listener.onCandyCollected(candy.getTarget());
               if(tile.hits == 0) {
                  EffectActor effect = new EffectActor(this.effectTemplates.get("bigblocker_break"));
                  effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
                  this.effectLayer.addActor(effect);
                  effect.start();
                  this.tileLayer.addActor(new ShakeActor());
               }
            }
         } else if(tile.hasKind(CellKind.ToxicBlockerSpecial)) {
            SoundManager.getInstance().play(SoundEvent.BreakRockBackplane);
            EffectActor effect = new EffectActor(this.effectTemplates.get("blocker_special_break"));
            effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
            this.effectLayer.addActor(effect);
            effect.start();
            this.tileLayer.addActor(new ShakeActor());
            // The hit raises toxicSpreadBlock, so PrepareWait makes no toxic spread after the move
            // that struck the blocker.
            ++this.toxicSpreadBlock;
            if(this.listener != null) {
               this.listener.onSpecialBreak(tileActor);
            }
         } else if(tile.hasKind(CellKind.Skeleton)) {
            tile.broken = false;
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.KillMummy);
               SkeletonEnemy skeleton = (SkeletonEnemy)((TileView)tileActor).findChildByTag("ICON_TAG");
               this.listener.onSkeletonKilled(skeleton.onHit());
               // A hit skeleton skips the next ice throw in the same way.
               ++this.skeletonThrowBlock;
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
            ((PyramidActor)((TileView)tileActor).findChildByTag("ICON_TAG")).build();
            if(this.listener != null) {
               this.listener.onBigPyramidBuilt(tileActor);
               if(tile.hits == 0) {
                  SoundManager.getInstance().play(SoundEvent.BuildPyramidFinish);
                  SoundManager.getInstance().play(SoundEvent.BuildBigPyramidFinish);
               }
            }
         } else if(tile.hasKind(CellKind.ColorLocker)) {
            tile.broken = false;
            tile.blockerColors.remove(kind);
            ColorWheel locker = (ColorWheel)((TileView)tileActor).findChildByTag("ICON_TAG");
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.GetGold);
               this.listener.onLockerOpened(locker.removeIcon(kind));
               if(tile.hits == 0) {
                  locker.flyOut();
                  this.tileLayer.addActor(new ShakeActor());
               }
            }
         } else if(tile.hasKind(CellKind.Boat)) {
            tile.broken = false;
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.BoatRockCollect);
               BoatScene boat = (BoatScene)((TileView)tileActor).findChildByTag("ICON_TAG");
               this.listener.onBoatCollected(boat.addRock(tile));
               if(tile.hits == 0) {
                  this.tileLayer.addActor(new ShakeActor(0.5F));
                  Actor splash = new AnimatedSprite(GameAssets.getMainEffectSprite().findRegions("boat_dis"), 0.1F, 1);
                  // The splash is centred on the seam between the boat's two cells, 20 units below
                  // its base.
                  splash.setPosition(tileActor.getX() + TILE_SIZE - splash.getWidth() / 2.0F, tileActor.getY() - 20.0F);
                  this.effectLayer.addActor(splash);
                  // sail off past the right edge of the board, then remove
                  float distance = this.getWidth() + 140.0F - tileActor.getX();
                  // The duration is distance × 0.2 / 70, 0.2 seconds per cell width. From x = 140
                  // on a 630-wide board, the boat travels 630 units in 1.8 seconds.
                  tileActor.addAction(Actions.sequence(Actions.moveBy(distance, 0.0F, distance * 0.2F / TILE_SIZE), Actions.run(new Runnable() {
                     @Override
                     public void run() {
                        tileActor.remove();
                     }
                  })));
                  // Moving the view into effectLayer keeps it out of tileLayer, so Effect doesn't
                  // wait for it to sail off.
                  this.effectLayer.addActor(tileActor);
                  SoundManager.getInstance().play(SoundEvent.BoatRockGoHome);
               }
            }
         } else if(tile.hasKind(CellKind.SLocker)) {
            SoundManager.getInstance().play(SoundEvent.BreakBoxWood);
            EffectActor effect = new EffectActor(this.effectTemplates.get("blocker_break"));
            effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
            this.effectLayer.addActor(effect);
            effect.start();
            this.tileLayer.addActor(new ShakeActor());
            if(this.listener != null) {
               this.listener.onSLockerBreak(tileActor);
            }
         } else if(tile.hasKind(CellKind.BigSLocker)) {
            tile.broken = false;
            tile.blockerColors.remove(kind);
            SLockerActor locker = (SLockerActor)((TileView)tileActor).findChildByTag("ICON_TAG");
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
               WaterLevel cannon = (WaterLevel)((TileView)tileActor).findChildByTag("ICON_TAG");
               // The offsets give the struck cell relative to the parent cell, with rows flipped.
               // Struck cell (5, 3) on parent (4, 4) passes (1, 1).
               this.listener.onCannonFired(cannon.addFishAt(tile, originX - x, y - originY));
               if(tile.hits == 0) {
                  this.tileLayer.addActor(new ShakeActor(0.5F));
                  // size gives the piece's width in columns as x and its height in rows as y.
                  Cell area = tile.size();

                  for(int row = 0; row < area.y; ++row) {
                     for(int col = 0; col < area.x; ++col) {
                        Actor splash = new AnimatedSprite(GameAssets.getMainEffectSprite().findRegions("boat_dis"), 0.1F, 1);
                        // One splash per covered cell, each on the seam with its right-hand
                        // neighbour.
                        splash.setPosition(tileActor.getX() + col * TILE_SIZE + TILE_SIZE - splash.getWidth() / 2.0F, row * TILE_SIZE + tileActor.getY() - 20.0F);
                        this.effectLayer.addActor(splash);
                     }
                  }

                  float distance = this.getWidth() + 140.0F - tileActor.getX();
                  tileActor.addAction(Actions.sequence(Actions.moveBy(distance, 0.0F, distance * 0.2F / TILE_SIZE), Actions.run(new Runnable() {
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

         // At zero hits the model cells are emptied. The view plays the remove animation unless
         // its kind sent it away above.
         if(tileActor instanceof TileView) {
            TileView tileView = (TileView)tileActor;
            if(tile.hits == 0) {
               // A finished pyramid stays as a tile and gains PyramidOn instead of being removed.
               if(!tile.hasKind(CellKind.Pyramid) && !tile.hasKind(CellKind.BigPyramid)) {
                  CellKind primary = tile.getKind();
                  if(!tile.hasKind(CellKind.BigLocker) && !tile.hasKind(CellKind.Skeleton) && !tile.hasKind(CellKind.ColorLocker) && !tile.hasKind(CellKind.BigSLocker)) {
                     if(tile.hasKind(CellKind.Boat)) {
                        // A boat spans two columns of its row.
                        this.clearArea(x, y, 2, 1);
                     } else if(tile.isMultiCell()) {
                        Cell area = tile.size();
                        this.clearArea(x, y, area.x, area.y);
                     } else {
                        // A single-cell obstacle empties only its own model cell and tiles entry.
                        this.tiles[x][y] = null;
                        this.board.removeTile(x, y);
                     }
                  } else {
                     if(tile.hasKind(CellKind.Skeleton)) {
                        // The skeleton's view goes into tileLayer, so Effect waits while it stays
                        // there.
                        this.tileLayer.addActor(tileView);
                     }

                     // These kinds cover 2 × 2 cells, so clearArea(x, y, 2, 2) empties (x, y), (x,
                     // y - 1), (x + 1, y) and (x + 1, y - 1).
                     this.clearArea(x, y, 2, 2);
                  }

                  // Kinds whose views left by their own animation above skip the remove animation.
                  // Fish are matched by index, Fish12 to Fish33 inclusive.
                  if(primary != CellKind.Skeleton && primary != CellKind.Boat && primary != CellKind.ColorLocker && primary != CellKind.SLocker && primary != CellKind.BigSLocker && (primary.getIndex() < CellKind.Fish12.getIndex() || primary.getIndex() > CellKind.Fish33.getIndex()) && primary != CellKind.ToxicBlockerSpecial) {
                     tileView.playRemoveAnimation();
                  }
               } else {
                  tileView.updateIcon(tile);
                  tile.addKind(CellKind.PyramidOn);
               }

               // onBoardChanged is sent only when refreshGoals(true) returns true and a listener
               // is set.
               if(this.board.refreshGoals(true) && this.listener != null) {
                  this.listener.onBoardChanged();
               }
            } else if(!tile.isBusy()) {
               tileView.updateIcon(tile);
            }
         }
      }
   }

   /**
    * Peels one layer off a FindKey, RockBackplane or Soil backplane. When the last layer goes, the
    * backplane becomes None. Once no linked cell still has the old type, the key or backplane
    * picture at the group's first cell is collected and removed. The backplane view goes when
    * neither a layer nor a lock status is left.
    */
   private boolean breakCellType(int x, int y) {
      Tile tile = this.board.tileAt(x, y);
      // A tile with no layers left, and any other backplane type, is left alone.
      if(tile.backplaneCount <= 0) {
         return false;
      } else if(tile.backplane != BackplaneType.FindKey && tile.backplane != BackplaneType.RockBackplane && tile.backplane != BackplaneType.Soil) {
         return false;
      } else {
         EffectActor effect;
         if(tile.backplane == BackplaneType.FindKey) {
            effect = new EffectActor(this.effectTemplates.get("findkey_break"));
            effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
            this.effectLayer.addActor(effect);
            effect.start();
         } else if(tile.backplane == BackplaneType.Soil) {
            effect = new EffectActor(this.effectTemplates.get("soil_break"));
            effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
            this.effectLayer.addActor(effect);
            effect.start();
         } else {
            effect = new EffectActor(this.effectTemplates.get("celltype_break"));
            effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
            this.effectLayer.addActor(effect);
            effect.start();
         }

         --tile.backplaneCount;
         if(tile.backplane == BackplaneType.RockBackplane) {
            SoundManager.getInstance().play(SoundEvent.BreakRockBackplane);
         } else {
            SoundManager.getInstance().play(SoundEvent.GetBackplane);
         }

         // The backplane picture is the cellViews entry, not the piece view.
         Actor actor = this.getTile(x, y, false);
         if(actor instanceof CellView) {
            CellView cellActor = (CellView)actor;
            if(this.listener != null && tile.backplane == BackplaneType.RockBackplane) {
               this.listener.onRockBackplaneBroken(cellActor);
            }

            if(tile.backplaneCount == 0) {
               // The old type is saved and cleared first, so this tile no longer counts as holding
               // it when the linked cells are checked.
               BackplaneType oldBackplane = tile.backplane;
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
                     // The picture to collect lives at the group's first linked cell.
                     CellView keyActor = (CellView)this.getTile(tile.linkedCells.get(0).x, tile.linkedCells.get(0).y, false);
                     // A group without a picture (soil) may have lost that cell's actor already.
                     if(keyActor == null) keyActor = cellActor;
                     if(oldBackplane == BackplaneType.FindKey) {
                        this.listener.onKeyCollected(keyActor.findByTag("KEY_TAG"));
                     } else {
                        this.listener.onBackplaneCollected(keyActor.findByTag("KEY_TAG"));
                     }

                     keyActor.remove();
                     this.cellViews[tile.linkedCells.get(0).x][tile.linkedCells.get(0).y] = null;
                  }
               }

               if(this.board.refreshGoals(true) && this.listener != null) {
                  this.listener.onBoardChanged();
               }
            }

            cellActor.updateCellType(tile);
            // A view stays while the cell has a lock status, even with no layers left.
            if(tile.backplaneCount == 0 && tile.lockStatus == Tile.LockStatus.None) {
               System.out.println("Remove Cell Type");
               cellActor.remove();
               this.cellViews[x][y] = null;
            }
         }

         return false;
      }
   }

   /**
    * Removes one chain layer, redraws the piece's chain and writes the tile back with
    * board.updateTile. The goals are checked once the chain is gone.
    */
   private void breakChain(int x, int y) {
      Tile tile = this.board.tileAt(x, y);
      if(tile.chain > 0) {
         EffectActor effect = new EffectActor(this.effectTemplates.get("chain_break"));
         effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
         this.effectLayer.addActor(effect);
         effect.start();
         --tile.chain;
         SoundManager.getInstance().play(SoundEvent.LockBreaker);
         Actor actor = this.getTile(x, y, true);
         if(actor instanceof TileView) {
            if(this.listener != null) {
               SoundManager.getInstance().play(SoundEvent.ChocolateBreaker);
               this.listener.onChocolateBroken(actor);
            }

            ((TileView)actor).updateChain(tile);
         }

         if(tile.chain == 0 && this.board.refreshGoals(true) && this.listener != null) {
            this.listener.onBoardChanged();
         }

         this.board.updateTile(tile);
      }
   }

   /**
    * Removes one ice layer. force lets a clearCell hit reach ice already hit in this wave.
    * triggerNeighbors passes false, so two matches beside one iced cell take off only one layer.
    */
   private void breakIce(int x, int y, boolean force) {
      Tile tile = this.board.tileAt(x, y);
      if(tile.ice > 0 && (force || !tile.broken)) {
         tile.broken = true;
         EffectActor effect = new EffectActor(this.effectTemplates.get("ice_break"));
         effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
         this.effectLayer.addActor(effect);
         effect.start();
         --tile.ice;
         this.board.updateTile(tile);
         SoundManager.getInstance().play(SoundEvent.IceBreaker);
         Actor actor = this.getTile(x, y, true);
         if(actor instanceof TileView) {
            TileView tileView = (TileView)actor;
            tileView.updateIce(tile);
            // Power, Power2 and shielded pieces lose ice without an onIceBroken event.
            if(this.listener != null && !tile.hasKind(CellKind.Power) && !tile.hasKind(CellKind.Power2) && !tile.shielded) {
               this.listener.onIceBroken(tileView);
            }

            // Bullet and Golden pieces leave as soon as their ice is gone, model, view and grid
            // entry together.
            if(tile.ice == 0 && (tile.hasKind(CellKind.Bullet) || tile.hasKind(CellKind.Golden))) {
               this.board.removeTile(x, y);
               tileView.remove();
               this.tiles[x][y] = null;
            }

            if(tile.ice == 0 && this.board.refreshGoals(true) && this.listener != null) {
               this.listener.onBoardChanged();
            }
         }

      }
   }

   /**
    * Removes one super-chain layer. The last layer gets a larger effect and a goal check. The
    * sprites sent by linkSuperChain call it as they arrive, one layer each.
    */
   private void breakSuperChain(int x, int y) {
      Tile tile = this.board.tileAt(x, y);
      if(tile.superChain > 0) {
         tile.superChain--;
         SoundManager.getInstance().play(SoundEvent.BreakSuperChain);
         Actor actor = this.getTile(x, y, true);
         if(this.listener != null) {
            this.listener.onSuperChainBroken(actor);
         }

         if(actor != null) {
            ((TileView)actor).updateSuperChain(tile);
         }

         if(tile.superChain == 0) {
            EffectActor effect = new EffectActor(this.effectTemplates.get("superchain_final_break"));
            effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
            this.effectLayer.addActor(effect);
            effect.start();
            if(this.board.refreshGoals(true) && this.listener != null) {
               this.listener.onBoardChanged();
            }
         } else {
            EffectActor effect = new EffectActor(this.effectTemplates.get("superchain_break"));
            effect.setPosition((x + 0.5F) * TILE_SIZE, (this.board.height - 1 - y + 0.5F) * TILE_SIZE);
            this.effectLayer.addActor(effect);
            effect.start();
         }

         this.board.updateTile(tile);
      }
   }

   /**
    * Empties a block of width columns from x rightward and height rows from y upward on screen,
    * that is row y down to row y - height + 1, in the model and the tiles grid. Views are not
    * touched here.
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
    * A board-local point in stage coordinates, where the listener's addEffect layer draws.
    */
   private Vector2 toStagePos(Vector2 pos) {
      return this.localToStageCoordinates(pos);
   }

    /**
     * Passes a clear at (x, y) on to its four neighbours. Ice loses a layer, torches light,
     * lockers, doors and spiders react, and other obstacles get a breakCell hit in the colour of
     * the cleared piece. clearCell calls this before board.removeTile, so board.tileAt(x, y) still
     * holds that piece's kind.
     */
    private void triggerNeighbors(int x, int y) {
        for (int d = 0; d < 4; d++) {
            int nx = x + dirX[d], ny = y + dirY[d];
            if (board.inBounds(nx, ny)) {
                Tile tile = board.tileAt(nx, ny);
                // Playable neighbours without an item are hit, and so are blockers and Child cells
                // whatever they hold.
                if (board.isPlayable(nx, ny) && (!tile.hasItem || tile.isBlocker() || tile.hasKind(Tile.CellKind.Child))) {
                    if (tile.ice > 0) {
                        // Ice on a cell of the current match is left to that cell's own clear,
                        // which forces a layer off.
                        if (!matchGroups.contains(new Cell(nx, ny))) {
                            breakIce(nx, ny, false);
                        }
                    } else if (tile.hasKind(Tile.CellKind.Torch)) {
                        igniteTorch(nx, ny);
                    } else if (tile.hasKind(Tile.CellKind.Child)) {
                        Cell c = tile.parentCell;
                        // A Child cell passes the hit to its parent, with itself as the struck
                        // origin.
                        breakCell(board.tileAt(x, y).getKind(), c.x, c.y, false, nx, ny);
                    } else if (tile.hasKind(Tile.CellKind.LockerU)) {
                        openLocker(nx, ny);
                    } else if (tile.hasKind(Tile.CellKind.FlipOn)) {
                        breakFlipBlocker(nx, ny);
                    } else if (tile.hasKind(Tile.CellKind.Spider)) {
                        killSpider(nx, ny);
                    } else {
                        breakCell(board.tileAt(x, y).getKind(), nx, ny, false, nx, ny);
                    }
                }
            }
        }
    }

    // Shows a praise level depending on the reached score.
    private void checkPraise() {
        // The highest threshold is tested first, so a score of 950 gives showPraise(1) and 650
        // gives no praise.
        if (score >= 1100.0f) {
            showPraise(2);
        } else if (score >= 900.0f) {
            showPraise(1);
        } else if (score >= 700.0f) {
            showPraise(0);
        }
    }

    /**
     * Turns the model's fall paths into view animations. The first pass empties itemGrid on every
     * path cell. The second builds one action sequence per falling tile, taking the view from its
     * start cell or making one for a spawned tile, and records it at its landing cell in itemGrid.
     * The third copies those landing views into tiles. tile.path lists the cells a piece passes,
     * from start to landing.
     */
    private void animateFalls() {
        for (int i = 0; i < board.fallPaths.size(); i++) {
            ArrayList<Cell> group = board.fallPaths.get(i);
            int cellsCount = group.size();
            for (int j = 0; j < cellsCount; j++) {
                itemGrid[group.get(j).x][group.get(j).y] = null;
            }
        }

        int pathCount = board.fallPaths.size();
        ParallelAction fadeMove = null;
        for (int i = 0; i < pathCount; i++) {
            ArrayList<Cell> group = board.fallPaths.get(i);
            for (int j = group.size() - 1; j >= 0; j--) {
                int x = group.get(j).x, y = group.get(j).y;
                Tile tile = board.tileAt(x, y);
                if (tile.falling) {
                    Cell firstCell = tile.path.get(0);
                    Actor actor = null;
                    // A spawned piece has no view yet, so one is built at its first path cell. An
                    // existing view is taken out of its start cell's tiles entry.
                    if (tile.spawned) {
                        actor = createTile(x, y, firstCell.x * TILE_SIZE, (board.height - 1 - firstCell.y) * TILE_SIZE, false);
                    } else {
                        actor = getTile(firstCell.x, firstCell.y, true);
                        tiles[firstCell.x][firstCell.y] = null;
                    }

                    if (actor instanceof TileView) {
                        tileLayer.addActor(actor);
                        // Actions.sequence returns a SequenceAction, a subclass of ParallelAction,
                        // so seq runs its steps one after another.
                        ParallelAction seq = Actions.sequence();
                        if (tile.spawned) {
                            // A spawned piece starts invisible, waits its spawnDelay, then fades
                            // in during its first step.
                            seq.addAction(Actions.alpha(0.0f));
                            seq.addAction(Actions.delay(tile.spawnDelay));
                            fadeMove = Actions.parallel(Actions.alpha(1.0f, (float) ANIM_DELAY));
                        } else if (tile.path.get(0).portal != null && tile.path.get(0).portal.leaving) {
                            float ox = tile.path.get(0).portal.offsetX;
                            float oy = tile.path.get(0).portal.offsetY;
                            fadeMove = Actions.parallel(Actions.sequence(Actions.alpha(0.0f, (float)ANIM_DELAY)), Actions.moveTo((tile.path.get(0).x + ox) * TILE_SIZE, (board.height - 1 - (tile.path.get(0).y + oy)) * TILE_SIZE, (float)ANIM_DELAY));
                            seq.addAction(fadeMove);
                        }
                        for (int k = 1; k < tile.path.size(); k++) {
                            // When the path enters a portal, the piece jumps to the offset spot,
                            // then fades in while sliding onto the cell.
                            if (tile.path.get(k).portal != null && tile.path.get(k).portal.entering) {
                                float ox = tile.path.get(k).portal.offsetX;
                                float oy = tile.path.get(k).portal.offsetY;
                                seq.addAction(Actions.moveTo((tile.path.get(k).x + ox) * TILE_SIZE, (board.height - 1 - (tile.path.get(k).y + oy)) * TILE_SIZE));
                                fadeMove = Actions.parallel(Actions.alpha(1.0f, (float)ANIM_DELAY), Actions.moveTo(tile.path.get(k).x * TILE_SIZE, (board.height - 1 - tile.path.get(k).y) * TILE_SIZE, (float)ANIM_DELAY));
                                seq.addAction(fadeMove);
                                continue;
                            }
                            // Step times are 0.085 seconds per row straight down, 0.085 for a
                            // diagonal step and 0.085 per column sideways. A drop of three rows
                            // takes 0.255 seconds.
                            float time = 0;
                            if (tile.path.get(k).x == tile.path.get(k - 1).x) {
                                time = 0.085f * Math.abs(tile.path.get(k).y - tile.path.get(k - 1).y);
                            } else if (tile.path.get(k).y != tile.path.get(k - 1).y) {
                                time = 0.085f;
                            } else {
                                time = 0.085f * Math.abs(tile.path.get(k).x - tile.path.get(k - 1).x);
                            }
                            // A spawned tile's first step is appended to fadeMove, which was built
                            // before this loop, and only then does fadeMove join seq. A spawned tile
                            // always sets fadeMove first, so the shared variable never carries over
                            // another tile's sequence here.
                            if (k == 1 && tile.spawned) {
                                fadeMove.addAction(Actions.moveTo(tile.path.get(k).x * TILE_SIZE, (board.height - 1 - tile.path.get(k).y) * TILE_SIZE, time));
                                seq.addAction(fadeMove);
                            } else {
                                seq.addAction(Actions.moveTo(tile.path.get(k).x * TILE_SIZE, (board.height - 1 - tile.path.get(k).y) * TILE_SIZE, time));
                                // A leaving portal before the last step fades the piece out toward
                                // the portal offset.
                                if (tile.path.get(k).portal != null && tile.path.get(k).portal.leaving && k < tile.path.size() - 1) {
                                    float ox = tile.path.get(k).portal.offsetX;
                                    float oy = tile.path.get(k).portal.offsetY;
                                    fadeMove = Actions.parallel(Actions.sequence(Actions.alpha(0.0f, (float)ANIM_DELAY)), Actions.moveTo((tile.path.get(k).x + ox) * TILE_SIZE, (board.height - 1 - (tile.path.get(k).y + oy)) * TILE_SIZE, (float)ANIM_DELAY));
                                    seq.addAction(fadeMove);
                                }
                            }
                        }
                        // Landing bounce: squash depends on whether the last step was vertical
                        if (tile.path.get(tile.path.size() - 1).x == tile.path.get(tile.path.size() - 2).x) {
                            // A vertical landing squashes wide (1.3 × 0.75) and then settles,
                            // while a sideways one squashes tall. Both hop up 3 units and back.
                            // The last two path cells are read, so a falling path needs at least
                            // two cells.
                            seq.addAction(Actions.parallel(Actions.sequence(Actions.moveBy(0, 3, 0.03f, Interpolation.sineOut), Actions.moveBy(0, -3, 0.03f, Interpolation.sineIn)), Actions.sequence(Actions.scaleTo(1.3f, 0.75f, 0.1f), Actions.scaleTo(0.9f, 1.1f, 0.05f), Actions.scaleTo(1.0f, 1.0f, 0.05f))));
                        } else {
                            seq.addAction(Actions.parallel(Actions.sequence(Actions.moveBy(0, 3, 0.03f, Interpolation.sineOut), Actions.moveBy(0, -3, 0.03f, Interpolation.sineIn)), Actions.sequence(Actions.scaleTo(0.75f, 1.3f, 0.08f), Actions.scaleTo(1.1f, 0.9f, 0.05f), Actions.scaleTo(1.0f, 1.0f, 0.05f))));
                        }
                        // The view is recorded at its landing cell in itemGrid, not tiles, so
                        // later falls still find their own start views.
                        itemGrid[tile.path.get(tile.path.size() - 1).x][tile.path.get(tile.path.size() - 1).y] = (TileView) actor;

                        Actor fallingActor = actor;
                        seq.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // On landing the view goes back to fruitLayer, so tileLayer
                                // empties and Fall can move on.
                                fruitLayer.addActor(fallingActor);
                            }
                        }));
                        actor.addAction(seq);
                    }
                    // These per-fall fields are reset so they don't carry into the next resolve.
                    tile.spawned = false;
                    tile.spawnDelay = 0;
                    tile.path.clear();
                }
                tile.fallTarget = null;
            }
        }

        for (int i = 0; i < pathCount; i++) {
            ArrayList<Cell> group = board.fallPaths.get(i);
            int size = group.size();
            for (int cIdx = 0; cIdx < size; cIdx++) {
                int x = group.get(cIdx).x;
                int y = group.get(cIdx).y;
                if (itemGrid[x][y] != null) {
                    // Only cells that got a landing view are overwritten. Other entries keep the
                    // view already there.
                    tiles[x][y] = itemGrid[x][y];
                }
            }
        }
    }

    /**
     * Clears each tile flagged pendingClear in the visible square, letting its special fire, and
     * reports whether any was found. Fall uses the result to go back to Effect instead of on to
     * AfterFall.
     */
    private boolean activatePending() {
        boolean changed = false;
        for (int x = board.startX; x < board.startX + board.size; x++) {
            for (int y = board.startY; y < board.startY + board.size; y++) {
                Tile tile = board.tileAt(x, y);
                if (tile.pendingClear) {
                    tile.pendingClear = false;
                    clearCell(x, y, false, true, 0, true, true);
                    changed = true;
                }
            }
        }
        return changed;
    }

    // Re-inserts the actor into the fruit layer next to a fruit of the same column to keep the draw order.
    private void attachToNeighbor(Actor actor, Cell cell) {
        // fruitLayer draws its children in order, and buildBoard sorts them from the bottom row
        // up. The actor goes just after the nearest fruit view below it in its column, else just
        // before the nearest one above, else first of all.
        boolean found = false;
        for (int y = cell.y + 1; y < board.startY + board.size; y++) {
            if (board.tileAt(cell.x, y).hasFruit()) {
                Actor neighbor = getTile(cell.x, y, true);
                if (neighbor != null && neighbor.getParent().equals(fruitLayer)) {
                    fruitLayer.addActorAfter(neighbor, actor);
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            for (int y = cell.y - 1; y >= board.startY; y--) {
                if (board.tileAt(cell.x, y).hasFruit()) {
                    Actor neighbor = getTile(cell.x, y, true);
                    if (neighbor != null && neighbor.getParent().equals(fruitLayer)) {
                        fruitLayer.addActorBefore(neighbor, actor);
                        found = true;
                        break;
                    }
                }
            }
        }

        if (!found) {
            fruitLayer.addActorAt(0, actor);
        }
    }

    /**
     * Picks the top-left cell of a 2 × 2 block holding the swapped pair. spawnBoltRight and
     * spawnBoltDown also use the column or row after it, so a pick on the last column or row of
     * the visible square steps back by one. Swap (8, 3)–(8, 4) on a 9-wide square from column 0
     * gives (7, 3).
     */
    private Cell findSpawnCell() {
        int x, y;
        x = firstCell.x < secondCell.x ? firstCell.x : secondCell.x;
        if (x == board.startX + board.size - 1) {
            x -= 1;
        }
        y = firstCell.y < secondCell.y ? firstCell.y : secondCell.y;
        if (y == board.startY + board.size - 1) {
            y -= 1;
        }
        return new Cell(x, y);
    }

    /**
     * Runs only while toxicSpreadBlock is 0, and setting it to 1 after a spread blocks further spreads
     * until it is reset. Returns true only when a spread left no moves and the state was switched
     * to RefreshBoard. A spread that leaves moves still returns false.
     */
    private boolean updateToxicBlockers() {
        boolean changed = false;
        if (toxicSpreadBlock == 0 && board.level.toxicCount > 0) {
            Cell cell = null;
            Cell blockerCell = null;
            boolean stopScan = false;
            for (int y = board.startY; y < board.startY + board.size; y++) {
                if (stopScan) {
                    break;
                }
                for (int x = board.startX; x < board.startX + board.size; x++) {
                    if (stopScan) {
                        break;
                    }
                    if (board.tileAt(x, y).hasKind(Tile.CellKind.ToxicBlockerSpecial)) {
                        for (int d = 0; d < 4; d++) {
                            int nx = x + dirX[d];
                            int ny = y + dirY[d];
                            if (board.inBounds(nx, ny)) {
                                Tile tile = board.tileAt(nx, ny);
                                // A target is a plain matchable piece with one layer that isn't a
                                // colour bomb or frozen, or any tile the model calls spreadable.
                                if ((Tile.isMatchable(tile.getKind()) && !tile.hasKind(Tile.CellKind.icon_special) && tile.layers == 1 && !tile.frozen) || tile.isSpreadable()) {
                                    blockerCell = new Cell(x, y);
                                    // When random returns 1 the whole scan stops at this blocker.
                                    // Otherwise later blockers overwrite blockerCell, so the last
                                    // qualifying one in row-major order wins. The break only
                                    // leaves the direction loop.
                                    if (MathUtils.random(1, 3) == 1) {
                                        stopScan = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (blockerCell != null) {
                // This uses the same neighbour test as the scan on an unchanged board, so cell is
                // found whenever blockerCell is. The last qualifying direction wins unless random returns 1
                // first.
                for (int d = 0; d < 4; d++) {
                    int nx = blockerCell.x + dirX[d];
                    int ny = blockerCell.y + dirY[d];
                    if (board.inBounds(nx, ny)) {
                        Tile tile = board.tileAt(nx, ny);
                        if ((Tile.isMatchable(tile.getKind()) && !tile.hasKind(Tile.CellKind.icon_special) && tile.layers == 1 && !tile.frozen) || tile.isSpreadable()) {
                            cell = new Cell(nx, ny);
                            if (MathUtils.random(1, 3) == 1) {
                                break;
                            }
                        }
                    }
                }
                if (cell != null) {
                    Tile tile = board.tileAt(cell.x, cell.y);
                    Actor actor = getTile(cell.x, cell.y, true);

                    if (actor != null) {
                        Tile.CellKind oldKind = tile.getKind();
                        // The model changes right away below. The view wobbles three times over
                        // 0.78 seconds, plays the old kind's disappear effect, waits 0.15 seconds
                        // and then shows the toxic look. oldKind is read before setKind, so the
                        // effect key still names the piece that was there.
                        Cell cellCopy = cell;
                        ((TileView) actor).findChildByTag("ICON_TAG").addAction(Actions.sequence(Actions.repeat(3, Actions.sequence(Actions.scaleTo(1.3f, 0.7f, 0.13f), Actions.scaleTo(0.7f, 1.3f, 0.13f))),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            EffectActor effect;
                                            effect = new EffectActor(effectTemplates.get(oldKind + "_dis"));
                                            effect.setPosition((cellCopy.x + 0.5f) * TILE_SIZE, (board.height - 1 - cellCopy.y + 0.5f) * TILE_SIZE);
                                            effectLayer.addActor(effect);
                                            effect.start();
                                        }
                                    }), Actions.delay(0.15f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((TileView) actor).clearIcon();
                                            SoundManager.getInstance().play(SoundManager.SoundEvent.ToxicStretch);
                                            ((TileView) actor).applyToxic(tile);
                                        }
                                    })));
                    }

                    // A coin on the target is collected before the piece is replaced.
                    if (tile.hasCoin && listener != null) {
                        SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                        listener.onGoldCollected(getTile(cell.x, cell.y, true));
                        tile.hasCoin = false;
                        if (board.mission.collectCoin > 0 && board.refreshGoals(true)) {
                            if (listener != null) {
                                listener.onBoardChanged();
                            }
                        }
                    }
                    tile.setKind(Tile.CellKind.ToxicBlockerSpecial);
                    board.update();
                    // With no view at the target, a new one is built from the updated model.
                    if (actor == null) {
                        TileView tileView = createTile(cell.x, cell.y, cell.x * TILE_SIZE, (board.height - 1 - cell.y) * TILE_SIZE,
                                false);
                        tiles[cell.x][cell.y] = tileView;
                        fruitLayer.addActor(tileView);
                    }
                    if (listener != null) {
                        listener.onBoardChanged();
                    }
                    changed = true;
                    // Raising the gate allows one spread per turn.
                    toxicSpreadBlock = 1;
                }
            }
        }
        if (changed && board.findMoves().isEmpty()) {
            state = BoardState.RefreshBoard;
            return true;
        }
        return false;
    }

    /**
     * Same gating as the toxic spread, but with skeletonThrowBlock. The chosen fruit gets frozen and
     * ice 1 on the model at once, before the throw animation ends. The return value follows
     * the same rule as updateToxicBlockers.
     */
    private boolean updateSkeletons() {
        boolean changed = false;
        if (skeletonThrowBlock == 0 && board.level.skeletonCount > 0) {
            Cell cell = null;
            Cell skeletonCell = null;
            boolean stopScan = false;
            for (int y = board.startY; y < board.startY + board.size; y++) {
                if (stopScan) {
                    break;
                }
                for (int x = board.startX; x < board.startX + board.size; x++) {
                    if (stopScan) {
                        break;
                    }
                    if (board.tileAt(x, y).hasKind(Tile.CellKind.Skeleton)) {
                        // Only the ring of cells around the skeleton is a target
                        for (int dx = -1; dx <= 2 && !stopScan; dx++) {
                            for (int dy = -2; dy <= 1; dy++) {
                                // dx runs from -1 to 2 and dy from -2 to 1, a 4 × 4 square around
                                // the 2 × 2 skeleton, which covers (x, y) to (x + 1, y - 1). The
                                // continue drops the four inner cells and leaves twelve border
                                // cells.
                                if (dx != -1 && dx != 2 && dy != -2 && dy != 1) {
                                    continue;
                                }
                                int nx = x + dx;
                                int ny = y + dy;
                                if (board.inBounds(nx, ny)) {
                                    Tile tile = board.tileAt(nx, ny);
                                    if (Tile.isMatchable(tile.getKind()) && !tile.frozen) {
                                        cell = new Cell(nx, ny);
                                        skeletonCell = new Cell(x, y);
                                        // Each candidate has a 1 in 9 chance of ending the search.
                                        if (MathUtils.random(1, 9) == 1) {
                                            stopScan = true;
                                        }
                                        // This break leaves the dy loop. Later ring cells and later
                                        // skeletons can still overwrite cell and skeletonCell unless the
                                        // roll returned 1, which ends the whole search.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (cell != null) {
                Tile tile = board.tileAt(cell.x, cell.y);
                tile.frozen = true;
                tile.ice = 1;
                Actor actor = getTile(skeletonCell.x, skeletonCell.y, true);
                if (actor != null) {
                    ((SkeletonEnemy) ((TileView) actor).findChildByTag("ICON_TAG")).playThrow();
                    SoundManager.getInstance().play(SoundManager.SoundEvent.SkeletonThrowIce);
                    TextureSprite magicPoint = new TextureSprite(GameAssets.getMainIconEffect().findRegion("magic_point"));
                    magicPoint.setOrigin(Align.center);
                    // skeletonCell.x * TILE_SIZE + TILE_SIZE puts the sprite's centre on the boundary
                    // between columns x and x + 1. Vertically it sits 20 units past the far edge
                    // of the skeleton's row.
                    magicPoint.setPosition(skeletonCell.x * TILE_SIZE + TILE_SIZE - magicPoint.getWidth() / 2, (board.height - 1 - skeletonCell.y) * TILE_SIZE + TILE_SIZE + 20 - magicPoint.getHeight() / 2);
                    float targetX = (cell.x + 0.5f) * TILE_SIZE - magicPoint.getWidth() / 2;
                    float targetY = (board.height - 1 - cell.y + 0.5f) * TILE_SIZE - magicPoint.getHeight() / 2;
                    Cell targetCopy = cell;
                    // For 0.5 seconds the point pulses five times. After the first 0.2 seconds it
                    // flies to the target in 0.3 seconds. It then fades to 0.3 alpha in 0.15
                    // seconds, and the target shows its frozen look.
                    magicPoint.addAction(Actions.sequence(Actions.parallel(Actions.repeat(5, Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 0.05f), Actions.scaleTo(1.0f, 1.0f, 0.05f))),
                            Actions.sequence(Actions.delay(0.2f), Actions.moveTo(targetX, targetY, 0.3f))), Actions.alpha(0.3f, 0.15f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    magicPoint.remove();
                                    Actor targetActor = getTile(targetCopy.x, targetCopy.y, true);
                                    if (targetActor != null) {
                                        // The view is re-inserted rather than appended, so the
                                        // frozen piece keeps its place in the draw order.
                                        fruitLayer.removeActor(targetActor);
                                        attachToNeighbor(targetActor, targetCopy);
                                        ((TileView) targetActor).clearIcon();
                                        ((TileView) targetActor).applyFrozen(tile);
                                    }
                                }
                            })));

                    tileLayer.addActor(magicPoint);
                    SoundManager.getInstance().play(SoundManager.SoundEvent.SkeletonThrowVoice);
                    SoundManager.getInstance().play(SoundManager.SoundEvent.SkeletonThrowIce);
                }
                board.update();
                changed = true;
                skeletonThrowBlock = 1;
            }
        }
        if (changed && board.findMoves().isEmpty()) {
            state = BoardState.RefreshBoard;
            return true;
        }
        return false;
    }
    /**
     * Draws the floor squares under every path cell. They are added straight to this group before
     * buildBoard adds the layers, so they draw beneath all of them.
     */
    private void addCellSprites() {
        int pathCount = board.fallPaths.size();
        for (int i = 0; i < pathCount; i++) {
            ArrayList<Cell> path = board.fallPaths.get(i);
            int pathSize = path.size();

            for (int j = 0; j < pathSize; j++) {
                int col = path.get(j).x;
                int row = path.get(j).y;
                float x = col * TILE_SIZE + 0f;
                float y = 0f + (board.height - 1 - row) * TILE_SIZE;
                if (isValidCell(col, row)) {
                    Actor cellActor;
                    // Squares alternate by parity: an even col + row gives cell_white and an odd
                    // one cell_black. Holes use cell_hole.
                    if (col % 2 == 0 && row % 2 == 0 || col % 2 == 1 && row % 2 == 1) {
                        if (board.tileAt(col, row).isHole()) {
                            cellActor = new TextureActor(GameAssets.getPlayScreen().findRegion("cell_hole"));
                        } else {
                            cellActor = new TextureActor(GameAssets.getPlayScreen().findRegion("cell_white"));
                        }
                    } else {
                        if (board.tileAt(col, row).isHole()) {
                            cellActor = new TextureActor(GameAssets.getPlayScreen().findRegion("cell_hole"));
                        } else {
                            cellActor = new TextureActor(GameAssets.getPlayScreen().findRegion("cell_black"));
                        }
                    }

                    cellActor.setPosition(x, y);
                    cellActor.setSize(TILE_SIZE, TILE_SIZE);
                    // A hole entered from a different row along its path is turned 90 degrees
                    // about its centre.
                    if (board.tileAt(col, row).isHole() && j > 0) {
                        if (path.get(j - 1).y != row) {
                            // rotate around the centre
                            cellActor.setOrigin(Align.center);
                            cellActor.setRotation(90);
                        }
                    }
                    addActor(cellActor);
                }
            }
        }
    }

    /**
     * Finishes a cell that markStretch or a bolt gave the Stretch backplane. The dirty flag is
     * cleared so the cell counts once, the backplane view is created, and the listener and the
     * goals are told.
     */
    private void handleStretchCell(int col, int row) {
        Tile tile = board.tileAt(col, row);
        if (!((tile.backplane == Tile.BackplaneType.Stretch) && tile.dirty)) return;
        tile.dirty = false;
        updateTileSprite(col, row);
        if (listener != null) {
            SoundManager.getInstance().play(SoundEvent.StretchGoldCell);
            listener.onStretchOpened();
        }
        if (board.refreshGoals(true)) {
            if (listener != null) listener.onBoardChanged();
        }
    }

    /**
     * Animates a match merging into the new special at spawnIndex and clears the matched cells.
     * Each other cell gets a second view that slides to the spawn cell and fades out while its
     * real view is cleared. The spawn cell is cleared with applyChanges false, so its tile and
     * view stay on as the special, and PlaceAnimation runs after the merge.
     */
    private void createSpecialJewel(CellList matchedCells, final int spawnIndex) {
        SoundManager.getInstance().play(SoundEvent.MakeSpecial);
        Cell spawnCell = matchedCells.get(spawnIndex);
        board.tileAt(spawnCell.x, spawnCell.y);
        int maxDistance = 0;
        for (int i = 0; i < matchedCells.size(); i++) {
            if (i == spawnIndex) continue;
            final Cell cell = matchedCells.get(i);
            final TileView tileView = new TileView(board.tileAt(cell.x, cell.y), false);
            tileView.setPosition(cell.x * TILE_SIZE, (board.height - 1 - cell.y) * TILE_SIZE);
            tileLayer.addActor(tileView);
            // Pieces in another column slide sideways, and pieces in the spawn column slide
            // vertically. Screen y runs against row numbers, hence the minus. A piece two columns
            // left of the spawn moves dx = 140 in 0.3 seconds and starts fading at 0.15.
            int deltaCol = cell.x != spawnCell.x ? spawnCell.x - cell.x : 0;
            int deltaRow = cell.x != spawnCell.x ? 0 : spawnCell.y - cell.y;
            float dx = deltaCol * TILE_SIZE;
            float dy = -deltaRow * TILE_SIZE;
            // One of the two deltas is always zero, so the absolute value of their sum is the
            // distance in cells.
            int distance = Math.abs(deltaRow + deltaCol);
            if (maxDistance < distance) maxDistance = distance;
            tileView.addAction(Actions.parallel(Actions.moveBy(dx, dy, distance * 0.15f, Interpolation.linear),
                    Actions.sequence(Actions.delay((distance - 1) * 0.15f),
                            Actions.alpha(0.0f, 0.15f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    tileView.remove();
                                }
                            }))
            ));
        }

        TileView spawnView = (TileView) getTile(spawnCell.x, spawnCell.y, true);
        if (spawnView != null) {
            tileLayer.addActor(spawnView);
            Tile spawnTile = board.tileAt(spawnCell.x, spawnCell.y);
            // placing is the flag clearCell checks to hold off firing this special while the merge
            // plays.
            spawnTile.placing = true;
            // PlaceAnimation starts after 0.08 seconds per cell of the longest slide.
            spawnView.addAction(Actions.sequence(Actions.delay(0.08f * maxDistance), Actions.run(new PlaceAnimation(this, spawnView, spawnTile, spawnCell))));
        }

        for (int i = 0; i < matchedCells.size(); i++) {
            // Cells are cleared with showDisappear false, since the slide is their exit.
            clearCell(matchedCells.get(i).x, matchedCells.get(i).y, false, true, 0, false, !(i == spawnIndex));
        }
    }

    /**
     * Fires the special kind stored on a cleared tile. clearCell calls it when applyChanges is
     * set. Time asks the listener to show a time bonus of 5 at the cell, Boom explodes around it,
     * ThunderH and ThunderV send bolts in the piece's colour, Special clears the matching pieces
     * and Power starts a combo.
     */
    private void activateSpecial(int col, int row) {
        Tile spTile = board.tileAt(col, row);
        switch (spTile.specialKind) {
            case Time: {
                float xPos = col * TILE_SIZE;
                float yPos = (board.height - 1 - row) * TILE_SIZE;
                if (listener != null) listener.showTimeBonus(xPos, yPos, 5);
                break;
            }
            case Boom: {
                runBombExplosion(new Cell(col, row));
                break;
            }
            case ThunderH: {
                Tile.CellKind kind = Tile.CellKind.Type1;
                if (!board.tileAt(col, row).isEmpty()) {
                    board.tileAt(col, row).getKind();
                }
                spawnBoltHorizontal(col, row, board.tileAt(col, row).getKind());
                break;
            }
            case ThunderV:
                spawnBoltVertical(col, row, board.tileAt(col, row).getKind());
                break;
            case Special: {
                SoundManager.getInstance().play(SoundEvent.ColorPop);
                CellList matching = new CellList();
                for (int x = board.startX; x < board.startX + board.size; x++) {
                    for (int y = board.startY; y < board.startY + board.size; y++) {
                        // Matching pieces are gathered, except those in the current match, which
                        // clear on their own.
                        if (board.tileAt(x, y).matches(spTile)) {
                            if (!matchGroups.contains(new Cell(x, y))) {
                                matching.add(new Cell(x, y));
                            }
                        }
                    }
                }
                activateRow(new Cell(col, row), 1, matching);
                break;
            }
            case Power:
                if (comboLevel > 1) {
                    // An active combo is extended by comboDuration, while a fresh one starts at
                    // comboDuration. The level is set to 2 either way.
                    comboTimer += GameConstants.comboDuration;
                } else {
                    comboTimer = GameConstants.comboDuration;
                }
                comboFlashTimer = 0;
                comboLevel = 2;
                break;
            case Coin:
                int startRow = board.height;
                break;
            default:
                break;
        }
    }

    private void showHint() {
        // Outside Wait, or while the app is paused, the hint is dropped. act has already restarted
        // the hint timer.
        if (((JewelsApp) Gdx.app.getApplicationListener()).isPaused() || state != BoardState.Wait) {
            stateTimer = 0;
            return;
        }
        CellList hints = board.findHints(false);
        if (!hints.isEmpty()) {
            hintCells = hints;
            for (int i = 0; i < hintCells.size() && i <= 1; i++) {
                Actor tileActor = getTile(hintCells.get(i).x, hintCells.get(i).y, true);
                if (tileActor instanceof TileView) {
                    tileActor.addAction(UiFactory.createRepeatingAction(0.4f, 3));
                }
            }
        }
    }

    private boolean collectBottomCoins() {
        // collect from bottom of each path
        if (board.mission.collectPower != 0 || board.mission.collectPower2 != 0) {
            int pathCount = board.fallPaths.size();
            for (int p = 0; p < pathCount; p++) {
                ArrayList<Cell> path = board.fallPaths.get(p);
                int col = path.get(path.size() - 1).x;
                int row = path.get(path.size() - 1).y;
                if (board.tileAt(col, row).isFilled()) {
                    if (listener != null) {
                        Tile.CellKind kind = board.tileAt(col, row).getKind();
                        board.removeTile(col, row);
                        Actor tileView = getTile(col, row, true);
                        if (tileView != null) {
                            if (kind == Tile.CellKind.Power) {
                                listener.onPowerCollected(tileView);
                            } else {
                                listener.onCoinCollected(tileView);
                            }
                            SoundManager.getInstance().play(SoundEvent.GetCoin);
                            tileView.remove();
                        }
                        tiles[col][row] = null;
                        if (board.refreshGoals(true)) {
                            if (listener != null) listener.onBoardChanged();
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Schedules a clear of each remaining special, 0.2 seconds apart in scan order, and reports
     * whether any was found. index also counts specials without a view, so those still take a slot
     * in the timing.
     */
    private boolean fireRemainingSpecials() {
        boolean found = false;
        int index = 0;
        for (int col = board.startX; col < board.startX + board.size; col++) {
            for (int row = board.startY; row < board.startY + board.size; row++) {
                Tile tile = board.tileAt(col, row);
                // A bug is skipped, as in countSpecials: clearing it doesn't fire it.
                if ((Tile.isMatchable(tile.getKind()) || tile.hasKind(Tile.CellKind.icon_special)) && !tile.locked
                        && !tile.blocked && (tile.hasKind(Tile.CellKind.icon_special) || tile.level > 1)) {
                    TileView tileView = tiles[col][row];
                    if (tileView != null) {
                        final int x = col;
                        final int y = row;
                        tileView.addAction(Actions.sequence(
                                Actions.delay(0.2f * index),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An earlier blast may already have emptied the cell.
                                        if (!board.tileAt(x, y).isEmpty()) {
                                            clearCell(x, y, false, true, 0, true, true);
                                        }
                                    }
                                })));
                    }
                    index++;
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Hits a flip door. Odd states, the ones toggleFlipDoors enters with the DoorClose sound,
     * ignore the hit. State 2 takes a first hit and becomes 5. The other even states remove the
     * door with an effect and a shake.
     */
    private void breakFlipBlocker(int col, int row) {
        Tile tile = board.tileAt(col, row);
        if (tile.state % 2 != 0) return;
        TileView tileView = (TileView) getTile(col, row, true);
        if (listener != null) {
            SoundManager.getInstance().play(SoundEvent.KillMummy);
            FlipMummyCard flipMummyCard = (FlipMummyCard) tileView.findChildByTag("ICON_TAG");
            listener.onMummyKilled(flipMummyCard.getMummy());
        }
        if (tile.state == 2) {
            tile.state = 5;
            tileView.updateIcon(tile);
        } else {
            final EffectActor effect = new EffectActor(effectTemplates.get("flipblocker_break"));
            effect.setPosition((col + .5f) * TILE_SIZE, (board.height - 1 - row + .5f) * TILE_SIZE);
            effectLayer.addActor(effect);
            effect.start();

            tileLayer.addActor(new ShakeActor());

            tiles[col][row] = null;
            board.removeTile(col, row);
            tileView.playRemoveAnimation();

            if (board.refreshGoals(true)) {
                if (listener != null) listener.onBoardChanged();
            }
        }
    }

    /**
     * Picks a plain level-1 piece to shine. The scan runs column by column and keeps the last
     * candidate, unless a roll of 2 out of 1 to 10 stops it early at the current one. The break
     * ends the inner loop and the found test ends the outer one.
     */
    private void addRandomShine() {
        Cell randomCell = null;
        boolean found = false;
        for (int i = board.startX; i < board.startX + board.size && !found; i++) {
            for (int j = board.startY; j < board.startY + board.size; j++) {
                Tile tile = board.tileAt(i, j);
                if (Tile.isMatchable(tile.getKind()) && !tile.locked
                        && !tile.hasCoin
                        && !tile.blocked
                        && tile.level <= 1) {
                    randomCell = new Cell(i, j);
                    if (MathUtils.random(1, 10) == 2) {
                        found = true;
                        break;
                    }
                }
            }
        }

        if (randomCell != null) {
            Actor jewel = getTile(randomCell.x, randomCell.y, true);
            if (jewel instanceof TileView) {
                ((TileView) jewel).addShine(board.tileAt(randomCell.x, randomCell.y));
            }
        }
    }

    /**
     * For collectBug missions, moves each ready blocked item one non-hole cell up its column,
     * swapping it with the piece there. An item in the column's first non-hole cell is removed and
     * counted instead. Returns 2 if anything was removed, else 1 if anything moved, else 0.
     * AfterFall goes to Effect on 2 and to MoveFruitClimb on 1.
     */
    private int dropJewels() {
        int flags = 0;
        if (board.mission.collectBug == 0) return flags;
        for (int i = board.startX; i < board.startX + board.size; i++) {
            // firstCell here is a local flag, not the swap field. It stays true until the column's
            // first non-hole cell is passed.
            boolean firstCell = true;
            int lastRow = 0;
            for (int j = board.startY; j < board.startY + board.size; j++) {
                if (board.tileAt(i, j).hasKind(Tile.CellKind.Hole)) continue;
                Tile tile = board.tileAt(i, j);
                if (tile.blocked) {
                    // ready is cleared, so each item moves at most one cell per call.
                    if (tile.ready) {
                        tile.ready = false;
                        TileView tileView = tiles[i][j];
                        if (firstCell) {
                            board.removeTile(i, j);
                            tiles[i][j] = null;
                            flags = 2;
                            if (listener != null) listener.onTileRemoved(tileView);
                            tileView.playRemoveAnimation();
                            if (board.refreshGoals(true)) {
                                if (listener != null) listener.onBoardChanged();
                            }
                        } else if (!board.tileAt(i, lastRow).locked) {
                            final TileView movingView = tileView;
                            tileLayer.addActor(movingView);
                            final TileView targetView = tiles[i][lastRow];
                            tiles[i][j] = targetView;
                            tiles[i][lastRow] = movingView;
                            if (flags == 0) flags = 1;
                            board.moveTile(i, j, i, lastRow);
                            if (targetView == null) {
                                movingView.addAction(Actions.sequence(Actions.moveTo(movingView.getX(),
                                        (board.height - 1 - lastRow) * TILE_SIZE, 0.4f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                fruitLayer.addActor(movingView);
                                            }
                                        })));
                            } else {
                                float ty = (board.height - 1 - lastRow) * TILE_SIZE;
                                ((ItemIcon) movingView.findChildByTag("ICON_TAG")).stopAnimation();
                                movingView.addAction(Actions.sequence(Actions.moveTo(i * TILE_SIZE, ty, 0.5f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                fruitLayer.addActor(movingView);
                                            }
                                        })));
                                // The position is read before movingView's move runs, so targetView takes
                                // movingView's old place in the same 0.5 s.
                                targetView.addAction(Actions.moveTo(movingView.getX(), movingView.getY(), 0.5f));
                            }
                        }
                    }
                }
                // every non-hole cell becomes the drop target for the next one
                firstCell = false;
                lastRow = j;
            }
        }
        return flags;
    }

    /**
     * Resolves each match group of the move. A two-cell group is handled as a combination of the
     * two swapped pieces, chosen by their levels. A larger group makes a special on one cell when
     * its kind level asks for one, shows the score and clears the rest. The clears start effect
     * actors, which the Effect state then waits on.
     */
    private void processMatches() {
        board.resetMatches();
        SoundManager.getInstance().play(SoundEvent.MatchJewels);

        int groupCount = matchGroups.size();
        for (int idx = 0; idx < groupCount; idx++) {
            CellList group = matchGroups.get(idx);

            int count = group.size();
            if (count > 2) {
                // A group holding a super-chained cell links its cells to that cell first.
                linkSuperChain(group);
            }
            markStretch(group, false);
            if (count == 2) {
                // A two-cell group in a cascade has no swapped pair to combine, so it is skipped.
                if (firstCell.x == -1 || secondCell.x == -1) {
                    continue;
                }
                if (board.tileAt(firstCell.x, firstCell.y) == null || board.tileAt(secondCell.x, secondCell.y) == null) {
                    continue;
                }
                Tile.CellKind cellKind1 = board.tileAt(firstCell.x, firstCell.y).getKind();
                Tile.CellKind cellKind2 = board.tileAt(secondCell.x, secondCell.y).getKind();
                if (cellKind1 == Tile.CellKind.icon_special || cellKind2 == Tile.CellKind.icon_special) {
                    // The colour bomb fires toward the other piece.
                    if (cellKind1 == Tile.CellKind.icon_special) {
                        swapAndClear(firstCell, secondCell);
                    } else {
                        swapAndClear(secondCell, firstCell);
                    }
                } else {
                    int level1 = board.tileAt(firstCell.x, firstCell.y).level;
                    int level2 = board.tileAt(secondCell.x, secondCell.y).level;

                    // The levels are read and then reset to 1, so the clearCell calls below don't
                    // fire each piece's own special, and the combination fires instead.
                    board.tileAt(firstCell.x, firstCell.y).level = 1;
                    board.tileAt(secondCell.x, secondCell.y).level = 1;

                    // The second piece is cleared with a 400 bonus, and the first view's animation
                    // is finished at once.
                    clearCell(secondCell.x, secondCell.y, false, false, 400, true, true);
                    TileView firstView = tiles[firstCell.x][firstCell.y];
                    if (firstView != null) {
                        firstView.finishAnimation();
                    }

                    // Level 7 is the level clearCell fires with playBugFlyEffect. Two equal levels
                    // send one flyer from each piece. Paired with level 3, or with 4 and above,
                    // the flyer carries that phase. Paired with level 2 it carries phase 2.
                    if (level1 == 7 || level2 == 7) {
                        clearCell(firstCell.x, firstCell.y, false, false, 50, true, true);
                        clearCell(secondCell.x, secondCell.y, false, false, 50, true, true);
                        if (level1 == level2) {
                            playBugFlyEffect(secondCell.x, secondCell.y, cellKind2, 1, cellKind2);
                            playBugFlyEffect(firstCell.x, firstCell.y, cellKind1, 1, cellKind1);
                        } else if (level1 != 2 && level2 != 2) {
                            if (level1 == 3 || level2 == 3) {
                                Tile.CellKind kind1 = level1 == 3 ? cellKind2 : cellKind1;
                                Tile.CellKind kind2 = level1 == 3 ? cellKind2 : cellKind1;
                                playBugFlyEffect(secondCell.x, secondCell.y, kind1, 3, kind2);
                            } else if (level1 >= 4 || level2 >= 4) {
                                Tile.CellKind kind1 = level1 == 7 ? cellKind1 : cellKind2;
                                Tile.CellKind kind2 = level1 == 7 ? cellKind2 : cellKind1;
                                playBugFlyEffect(secondCell.x, secondCell.y, kind1, 4, kind2);
                            }
                        } else {
                            Tile.CellKind kind1 = level1 == 2 ? cellKind2 : cellKind1;
                            Tile.CellKind kind2 = level1 == 2 ? cellKind2 : cellKind1;
                            playBugFlyEffect(secondCell.x, secondCell.y, kind1, 2, kind2);
                        }
                    } else if (level1 >= 4 || level2 >= 4) {
                        // A bomb-level piece (4 or 5) with a level-3 piece starts spawnBoltRight
                        // at findSpawnCell, which chains into spawnBoltDown. With a level-2 piece
                        // the order is reversed. Two bomb-level pieces start runAnimatedExplosion
                        // instead.
                        if (level1 < 4 || level2 < 4) {
                            if (level1 == 3 || level2 == 3) {
                                clearCell(firstCell.x, firstCell.y, false, false, 50, true, true);
                                Cell posCell = findSpawnCell();
                                spawnBoltRight(posCell.x, posCell.y, cellKind2, true);
                            } else if (level1 == 2 || level2 == 2) {
                                clearCell(firstCell.x, firstCell.y, false, false, 50, true, true);
                                Cell posCell = findSpawnCell();
                                spawnBoltDown(posCell.x, posCell.y, cellKind2, true);
                            }
                        } else {
                            runAnimatedExplosion(secondCell);
                        }
                    } else {
                        // Two bolt-level pieces fire a horizontal and a vertical bolt from the
                        // second cell.
                        spawnBoltHorizontal(secondCell.x, secondCell.y, cellKind2);
                        spawnBoltVertical(secondCell.x, secondCell.y, cellKind2);
                    }
                }
            } else {
                // By default the special spawns on the middle cell; a group of 5 uses index 2. For
                // 4 or more cells, the first cell next to either swapped cell wins instead. When
                // there was no swap (col == -1), the first falling cell wins. Locked and blocked
                // cells and eggs are never chosen.
                int spawnIndex = count / 2;
                int createScore = 50;
                Tile.CellKind kind = board.tileAt(group.get(0).x, group.get(0).y).getKind();
                if (count >= 4) {
                    for (int i = 0; i < count; i++) {
                        Cell cell = group.get(i);
                        Tile tile = board.tileAt(cell.x, cell.y);
                        if ((cell.isAdjacentTo(firstCell) || cell.isAdjacentTo(secondCell)
                                || tile.falling && firstCell.x == -1)
                                && !tile.locked && !tile.blocked && !tile.hatching) {
                            spawnIndex = i;
                            break;
                        }
                    }
                    // If the chosen cell is blocked, the first unblocked cell takes its place.
                    if (board.tileAt(group.get(spawnIndex).x, group.get(spawnIndex).y).blocked) {
                        for (int i = 0; i < count; i++) {
                            if (!board.tileAt(group.get(i).x, group.get(i).y).blocked) {
                                spawnIndex = i;
                                break;
                            }
                        }
                    }
                    Cell c = group.get(spawnIndex);
                    Tile tile = board.tileAt(c.x, c.y);

                    if ((tile.blocked || tile.hatching) && group.getKindLevel() != -1) {
                        // When the cell left is a bug or an egg and the group kind level isn't -1,
                        // no special is made. Every cell is then cleared by the loop at the end.
                        spawnIndex = -1;
                    }
                    // curLevel is the spawn tile's level before the upgrade, so a special reused
                    // as the spawn still fires. A level-2 piece turned into a level-4 special
                    // fires its horizontal bolt below.
                    int curLevel = tile.level;
                    createScore = 100;
                    if (group.getKindLevel() > 1) {
                        if (spawnIndex >= 0) {
                            // Kind level 6 makes a colour bomb worth 200. Levels 4 and 5 are worth
                            // 150 and other levels 100.
                            if (group.getKindLevel() == 6) {
                                if (tile.hasCoin && listener != null) {
                                    SoundManager.getInstance().play(SoundEvent.GetCoin);
                                    listener.onGoldCollected(getTile(c.x, c.y, true));
                                    tile.hasCoin = false;
                                    if (board.mission.collectCoin > 0) {
                                        if (board.refreshGoals(true)) {
                                            if (listener != null) listener.onBoardChanged();
                                        }
                                    }
                                }
                                tile.setKind(Tile.CellKind.icon_special);
                                createScore = 200;
                            } else {
                                tile.level = group.getKindLevel();
                                if (group.getKindLevel() == 4 || group.getKindLevel() == 5) {
                                    createScore = 150;
                                }
                                if (tile.hasCoin && listener != null) {
                                    SoundManager.getInstance().play(SoundEvent.GetCoin);
                                    listener.onGoldCollected(getTile(c.x, c.y, true));
                                    tile.hasCoin = false;
                                    if (board.mission.collectCoin > 0) {
                                        if (board.refreshGoals(true)) {
                                            if (listener != null) listener.onBoardChanged();
                                        }
                                    }
                                }
                            }
                            createSpecialJewel(group, spawnIndex);
                        }
                    } else {
                        // With a kind level of 1 or less no special is made, and the whole group
                        // is cleared.
                        for (int i = 0; i < group.size(); i++) {
                            clearCell(group.get(i).x, group.get(i).y, false, true, 0, true, true);
                        }
                    }
                    if (curLevel > 1 && group.getKindLevel() > 0) {
                        if (curLevel == 2) {
                            spawnBoltHorizontal(c.x, c.y, kind);
                        } else if (curLevel == 3) {
                            spawnBoltVertical(c.x, c.y, kind);
                        } else if (curLevel == 4 || curLevel == 5) {
                            runBombExplosion(c);
                        } else if (curLevel == 7) {
                            playBugFlyEffect(c.x, c.y, kind, 1, kind);
                        }
                        tile.hasBolt = true;
                    }
                }
                // Score is multiplier × creation score × combo level. A 4/5-level special at combo
                // 2 and multiplier 1 shows 300. A plain 3-match scores 50 per unit of multiplier
                // and combo.
                // Without a spawn cell the popup shows on the middle cell.
                Cell popupCell = group.get(spawnIndex >= 0 ? spawnIndex : count / 2);
                showScorePopup(scoreMultiplier * createScore * comboLevel, popupCell.x, popupCell.y, kind);
                // Three-cell groups and groups without a spawn cell are cleared here. Larger
                // groups were cleared by createSpecialJewel or by the loop above.
                if (count == 3 || spawnIndex == -1) {
                    for (int i = 0; i < count; i++) {
                        Cell cell = group.get(i);
                        clearCell(cell.x, cell.y, false, true, 0, true, true);
                    }
                }
            }
        }
    }

	/**
	 * Blows each resting piece in the visible square away from the target cell and lets it bounce
	 * back, then shakes the board sideways. The views move into tileLayer, so Effect and Fall wait
	 * until they land and rejoin fruitLayer.
	 */
	private void flingTilesToward(final Cell target) {
		float targetPx = (target.x + 0.5f) * TILE_SIZE;
		float targetPy = ((this.board.height - 1 - target.y) + 0.5f) * TILE_SIZE;

		for (int bx = board.startX; bx <= board.startX + this.board.size - 1; ++bx) {
			for (int by = board.startY; by <= board.startY + this.board.size - 1; ++by) {
				if (board.isInside(bx, by)) {
					Actor tileActor = this.tiles[bx][by];
					if (tileActor != null) {
						// The target cell is left alone, and so are pieces already in tileLayer,
						// which are moving.
						if ((target.x != bx || target.y != by) && tileActor.getParent() != this.tileLayer) {
							float dx = (bx + 0.5f) * TILE_SIZE - targetPx;
							float dy =  ((this.board.height - 1 - by) + 0.5f) * TILE_SIZE - targetPy;

							float length = (float) Math.sqrt(dx * dx + dy * dy);
							// The push is speed units long along the line from the target, with
							// speed = 9800 / (1.2 × length). The next cell, 70 away, flies about
							// 117 units and a cell 140 away about 58.
							float speed = 9800.0f / (length * 1.2f);
							this.tileLayer.addActor(this.tiles[bx][by]);
							Cell cell = new Cell(bx, by);
							Actor actor = this.tiles[bx][by];
							// The piece flies out in 0.3 seconds easing off, pauses 0.15 seconds,
							// then bounces back to its own spot in 0.3 seconds.
							actor.addAction(Actions.sequence(Actions.moveBy(dx * speed / length, dy * speed / length, 0.3f, Interpolation.pow2Out),
									Actions.delay(0.15f), Actions.moveTo(bx * TILE_SIZE, ((this.board.height - 1) - by) * TILE_SIZE, 0.3f, Interpolation.bounceOut),
										Actions.run(new Runnable() {
											public void run() {
												if (actor.hasParent()) {
													// A piece still on the stage when it lands is
													// re-inserted in draw order, or appended when its
													// tile can't attach.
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
		// Starting 4 units left, eight swings of +8 and -8 over 0.56 seconds keep the board
		// between offsetX - 4 and offsetX + 4 before it snaps home.
		addAction(Actions.sequence(
				Actions.repeat(8, Actions.sequence(Actions.moveBy(8.0f, 0.0f, 0.035f), Actions.moveBy(-8.0f, 0.0f, 0.035f))),
				Actions.run(new Runnable() {
					public void run() {
						setPosition(offsetX, offsetY);
					}
				})));
	}
	
	/**
	 * Unlocks a LockerU cell. Its view gets the blocker look, and the listener is told of a key
	 * even when the cell has no view, in which case it gets a null actor.
	 */
	private void openLocker(final int x, final int y) {
		this.board.tileAt(x, y);
		
		Actor tileActor = getTile(x, y, true);
		if (tileActor != null) {
			SoundManager.getInstance().play(SoundManager.SoundEvent.GetKey);
			((TileView) tileActor).addBlocker();
		}
		
		if(listener !=  null) {
			listener.onKeyCollected(tileActor);
		}
	}

	/**
	 * Sends each sprite in actors to a board cell, where it fades and makes that cell's view
	 * redraw from the model. PrepareWait sets None before calling this, so nothing else runs while
	 * the sprites fly. The sprite that leaves tileLayer empty picks RefreshBoard when no move is
	 * left, else PrepareWait.
	 */
	private void dropNewTiles() {
		for (int i = 0; i < this.actors.size(); i++) {
			int randX, randY;
			Tile randomTile;
			// On a locked board the first sprites take board.dropCells in order and release them
			// with takeDropCell.
			if (this.boardLocked && i < this.board.dropCells.size()) {
				randX = this.board.dropCells.get(i).x;
				randY = this.board.dropCells.get(i).y;
				this.board.takeDropCell(randX, randY);
			} else {
				// Otherwise a random plain matchable cell with no ice, chain or super chain, not
				// already a drop cell, is drawn and then marked.
				do {
					randX = MathUtils.random(board.startX, board.startX + board.size - 1);
					randY = MathUtils.random(board.startY, board.startY + board.size - 1);
					randomTile = this.board.tileAt(randX, randY);
				} while (
						!Tile.isMatchable(randomTile.getKind()) || randomTile.ice > 0 || randomTile.chain > 0 || randomTile.superChain > 0
								|| this.board.dropCells.containsCell(new Cell(randX, randY)));
				this.board.markDropCell(randX, randY);
			}

			final TextureSprite sprite = (TextureSprite) this.actors.get(i);

			this.tileLayer.addActor(sprite);
			final float targetX = randX * TILE_SIZE + (TILE_SIZE - sprite.getWidth()) / 2.0f;
			final float targetY = ((this.board.height - 1) - randY) * TILE_SIZE
					+ (TILE_SIZE - sprite.getHeight()) / 2.0f;
			sprite.clearActions();
			final int cellX = randX;
			final int cellY = randY;

			sprite.addAction(
					Actions.sequence(
							Actions.moveTo(targetX, targetY,
									UiFactory.distanceScaled(sprite.getX(), sprite.getY(), targetX, targetY)),
							Actions.alpha(0,  0.15f),
							Actions.run(new Runnable() {
								public void run() {
									sprite.remove();
									if (tiles[cellX][cellY] != null) {
										tiles[cellX][cellY].refresh(board.tileAt(cellX, cellY));
									}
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

	/**
	 * Applies the chosen booster to a touched cell, then enters Effect with both spread gates
	 * raised, so the board resolves as after a move but with no toxic or skeleton turn. The
	 * piece's kind colours the bolts, or Type1 when the cell holds no matchable piece.
	 */
	private void activateBooster(Cell cell, Tile.BoosterType boosterType) {
		board.clearHint();

		if (boosterType != Tile.BoosterType.Special) {
			stateTimer = 0;
			this.state = BoardState.None;
		}

		Tile tile = board.tileAt(cell.x, cell.y);
		boolean matchable = tile != null && Tile.isMatchable(tile.getKind());
		Tile.CellKind boltKind = matchable ? tile.getKind() : Tile.CellKind.Type1;

		if (boosterType == Tile.BoosterType.Hammer) {
			this.clearCell(cell.x, cell.y, false, true, 50, true, true);
			SoundManager.getInstance().play(SoundManager.SoundEvent.Hammer);
		} else if (boosterType == Tile.BoosterType.Boom) {
			this.runBombExplosion(cell);
			clearCell(cell.x, cell.y, false, true, 50, true, true);
		} else if (boosterType == Tile.BoosterType.ThunderH) {
			clearCell(cell.x, cell.y, false, true, 50, true, true);
			spawnBoltHorizontal(cell.x, cell.y, boltKind);
		} else if (boosterType == Tile.BoosterType.ThunderV) {
			// The row is rounded down to a multiple of board.size, the first row of its block:
			// with size 9, row 5 gives 0 and row 13 gives 9. This writes into the caller's Cell.
			cell.y = cell.y / board.size * board.size;
			clearCell(cell.x, cell.y, false, true, 50, true, true);
			spawnBoltVertical(cell.x, cell.y, boltKind);
		} else if (boosterType == Tile.BoosterType.Special) {
			final Tile.CellKind kind = this.board.tileAt(cell.x, cell.y).getKind();
			SoundManager.getInstance().play(SoundManager.SoundEvent.ColorPop);
			final CellList matching = new CellList();
			for (int bx = board.startX; bx < board.startX + board.size; bx++) {
				for (int by = board.startY; by < board.startY + board.size; by++) {
					// Special gathers each cell of the touched kind, the touched cell included.
					if (board.tileAt(bx, by).hasKind(kind)) {
						matching.add(new Cell(bx, by));
					}
				}
			}
			
			activateRow(cell, 1, matching);
		} else if (boosterType == Tile.BoosterType.Nova) {
			this.clearCell(cell.x, cell.y, false, true, 50, true, true);
		}

		this.toxicSpreadBlock = 1;
		this.skeletonThrowBlock = 1;
		this.stateTimer = 0;
		this.state = BoardState.Effect;
		
		// This closes any mission step on screen.
		playNextMatchStep();
	}
	
	/**
	 * Removes a spider only in state 0, the state tickSpiderDoors enters with the DoorOpen sound.
	 * The model, the grid entry and the view go together.
	 */
	private void killSpider(int x, int y) {
		Tile tile = this.board.tileAt(x, y);
		if (tile.state != 0) return;
		
		Actor tileActor = getTile(x, y, true);
		
		if (listener != null) {
			SoundManager.getInstance().play(SoundManager.SoundEvent.KillMummy);
			SpiderCell spider = (SpiderCell) ((TileView) tileActor).findChildByTag("ICON_TAG");
			listener.onSpiderKilled(spider.getSpiderAnimation());
		}
		((TileView) tileActor).playRemoveAnimation();
		
		
		EffectActor effect = new EffectActor(this.effectTemplates.get("flipblocker_break"));
		effect.setPosition((x + 0.5f) * TILE_SIZE, ((this.board.height - 1 - y) + 0.5f) * TILE_SIZE);
		this.effectLayer.addActor(effect);
		effect.start();
		// The ShakeActor is added to tileLayer, whose child count dropNewTiles checks.
		this.tileLayer.addActor(new ShakeActor());
		
		this.tiles[x][y] = null;
		this.board.removeTile(x, y);
		
		if (board.refreshGoals(true)) {
			if (listener != null) {
				listener.onBoardChanged();
			}
		}
	}

	/**
	 * Nudges each piece 3 units and back over 0.07 seconds in one random direction, left, right,
	 * down or up, each with a chance of 1 in 4.
	 */
	private void shakeTiles() {
		for (int bx = board.startX; bx < board.startX + board.size; bx++) {
			for (int by = board.startY; by < board.startY + board.size; by++) {
				if (tiles[bx][by] != null) {
					float speedX = 0;
					float speedY = -3.0f;
					if (MathUtils.randomBoolean()) {
						speedY = 0;
						if (MathUtils.randomBoolean()) {
							speedX = -3.0f;
						} else {
							speedX = 3.0f;
						}
					} else {
						if (!MathUtils.randomBoolean()) {
							speedY = 3.0f;
						}
					}

					tiles[bx][by].addAction(Actions.sequence(Actions.moveBy(speedX, speedY, 0.035f), Actions.moveBy(-speedX, -speedY, 0.035f)));
				}
			}
		}
	}

	/**
	 * Takes one step off the cell at (x, y): the outermost of ice, chain, super chain or obstacle
	 * hits, else the piece itself. skipShake leaves the neighbours alone; explosions and bolts
	 * pass true. spawnSpecial lets a special piece fire, bonus is the score base, showDisappear
	 * allows the disappear effect, and applyChanges false leaves the model and view in place.
	 */
	final void clearCell(int x, int y, boolean skipShake, boolean spawnSpecial, int bonus,
			boolean showDisappear, boolean applyChanges) {
		Tile tile = this.board.tileAt(x, y);
		TileView tileView = this.tiles[x][y];
		// A view caught mid-animation in tileLayer goes back to fruitLayer first, so the waiting
		// states don't stall on it.
		if (tileView != null && tileView.getParent() == tileLayer) {
			if (tile.canAttach()) {
				attachToNeighbor(this.tiles[x][y], new Cell(x, y));
			} else {
				fruitLayer.addActor(this.tiles[x][y]);
			}
		}

		if (tile.dirty) {
			handleStretchCell(x, y);
		}

		// Only the outermost layer is taken per call. A cell with ice and a chain loses the ice
		// now and the chain on a later hit.
		if (tile.ice > 0) {
			breakIce(x, y, true);
		} else if (tile.chain > 0) { //chain
			breakChain(x, y);
		} else if (tile.superChain > 0) {
			// A super chain with a chainTarget is left to the linked sprite from linkSuperChain,
			// which breaks it on arrival.
			if (tile.chainTarget == null) {
				breakSuperChain(x, y);
			}
		} else if (tile.hits > 0) {
			Tile.CellKind breakType = Tile.CellKind.sqEmpty;
			// A BigSLocker is hit in its first remaining colour, and other obstacles with sqEmpty.
			if(tile.hasKind(Tile.CellKind.BigSLocker) && tile.blockerColors.size() > 0) {
				breakType = tile.blockerColors.get(0);
			}
			breakCell(breakType, x, y, true, x, y);
		} else if (Tile.isMatchable(tile.getKind()) || tile.hasKind(Tile.CellKind.icon_special)) { // a colour bomb is a piece too
			breakCellType(x, y);
			// A hatching piece isn't removed. It is marked hatched and starts its icon animation.
			if (tile.hatching) {
				tile.hatched = true;
				Actor actor = getTile(x, y, true);
				if (actor instanceof TileView) {
					((ItemIcon)((TileView)actor).findChildByTag("ICON_TAG")).startAnimation();
				}
			} else {
				int matchSize = tile.level;
				Actor actor = getTile(x, y, true);
				if (actor instanceof TileView) {
					
					// A special created during this same turn is not fired now. It is flagged
					// clearAfterPlace and the method returns early, so the tile, its view and
					// its tiles entry all stay.
					if (applyChanges && (matchSize > 1 || tile.hasKind(Tile.CellKind.icon_special))
							&& tile.placing) {
						tile.clearAfterPlace = true;
						System.out.println("isExcuteAfterCreated");
						return;
					}
					
					int jewelIndex = this.board.level.jewelKinds.indexOf(tile.getKind());
					// A piece still needed for a jewel goal goes to the listener instead of
					// showing the disappear effect.
					if (jewelIndex >= 0 && board.level.jewelCounts.get(jewelIndex) < board.level.jewelTargets.get(jewelIndex)) {
						if (listener != null) {
							SoundManager.getInstance().play(SoundManager.SoundEvent.GetJewelMission);
							listener.onJewelCollected(actor, tile.getKind(), tile.backplane == Tile.BackplaneType.X2);
						}
					} else if (tile.hasKind(Tile.CellKind.icon_special) == false && showDisappear && applyChanges) {
						EffectActor effect = new EffectActor(
								this.effectTemplates.get(tile.getKind() + "_dis"));
						effect.setPosition((x + 0.5f) * TILE_SIZE, ((this.board.height - 1 - y) + 0.5f) * TILE_SIZE);
						this.effectLayer.addActor(effect);
						effect.start();
						this.tileLayer.addActor(new ShakeActor());
					}
					
					if (applyChanges) {
						((TileView) actor).playRemoveAnimation();
					}
				}

				if (spawnSpecial && applyChanges) {
					// Levels 2, 3, 4 or 5, and 7 fire a horizontal bolt, a vertical bolt, a bomb
					// or a flyer, and the bonus rises by 200. A level-3 piece cleared by a bolt
					// with bonus 50 shows 250 × multiplier × combo.
					if (matchSize > 1) {
						if (matchSize == 2) {
							spawnBoltHorizontal(x, y, tile.getKind());
						} else {
							if (matchSize == 3) {
								spawnBoltVertical(x, y, tile.getKind());
							} else if (matchSize == 4 || matchSize == 5) {
								runBombExplosion(new Cell(x, y));
							} else if (matchSize == 7) {
								playBugFlyEffect(x, y, tile.getKind(), 1,tile.getKind());
							}
						}
						bonus += 200;
					} else {
						// A colour bomb cleared by something else gets the partner (-1, -1), which
						// makes swapAndClear target the most common kind.
						if (tile.hasKind(Tile.CellKind.icon_special)) {
							swapAndClear(new Cell(x, y), new Cell(-1, -1));
						}
					}
				}
				
				// An empty cell skips the score, the neighbours and the specials.
				if (!tile.hasKind(Tile.CellKind.sqEmpty)) {
					if (bonus > 0) {
						showScorePopup(bonus * scoreMultiplier * comboLevel, x, y, tile.getKind());
					}
					
					// triggerNeighbors runs before removeTile, so it still reads this piece's
					// kind.
					if (!skipShake) triggerNeighbors(x, y);
	
					if (applyChanges) activateSpecial(x, y);

					if (tile.hasCoin && listener != null) {
						SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
						listener.onGoldCollected(actor);
						tile.hasCoin = false;
						if (this.board.mission.collectCoin > 0 && this.board.refreshGoals(true)) {
							if (listener != null) {
								listener.onBoardChanged();
							}
						}
					}
					
					if (applyChanges) {
						board.removeTile(x, y);
					}
				}

				if (applyChanges) tiles[x][y] = null;
			}

		} else if (tile.isObstacle() && tile.backplaneCount > 0) {
			breakCellType(x, y);
		} else if (tile.hasKind(Tile.CellKind.Torch)) {
			igniteTorch(x, y);
		} else if (tile.hasKind(Tile.CellKind.Child)) {
			// A Child cell forwards the hit to its parent, with itself as the origin.
			Tile.CellKind breakType = Tile.CellKind.sqEmpty;
			if(board.tileAt(tile.parentCell.x, tile.parentCell.y).hasKind(Tile.CellKind.BigSLocker)
					&& board.tileAt(tile.parentCell.x, tile.parentCell.y).blockerColors.size() > 0) {
				breakType = board.tileAt(tile.parentCell.x, tile.parentCell.y).blockerColors.get(0);
			}
			breakCell(breakType, tile.parentCell.x, tile.parentCell.y, true, x, y);
		} else if (tile.hasKind(Tile.CellKind.LockerU)) {
			openLocker(x, y);
		}else if (tile.hasKind(Tile.CellKind.FlipOn)) {
			breakFlipBlocker(x, y);
		}else if (tile.hasKind(Tile.CellKind.Spider)) {
			killSpider(x, y);
		}
	}

	private void toggleFlipDoors() {
		// Đảo ngược trạng thái của tất cả flip blockers
		if (this.board.mission.clearFlipDone >= this.board.mission.clearFlip) return;
		// Stops once clearFlipDone reaches clearFlip. States swap 0 and 1 and swap 2 and 3, and 5
		// goes to 1. Any other state keeps its value, but its icon is still redrawn.
		for (int y = this.board.startY; y < this.board.startY + this.board.size; y++) {
			for (int x = this.board.startX; x < this.board.startX + this.board.size; x++) {
				Tile tile = this.board.tileAt(x, y);
				boolean changed = false;
				if(tile.hasKind(Tile.CellKind.FlipOn)) {
					if(tile.state == 0) {
						tile.state = 1;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorClose);
					} else if(tile.state == 1) {
						tile.state = 0;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorOpen);
					} else if(tile.state == 2) {
						tile.state = 3;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorClose);
					} else if(tile.state == 3) {
						tile.state = 2;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorOpen);
					}else if(tile.state == 5) {
						tile.state = 1;
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorClose);
					}
					changed = true;
				}
				if(changed) {
					Actor actor = getTile(x, y, true);
					if (actor != null) {
						((TileView)actor).updateIcon(tile);
					}
				}
			}
		}
	}
	
	private void tickSpiderDoors() {
		// Counts every spider's state down, wrapping back to 2 below zero
		if (this.board.mission.clearSpiderDone >= this.board.mission.clearSpider) return;
		// Stops once clearSpiderDone reaches clearSpider. The sound is chosen before the wrap, so
		// from 0 the state goes to -1, plays DoorClose and becomes 2. Going from 2 to 1 also
		// closes, and from 1 to 0 opens.
		for (int y = this.board.startY; y < this.board.startY + this.board.size; y++) {
			for (int x = this.board.startX; x < this.board.startX + this.board.size; x++) {
				Tile tile = this.board.tileAt(x, y);
				boolean changed = false;
				if(tile.hasKind(Tile.CellKind.Spider)) {
					tile.state--;
					if(tile.state == 0) {
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorOpen);
					}else {
						SoundManager.getInstance().play(SoundManager.SoundEvent.DoorClose);
					}
					
					if(tile.state < 0) {
						tile.state = 2;
					}
					changed = true;
				}
				if(changed) {
					Actor actor = getTile(x, y, true);
					if (actor != null) {
						((TileView)actor).updateIcon(tile);
					}
				}
			}
		}
	}
	
	/**
	 * Turns random cells from bonusCells into specials at the end of the board, spending
	 * movesLeft. Each pick lifts the piece into tileLayer and hands it to the listener. When the
	 * listener completes, the piece scores 500, gets a random level from 2 to 4, pops and returns
	 * to fruitLayer.
	 */
	private void spreadToxic() {
		SoundManager.getInstance().play(SoundManager.SoundEvent.ToxicStretch);
		int spread = 0;
		// At most four spreads per call, each using one unit of movesLeft. bonusCells must
		// hold a cell for every spread, since each pick removes one.
		while (this.movesLeft > 0 && spread < 4) {
			int index = MathUtils.random(0, bonusCells.size() - 1);
			
			Cell cell = bonusCells.get(index);
			bonusCells.remove(index);
			final Actor tileActor = getTile(cell.x, cell.y, true);
			if (tileActor != null) {
				if (tileLayer != null) {
					tileLayer.addActor(tileActor);
					if (listener != null) {
						listener.onToxicSpread(tileActor, new BoardHost.Callback() {
							public void onComplete() {
								showScorePopup(500, cell.x, cell.y, board.tileAt(cell.x, cell.y).getKind());
								board.tileAt(cell.x, cell.y).level = MathUtils.random(2, 4);
								TileView view = (TileView) tileActor;
								view.updateIcon(board.tileAt(cell.x, cell.y));
								view.addAction(Actions.sequence(
										Actions.scaleBy(0.25f, 0.25f, 0.1f, Interpolation.sine), Actions.delay(0.1f),
										Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.sine)));
								fruitLayer.addActor(tileActor);
							}
						});
					}
				}
			}
			
			spread++;
			if (listener != null) {
				listener.updateToxic(false);
			}
			this.movesLeft--;
		}
	}
	
	/**
	 * Links a match to its first super-chained cell. Each cell without a chainTarget, the target
	 * included, gets one and sends a sprite there, and each arrival breaks one layer, so a
	 * three-cell match with one chained cell breaks three layers. Because the target now has a
	 * chainTarget, clearCell doesn't break its chain and leaves that to the sprites.
	 */
	private void linkSuperChain(final CellList group) {
		Cell cellTarget = null;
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
				if (this.board.tileAt(bx, by).chainTarget == null) {
					this.board.tileAt(bx, by).chainTarget = target;
					final TextureSprite back = new TextureSprite(
							GameAssets.getMainIcon().findRegion("super_chain_back"), TILE_SIZE, TILE_SIZE);
					back.setPosition(bx * TILE_SIZE, ((this.board.height - 1 ) - by) * TILE_SIZE);
					this.effectLayer.addActorAt(0, back);
					int distSquared = (target.y - by) * (target.y - by)
							+ (target.x - bx) * (target.x - bx);
					// Travel takes 0.2 seconds per cell of straight-line distance, so a cell 3
					// away takes 0.6 seconds. The target's own sprite arrives as soon as the
					// 0.15-second delay ends.
					float moveTime = (float) Math.sqrt(distSquared) * 0.2F;
					
					back.addAction(Actions.sequence(Actions.delay(0.15F),
					Actions.moveTo(target.x * TILE_SIZE, ((this.board.height - 1 ) - target.y) * TILE_SIZE, moveTime),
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

	private boolean shuffleBoard() {
		// The view for board cell (col, row) sits at x = col * 70, y = (rows - 1 - row) * 70,
		// because board row 0 is drawn at the top. The centre of the visible span is where tiles
		// gather before shuffling. With startX 0 and size 9, cx = 8 / 2 * 70 = 280.
		float cx = (board.startX + (board.size - 1) / 2f) * TILE_SIZE;
		float cy = (board.height - 1 - (board.startY + (board.size - 1) / 2f)) * TILE_SIZE;
		
		// Each cell is packed as x × height + y. With height 9, (3, 4) becomes 31, and 31 / 9 = 3
		// and 31 % 9 = 4 unpack it.
		ArrayList<Integer> cells = new ArrayList<Integer>();
		for (int x = board.startX; x < board.startX + board.size; ++x)
			for (int y = board.startY; y < board.startY + board.size; ++y) {
				Tile tile = board.tileAt(x, y);
				// Only shuffle cells that don't have a animation
				if (Tile.isMatchable(tile.getKind())
					&& !tile.falling
					&& tile.level == 1) {
					cells.add(x * board.height + y);
					Actor act = getTile(x, y, true);
					if (act != null) {
						tileLayer.addActor(act);
						float rx = MathUtils.random(0.0F, 35.0F); 
						float ry = MathUtils.random(0.0F, 35.0F);
						final TileView view = (TileView)act;
						// Views gather at the centre, jiggle four times and return to fruitLayer.
						// flashSpecialTiles later slides them to their new cells.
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
			// Each listed cell swaps with a random one in the model and in tiles together, keeping
			// the two in step.
			for (int i = 0; i < size; ++i) {
				int k = MathUtils.random(0, size - 1);
				if (i == k)
					continue;
				
				int fromX = cells.get(i) / board.height;
				int fromY = cells.get(i) % board.height;
				int toX = cells.get(k) / board.height;
				int toY = cells.get(k) % board.height;
				
				// Shuffle in Board
				board.tileAt(fromX, fromY).swapWith(
					board.tileAt(toX, toY));
				// Shuffle also in Scene
				TileView t = tiles[fromX][fromY];
				tiles[fromX][fromY] = tiles[toX][toY];
				tiles[toX][toY] = t;
			}
			
			++rounds;
			// A round is accepted when board.getEmptyCells is empty and board.getMissingCells
			// isn't. After 40 rounds the shuffle gives up and returns false, which RefreshBoard
			// turns into RefreshFail or Finish.
			if (board.getEmptyCells().isEmpty()
				&& !board.getMissingCells().isEmpty()) {
				break;
			}
			if (rounds == 40) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A cell inside the full grid is valid unless it is a hole that is falling.
	 */
	private boolean isValidCell(int col, int row) {
		if (col < 0 || col >= board.columns 
				|| row < 0 || row >= board.height)
			return false;
		Tile tile = board.tileAt(col, row);
		if (!tile.hasKind(Tile.CellKind.Hole) 
				|| !board.tileAt(col, row).falling) {
			return true;
		}
		return false;
	}
	
	/**
	 * Slides each plain level-1 piece view to its own cell in 0.3 seconds. After shuffleBoard this
	 * carries the views from the centre to their new cells.
	 */
	private void flashSpecialTiles() {
		for (int x = board.startX; x < board.startX + board.size; ++x)
		for (int y = board.startY; y < board.startY + board.size; ++y) {
			Tile tile = board.tileAt(x, y);
			if (Tile.isMatchable(tile.getKind())
					&& !tile.falling
					&& tile.level == 1) {
				Actor act = getTile(x, y, true);
				if (act == null)
					continue;
				
				float cy = (board.height - 1 - y) * TILE_SIZE;
				final TileView view = (TileView)act;
				tileLayer.addActor(act);
				view.addAction(
					sequence(
						Actions.moveTo(x * TILE_SIZE, cy, 0.3f, Interpolation.linear),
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
		// from is never cleared through onCellMoved.
		final Cell cellCopy = new Cell(cell);
		ExplosionAnimation explosion = new ExplosionAnimation(cellCopy, board,
			new BoardHost.CellMoveListener() {
				@Override
				public void onCellMoved(int col, int row) {
					if (cellCopy.x != col || cellCopy.y != row) {
						BoardScene.this.clearCell(col, row, true, true, 50, true, true);
					}
				}
			});
		// Stretch is spread over the blast area before it runs. The actor sits in actionLayer, so
		// Effect waits for it.
		markStretch(explosion.getCells(), false);
		actionLayer.addActor(explosion);
		SoundManager.getInstance().play(SoundManager.SoundEvent.Explostion);

		flingTilesToward(cell);
	}

	/**
	 * Starts a turn cycle. With several scroll positions, the board slides 1.5 seconds to each
	 * position past the current one, then scrollIndex flips between the first and last, the
	 * visible square moves and CheckBoard starts. Otherwise CheckBoard starts at once. The resting
	 * offset is saved after any move.
	 */
	private void startPathCycle() {
		fallen = false;
		toxicSpreadBlock = 1;
		
		skeletonThrowBlock = 0;
		if (board.scrollCells.size() > 1) {
			ParallelAction actions = new SequenceAction();
			// From index 0 the walk runs forward to the last position, otherwise backward to the
			// first.
			int step = board.scrollIndex == 0 ? 1 : -1;
			for (int p = board.scrollIndex + step; p >= 0 && p < board.scrollCells.size(); p += step) {
				Cell c = board.scrollCells.get(p);
				float offX = 0 - c.x * TILE_SIZE;
				if (c.x != 0)
					offX -= 0;
				// offY = -(height - size - c.y) × 70. On an 18-row board with a 9-row view, c.y =
				// 0 gives -630 and c.y = 9 gives 0.
				float offY = 0 - (board.height - board.size - c.y) * TILE_SIZE;
				if (c.y == 0 && board.height > board.size)
					offY -= 0;
				actions.addAction(moveTo(offX, offY, 1.5f));
			}
			addAction(sequence(delay(0.3f), actions,
				run(new Runnable() {
					@Override
					public void run() {
						board.scrollIndex = board.scrollIndex == 0 ? board.scrollCells.size() - 1 : 0;
						board.startY = board.scrollCells.get(board.scrollIndex).y;
						board.startX = board.scrollCells.get(board.scrollIndex).x;
						board.refreshCells();
						forceRefresh = true;
						state = BoardState.CheckBoard;
						offsetX = getX();
						offsetY = getY();
					}
				})));
			
		} else {
			board.refreshCells();
			forceRefresh = true;
			state = BoardState.CheckBoard;
			offsetX = getX();
			offsetY = getY();
		}
	}

	/**
	 * Runs a BombAnimation from the cell. Its listener clears each reached cell except the centre,
	 * with neighbours untouched and a 50 bonus, and then the pieces are flung.
	 */
	final void runBombExplosion(Cell cell) {
		final Cell cellCopy = new Cell(cell);
		BombAnimation effect = new BombAnimation(cellCopy, board, 
			new BoardHost.CellMoveListener() {
				@Override
				public void onCellMoved(int col, int row) {
					if (cellCopy.x != col || cellCopy.y != row)
						BoardScene.this.clearCell(col, row, true, true, 50, true, true);
				}
			});
		markStretch(effect.getCells(), false);
		actionLayer.addActor(effect);
		
		SoundManager.getInstance().play(SoundManager.SoundEvent.Explostion);

		flingTilesToward(cell);
	}

	/**
	 * Sends a flyer from (col, row) to a cell chosen by board.collectCell, which is recorded in
	 * effectCells. A glow grows at the start, the flyer turns toward its target and flies there,
	 * and HitFeedback takes over on arrival. phase adds an overlay: 2 a horizontal bolt, 3 a
	 * vertical bolt, 4 or 5 the target kind's bomb icon.
	 */
	private void playBugFlyEffect(final int col, final int row,
		Tile.CellKind kind, final int phase, final Tile.CellKind target) 
	{
		final boolean front = board.tileAt(col, row).backplane == Tile.BackplaneType.Stretch;
		Cell last = board.collectCell(col, row, effectCells);
		String kindName = kind.toString();
		// Type6 uses the Type1 frames.
		if (kind.equals(Tile.CellKind.Type6))
			kindName = "Type1";
		effectCells.add(last);
		// An x of -1 means there is no target, and nothing is shown.
		if (last.x == -1) {
			return;
		}

		TextureSprite glow = new TextureSprite(
			GameAssets.getMainIconEffect().findRegion("light_special"));
		final float centerX = (0.5f + col) * TILE_SIZE;
		final float centerY = (board.height - 1 - row + 0.5f) * TILE_SIZE;
		glow.setPosition(centerX - glow.getWidth() / 2.0f, 
			centerY - glow.getHeight() / 2.0f);
		glow.setOrigin(Align.center);
		glow.setScale(0.7f);
		glow.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		final TextureSprite glowCopy = glow;
		glow.addAction(sequence(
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
					glowCopy.remove();
				}
			})
		));
		effectLayer.addActor(glow);
		
		
		final AnimatedSprite glyph = new AnimatedSprite(GameAssets.getMainEffectSprite()
			.findRegions("bug_" + kindName + "_swing"), 0.02f);
		glyph.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
		glyph.setOrigin(glyph.getWidth() / 2.0f, glyph.getHeight() / 2.0f);
		glyph.setScale(0.7777778F);

		float origX = centerX - glyph.getWidth() / 2.0f;
		float origY = (board.height - 1 - row + 0.5f) * TILE_SIZE - glyph.getHeight() / 2.0f;
		Group root = new Group();
		root.setSize(glyph.getWidth(), glyph.getHeight());
		root.setPosition(origX, origY);
		root.setOrigin(glyph.getWidth() / 2.0f, glyph.getHeight() / 2.0f);
		root.addActor(glyph);
		
		if (phase > 1) {
			if (phase == 2) {
				Actor thunder = new TextureSprite(GameAssets.getMainIconEffect().findRegion("bug_thunderh"));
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
				Actor boomIcon = new TextureSprite(GameAssets.getMainIcon()
					.findRegion(target.toString() + "_boom"));
				boomIcon.setOrigin(Align.center);
				boomIcon.setScale(0.4f);
				boomIcon.setPosition(
					(root.getWidth() - boomIcon.getWidth()) / 2.0f + 3.0f, 
					(root.getHeight() - boomIcon.getHeight()) / 2.0f - 3.0f);
				root.addActor(boomIcon);
			}
		}

		float tx = ((last.x + 0.5f) * TILE_SIZE 
			- glyph.getWidth() / 2.0f);
		float ty = ((board.height - 1 - last.y + 0.5f) * TILE_SIZE
			- glyph.getHeight() / 2.0f);
		float dx = tx - origX;
		float dy = ty - origY;
		// Flight time grows with the distance to the target cell
		float t = (float)Math.sqrt(dy * dy + dx * dx) * 0.18f / TILE_SIZE;
		
		// Flight takes 0.18 seconds per cell, so a target three cells away takes 0.54 seconds. The
		// angle is measured from straight up: a target straight to the right gives -90, stored as
		// 270.
		double angle = Math.atan2(dy, dx);
		float degrees = (float)Math.toDegrees(angle - Math.PI / 2);
		if (degrees < 0.0f)
			degrees += 360.0f;
		root.setRotation(degrees);

		SoundManager.getInstance().play(SoundManager.SoundEvent.MagicBugFly);

		root.addAction(
			sequence(
				moveTo(tx, ty, t), 
				run(new HitFeedback(this, last, tx, root, ty, front, col, row, phase, kind))));
		tileLayer.addActor(root);
	}
	
	/**
	 * Runs an arrow along each level path. It fades in at the path start, then at each step turns
	 * to face its travel and slides there in 0.11 seconds per cell. A cell with x = -1 breaks the
	 * path: the arrow fades out, jumps to the next real cell and fades in again.
	 */
	private void showPathArrows() {
		int n = board.level.pathCells.size();
		for (int i = 0; i < n; ++i) {
			final ArrayList<Cell> path = board.level.pathCells.get(i);
			ParallelAction steps = new SequenceAction();
			steps.addAction(alpha(1.0f, 0.2f));


			int col, row;
			if (board.startCells.get(i) != null) {
				col = board.startCells.get(i).x;
				row = board.startCells.get(i).y;
			} else {
				col = path.get(0).x;
				row = path.get(0).y;
			}
			
			final TextureSprite arrow = new TextureSprite(GameAssets.getPlayScreen().findRegion("arrow"));
			arrow.setTouchable(Touchable.disabled);
			arrow.setColor(1.0f, 1.0f, 1.0f, 0.0f);
			arrow.setOrigin(arrow.getWidth() / 2.0f, arrow.getWidth() / 2.0f);
			arrow.setPosition(col * TILE_SIZE + (TILE_SIZE - arrow.getWidth()) / 2.0f, 
				(board.height - 1 - row) * TILE_SIZE + (TILE_SIZE - arrow.getWidth()) / 2.0f);
			
			
			for (int j = 1; j < path.size(); ++j) {
				
					if (path.get(j).x != -1) {
						int rotation = 0;
						int dx = path.get(j - 1).x - path.get(j).x;
						int dy = path.get(j - 1).y - path.get(j).y;

						// The rotation follows where the arrow came from: 180 from a larger row,
						// -90 from the right, 90 from the left, otherwise 0.
						if (dy > 0) {
							rotation = 180;
						} else if (dx > 0) {
							rotation = -90;
						} else if (dx < 0) {
							rotation = 90;
						}
						
						steps.addAction(rotateTo(rotation));
						
						float x = path.get(j).x * TILE_SIZE + (TILE_SIZE - arrow.getWidth()) / 2.0f;
						float y = (board.height - 1 - path.get(j).y) * TILE_SIZE + (TILE_SIZE - arrow.getWidth()) / 2.0f;
						if (path.get(j - 1).x != -1) {
							float step =(Math.abs(path.get(j).x - col) + Math
								.abs(path.get(j).y - row)) * 0.11f;
							steps.addAction(moveTo(x, y, step));
						} else {
							steps.addAction(moveTo(x, y));
							steps.addAction(alpha(1.0f, 0.1f));
						}
						
					} else {
						steps.addAction(alpha(0.0f, 0.1f));
					}
					
					col = path.get(j).x;
					row = path.get(j).y;
			}
			steps.addAction(alpha(0.0f, 0.2f));
			steps.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					arrow.remove();
				}
			}));
			
			arrow.addAction(steps);
			effectLayer.addActor(arrow);
		}
	}

	/**
	 * Shows the current mission step. The blur goes over the board, a help bubble appears at the
	 * step's position, and the step's cells are lifted into effectLayer above the blur. The
	 * bubble's callback, or a swap, calls playNextMatchStep to undo this and advance.
	 */
	private void showLevelMessage() {
		if (!board.mission.hasCollect)
			return;
		
		if (messageBubble != null) {
			messageBubble.remove();
			messageBubble = null;
		}

		Level.Mission mission = board.mission;
		final int idx = mission.stepIndex;
		if (board.level.levelNumber == 270 && idx == 1) {
			mission.hasTimer = true;
		}
		// Past the last step the mission ends without a bubble.
		if (idx >= mission.cellGroups.size()) {
			board.mission.hasCollect = false;
			return;
		}

		if (listener != null) {
			listener.onMessageEnd();
		}

		String text = board.mission.helpTexts.get(idx);
		Cell cell = board.mission.helpPositions.get(idx);
		effectLayer.addActor(blurLayer);
		// The help position's x is shifted by the board's own x before it is converted to stage
		// coordinates.
		Vector2 screen = this.localToStageCoordinates(new Vector2(cell.x - this.getX(), cell.y));
		messageBubble = new LevelData(text, screen.x, screen.y);
		messageBubble.setCallback(new BoardHost.Callback() {
			@Override
			public void onComplete() {
				playNextMatchStep();
			}
		});

		if (listener != null) {
			listener.showOverlay(messageBubble);
		}
		
		CellList goals = board.mission.cellGroups.get(idx);
		for (int i = 0; i < goals.size(); ++i) {
			Cell target = goals.get(i);
			Actor backplane = getTile(target.x, target.y, false);
			if (backplane != null) {
				effectLayer.addActor(backplane);
			}
			
			Actor tileActor = getTile(target.x, target.y, true);
			if (tileActor != null) {
				if (board.level.levelNumber == 270 && idx == 1) {
					if (board.tileAt(target.x, target.y).hasKind(Tile.CellKind.FlipOn))
						effectLayer.addActor(tileActor);
				} else {
					effectLayer.addActor(tileActor);
				}
				
				// Without a timer or highlightFirst, the first two cells wobble. With
				// highlightFirst only the first one does, except on levels 8 and 9.
				if ((i <= 1 && !(board.mission.hasTimer || board.mission.highlightFirst))
					|| (i == 0 && (board.mission.highlightFirst 
						&& !(board.level.levelNumber == 8 || board.level.levelNumber == 9)))) {
					tileActor.addAction(Actions.forever(UiFactory.createRepeatingAction(0.4f, 3)));
				}
			}
		}
	}
	
	/**
	 * Reports the score to the listener and adds it to score, then shows the number above the cell
	 * unless kind is sqEmpty. The kind's name selects the label style.
	 */
	private void showScorePopup(int score, int col, int row, Tile.CellKind kind) {
		if (listener != null) {
			listener.onScore(col, row, score);
			this.score += score;
		}
		if (kind == Tile.CellKind.sqEmpty) {
			return;
		}
		
		float oy = (board.height - 1 - row) * TILE_SIZE;

		final TextLabel text = new TextLabel("" + score, kind.toString());
		text.setPosition((col + 0.5f) * TILE_SIZE - text.getWidth() / 2.0f, oy);
		text.setFontScale(0.85f);
		
		UiFactory.scaleIn(text, 
			run(new Runnable() {
				@Override
				public void run() {
					text.remove();
				}
			}));
		
		topEffectLayer.addActor(text);
	}

	/**
	 * Fires a colour bomb at from. With no partner, when to is (-1, -1), it targets the most
	 * common of the six kinds. With another bomb, the matchable pieces are split between two row
	 * blasts. Otherwise it targets the partner's kind and passes the partner's level on to the
	 * pieces it hits.
	 */
	private void swapAndClear(Cell from, Cell to) {
		SoundManager.getInstance().play(SoundManager.SoundEvent.ColorPop);

		Tile.CellKind kind = Tile.CellKind.sqEmpty;
		int phase = 1;
		if (to.x == -1) {
			// Find the most common tile kind
			int[] count = new int[] { 0, 0, 0, 0, 0, 0 };
			for (int x = board.startX; x < board.startX + board.size; ++x)
			for (int y = board.startY; y < board.startY + board.size; ++y) {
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
			// Ties go to the lower index because the test is strict, so counts 5, 7, 7 pick Type2.
			// With no such pieces at all, kind stays sqEmpty.
			int most = 0;
			for (int i = 1; i < 6; ++i) {
				if (count[i] > count[most]) {
					most = i;
				}
			}
			if (count[most] > 0) {
				kind = Tile.kindOf(most + 1);
			}
		} else {
			kind = board.tileAt(to.x, to.y).getKind();
		}

		if (to.x != -1 && board.tileAt(to.x, to.y).hasKind(Tile.CellKind.icon_special)) {
			CellList fromCells = new CellList();
			CellList toCells = new CellList();
			
			// Color tiles are split alternately between the two targets
			boolean fifty = false;
			for (int x = board.startX; x < board.startX + board.size; ++x)
			for (int y = board.startY; y < board.startY + board.size; ++y) {
				Tile tile = board.tileAt(x, y);
				if (Tile.isMatchable(tile.getKind())) {
					if (fifty) {
						fromCells.add(new Cell(x, y));
					} else {
						toCells.add(new Cell(x, y));
					}
					fifty = !fifty;
				}
			}

			clearCell(from.x, from.y, false, false, 200, true, true);
			activateRow(from, 1, fromCells);

			clearCell(to.x, to.y, false, false, 200, true, true);
			activateRow(to, 1, toCells);
			return;
		} else if (to.x != -1) {
			// Phase 1 clears the pieces plainly. A level of 4, 5 or 7 is copied onto the hit
			// pieces, and any other level above 1 becomes 2 or 3 at random in activateRow.
			phase = board.tileAt(to.x, to.y).level;
		}

		CellList list = new CellList();
		for (int x = board.startX; x < board.startX + board.size; ++x)
		for (int y = board.startY; y < board.startY + board.size; ++y)
			if (board.tileAt(x, y).hasKind(kind)) {
				list.add(new Cell(x, y));
			}

		clearCell(from.x, from.y, false, false, 200, true, true);
		activateRow(from, phase, list);
	}

    /**
     * Starts a RowBlast from startCell over cellList. On completion it clears each non-empty
     * listed cell with a 50 bonus. A Stretch start passes Stretch to the first listed cell. With
     * fruitLevel above 1, the listed pieces are upgraded now, before the blast ends, so their
     * clears fire those specials.
     */
    private void activateRow(Cell startCell, int fruitLevel, CellList cellList) {
        int i;
        if (this.board.tileAt(startCell.x, startCell.y).backplane == BackplaneType.Stretch && cellList.size() > 0 && this.board.tileAt(cellList.get(0).x, cellList.get(0).y).backplane != BackplaneType.Stretch) {
            this.board.tileAt(cellList.get(0).x, cellList.get(0).y).backplane = BackplaneType.Stretch;
            this.board.tileAt(cellList.get(0).x, cellList.get(0).y).dirty = true;
        }
        markStretch(cellList, false);
        for (int j = 0; j < cellList.size(); j++) {
            Cell cell = cellList.get(j);
            if (!this.board.tileAt(cell.x, cell.y).hasKind(CellKind.sqEmpty)) {
                Actor tileActor = getTile(cell.x, cell.y, true);
                if (tileActor instanceof TileView) {
                    ((TileView) tileActor).pulseIcon();
                }
            }
        }
        final CellList finalCellList = cellList;
        RowBlast blast = new RowBlast(startCell, cellList, this.board, new Callback() {
            @Override
            public void onComplete() {
                for (int i = 0; i < finalCellList.size(); i++) {
                    Cell cell = finalCellList.get(i);
                    if (!board.tileAt(cell.x, cell.y).hasKind(CellKind.sqEmpty)) {
                        Actor tileActor = getTile(cell.x, cell.y, true);
                        if (tileActor instanceof TileView) {
                            ((TileView) tileActor).resetIcon();
                        }
                        clearCell(cell.x, cell.y, false, true, 50, true, true);
                    }
                }
            }
        });
        this.actionLayer.addActor(blast);
        if (fruitLevel > 1) {
            for (i = 0; i < cellList.size(); i++) {
                Cell cell = cellList.get(i);
                // Types 4, 5 and 7 are kept as given. Any other level above 1 picks a random type
                // from MathUtils.random(2, 3).
                if (fruitLevel == 4 || fruitLevel == 5 || fruitLevel == 7) {
                    this.board.tileAt(cell.x, cell.y).level = fruitLevel;
                } else {
                    this.board.tileAt(cell.x, cell.y).level = MathUtils.random(2, 3);
                }
                Actor tileActor = getTile(cell.x, cell.y, true);
                if (tileActor != null) {
                    TileView view = (TileView) tileActor;
                    view.updateIcon(this.board.tileAt(cell.x, cell.y));
                    view.addAction(Actions.repeat(3, Actions.sequence(Actions.moveBy(0.25f, 0.25f, 0.1f, Interpolation.linear), Actions.moveBy(-0.25f, -0.25f, 0.1f, Interpolation.linear))));
                }
            }
        }
    }

    private TileView createTile(int col, int row, float x, float y, boolean removable) {
        TileView view = new TileView(this.board.tileAt(col, row), removable);
        view.setPosition(x, y);
        return view;
    }

    // Spreads the stretch backplane over the cells of a line once one of them already has it.
    final void markStretch(CellList cellList, boolean flag) {
        if (this.board.level.stretchCount == 0) {
            return;
        }
        // With flag false, one Stretch cell in the list gives Stretch to each eligible cell. With
        // flag true, only the cells after the first Stretch cell are marked. Holes, torches,
        // pyramids and LockerU cells are never eligible. Marked cells are set dirty for
        // handleStretchCell, and nothing happens when the level has no stretch.
        boolean afterStretch = false;
        Cell prev = null;
        for (Cell cell : cellList) {
            if (this.board.tileAt(cell.x, cell.y).backplane == BackplaneType.Stretch) {
                if (!flag) {
                    prev = cell;
                    break;
                } else {
                    afterStretch = true;
                }
            } else if (afterStretch && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.Hole) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.Torch) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.TorchOn) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.Pyramid) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.PyramidOn) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.LockerU) && this.board.tileAt(cell.x, cell.y).backplane != BackplaneType.Stretch) {
                this.board.tileAt(cell.x, cell.y).backplane = BackplaneType.Stretch;
                this.board.tileAt(cell.x, cell.y).dirty = true;
            }
        }
        if (prev != null) {
            for (Cell cell : cellList) {
                if (!this.board.tileAt(cell.x, cell.y).hasKind(CellKind.Hole) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.TorchOn) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.Torch) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.Pyramid) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.PyramidOn) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.LockerU) && this.board.tileAt(cell.x, cell.y).backplane != BackplaneType.Stretch) {
                    this.board.tileAt(cell.x, cell.y).backplane = BackplaneType.Stretch;
                    this.board.tileAt(cell.x, cell.y).dirty = true;
                }
            }
        }
    }

    /**
     * Fires a horizontal bolt from (col, row). A glow, two banners and two beams are shown, with
     * the banners and beams added through the listener in stage coordinates. A BoltHorizontal
     * actor in actionLayer clears the reached cells except the start.
     */
    final void spawnBoltHorizontal(int col, int row, CellKind boltKind) {
        float centerX = (col + 0.5f) * TILE_SIZE;
        float centerY = (((this.board.height - 1) - row) + 0.5f) * TILE_SIZE;
        final TextureSprite glow = new TextureSprite(GameAssets.getMainIconEffect().findRegion("light_special"));
        glow.setPosition(centerX - (glow.getWidth() / 2.0f), centerY - (glow.getHeight() / 2.0f));
        glow.setZIndex(1);
        glow.setScale(0.3f);
        glow.setColor(1.0f, 1.0f, 1.0f, 0.7f);
        glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(8.0f, 8.0f, 0.6f), Actions.sequence(Actions.delay(0.15f), Actions.alpha(0.2f, 0.35f))), Actions.run(new Runnable() {
            @Override
            public void run() {
                glow.remove();
            }
        })));
        this.tileLayer.addActor(glow);
        Vector2 bannerPos = toStagePos(new Vector2(centerX, centerY));
        LionBanner banner = new LionBanner(boltTemplate);
        banner.setPosition(bannerPos.x, bannerPos.y);
        banner.show();
        listener.addEffect(banner);
        LionBanner banner2 = new LionBanner(boltTemplate);
        banner2.setPosition(bannerPos.x, bannerPos.y);
        banner2.setRotation(180.0f);
        banner2.show();
        listener.addEffect(banner2);
        Vector2 boltPos = toStagePos(new Vector2(centerX, centerY - 35.0f));
        final Group boltLeft = BoltHorizontal.createEffect(boltKind, boltPos.x, boltPos.y, true);
        // Each beam travels 800 units in 1.1428572 seconds, 700 units or ten cells a second.
        boltLeft.addAction(Actions.sequence(Actions.moveBy(-800.0f, 0.0f, 1.1428572f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltLeft.remove();
            }
        })));
        this.listener.addEffect(boltLeft);
        final Group boltRight = BoltHorizontal.createEffect(boltKind, boltPos.x, boltPos.y, false);
        boltRight.rotateBy(180.0f);
        boltRight.addAction(Actions.sequence(Actions.moveBy(800.0f, 0.0f, 1.1428572f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltRight.remove();
            }
        })));
        this.listener.addEffect(boltRight);
        BoltHorizontal bolt = new BoltHorizontal(col, row, boltKind, this.board, new CellMoveListener() {
            @Override
            public void onCellMoved(int cellX, int cellY) {
                if (col != cellX || row != cellY) {
                    clearCell(cellX, cellY, true, true, 50, true, true);
                }
            }
        });
        for (CellList list : bolt.getCellLists()) {
            markStretch(list, false);
        }
        this.actionLayer.addActor(bolt);
        SoundManager.getInstance().play(SoundEvent.Thunder);
    }

    /**
     * Lights a torch and notifies the listener. onBoardChanged fires only when refreshGoals(true)
     * returns true and a listener is set.
     */
    private void igniteTorch(int col, int row) {
        SoundManager.getInstance().play(SoundEvent.FireOn);
        this.board.tileAt(col, row).addKind(CellKind.TorchOn);
        Actor tileActor = getTile(col, row, true);
        if (tileActor instanceof TileView) {
            ((TileView) tileActor).updateIcon(this.board.tileAt(col, row));
        }
        if (this.listener != null) {
            this.listener.onTileUpdated(tileActor);
        }
        if (this.board.refreshGoals(true) && this.listener != null) {
            this.listener.onBoardChanged();
        }
    }

    /**
     * Fires the downward bolt of a combination. chain marks the first of a pair: it shows a glow
     * and, when the BoltDown actor completes, starts spawnBoltRight without chaining back.
     */
    private void spawnBoltDown(int col, int row, CellKind boltKind, boolean chain) {
        final TextureSprite glow;
        float centerX = (col + 0.5f) * TILE_SIZE;
        float centerY = (((this.board.height - 1) - row) + 0.5f) * TILE_SIZE;
        if (chain) {
            glow = new TextureSprite(GameAssets.getMainIconEffect().findRegion("light_special"));
            // The chained glow is centred on the bottom-right corner of the cell.
            glow.setPosition(((col + 1.0f) * TILE_SIZE) - (glow.getWidth() / 2.0f), (((this.board.height - 1) - row) * TILE_SIZE) - (glow.getHeight() / 2.0f));
            glow.setZIndex(1);
            glow.setScale(0.3f);
            glow.setColor(1.0f, 1.0f, 1.0f, 0.8f);
            glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(9.0f, 9.0f, 0.8f), Actions.sequence(Actions.delay(0.15f), Actions.alpha(0.35f, 0.4f))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    glow.remove();
                }
            })));
            this.tileLayer.addActor(glow);
        }
        Vector2 bannerPos = toStagePos(new Vector2(centerX, centerY));
        LionBanner banner = new LionBanner(boltTemplate);
        banner.setPosition(bannerPos.x, bannerPos.y);
        banner.show();
        listener.addEffect(banner);
        LionBanner banner2 = new LionBanner(boltTemplate);
        banner2.setPosition(bannerPos.x, bannerPos.y);
        banner2.setRotation(180.0f);
        banner2.show();
        listener.addEffect(banner2);
        // The cloud sits one row below the struck cell.
        float cloudY = ((((this.board.height - 1) - row) - 1) + 0.5f) * TILE_SIZE;
        Vector2 cloudPos = toStagePos(new Vector2(centerX, cloudY));
        LionBanner cloud = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
        cloud.setPosition(cloudPos.x, cloudPos.y);
        cloud.show();
        this.listener.addEffect(cloud);
        LionBanner cloud2 = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
        cloud2.setPosition(cloudPos.x, cloudPos.y);
        cloud2.setRotation(180.0f);
        cloud2.show();
        this.listener.addEffect(cloud2);
        Vector2 boltPos = toStagePos(new Vector2(centerX, cloudY - 35.0f));
        final Group boltLeft = BoltDown.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltLeft.addAction(Actions.sequence(Actions.moveBy(-800.0f, 0.0f, 1.1428572f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltLeft.remove();
            }
        })));
        this.listener.addEffect(boltLeft);
        final Group boltRight = BoltDown.createEffect(boltKind, boltPos.x, boltPos.y, false);
        boltRight.rotateBy(180.0f);
        boltRight.addAction(Actions.sequence(Actions.moveBy(800.0f, 0.0f, 1.1428572f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltRight.remove();
            }
        })));
        this.listener.addEffect(boltRight);
        BoltDown bolt = new BoltDown(col, row, boltKind, this.board, new CellMoveListener() {
            @Override
            public void onCellMoved(int cellX, int cellY) {
                if (col != cellX || row != cellY) {
                    clearCell(cellX, cellY, true, true, 50, true, true);
                }
            }
        });
        // With stretch in the level, a Stretch start also passes Stretch to the cell below.
        if (this.board.level.stretchCount > 0) {
            if (this.board.tileAt(col, row).backplane == BackplaneType.Stretch && this.board.inBounds(col, row + 1)) {
                Tile tile = this.board.tileAt(col, row + 1);
                if (!tile.hasKind(CellKind.Hole) && tile.backplane != BackplaneType.Stretch) {
                    tile.backplane = BackplaneType.Stretch;
                    tile.dirty = true;
                }
            }
            for (CellList list : bolt.getCellLists()) {
                markStretch(list, false);
            }
        }
        if (chain) {
            bolt.setOnComplete(new Callback() {
                @Override
                public void onComplete() {
                    spawnBoltRight(col, row, boltKind, false);
                }
            });
        }
        this.actionLayer.addActor(bolt);
        SoundManager.getInstance().play(SoundEvent.Thunder);
    }

    /**
     * Brings the backplane view in line with the model. The view is removed when the backplane is
     * None and created at the back of backLayer when missing.
     */
    private void updateTileSprite(int col, int row) {
        Actor actor = getTile(col, row, false);
        if (this.board.tileAt(col, row).backplane == BackplaneType.None) {
            if (actor != null) {
                actor.remove();
                this.cellViews[col][row] = null;
                return;
            }
            return;
        }
        if (actor == null) {
            CellView cellView = new CellView(this.board.tileAt(col, row));
            cellView.setPosition(col * TILE_SIZE, ((this.board.height - 1) - row) * TILE_SIZE);
            this.backLayer.addActorAt(0, cellView);
            this.cellViews[col][row] = cellView;
        }
    }

    /**
     * Vertical form of spawnBoltHorizontal. The banners turn by ±90, and the beams travel 1344
     * units in 1.92 seconds, the same 700 units a second.
     */
    final void spawnBoltVertical(int col, int row, CellKind boltKind) {
        float centerX = (col + 0.5f) * TILE_SIZE;
        float centerY = (((this.board.height - 1) - row) + 0.5f) * TILE_SIZE;
        final TextureSprite glow = new TextureSprite(GameAssets.getMainIconEffect().findRegion("light_special"));
        glow.setPosition(centerX - (glow.getWidth() / 2.0f), centerY - (glow.getHeight() / 2.0f));
        glow.setZIndex(1);
        glow.setScale(0.3f);
        glow.setColor(1.0f, 1.0f, 1.0f, 0.8f);
        glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(8.0f, 8.0f, 0.6f), Actions.sequence(Actions.delay(0.15f), Actions.alpha(0.2f, 0.35f))), Actions.run(new Runnable() {
            @Override
            public void run() {
                glow.remove();
            }
        })));
        this.tileLayer.addActor(glow);
        Vector2 bannerPos = toStagePos(new Vector2(centerX, centerY));
        LionBanner banner = new LionBanner(boltTemplate);
        banner.setPosition(bannerPos.x, bannerPos.y);
        banner.setRotation(90.0f);
        banner.show();
        listener.addEffect(banner);
        LionBanner banner2 = new LionBanner(boltTemplate);
        banner2.setPosition(bannerPos.x, bannerPos.y);
        banner2.setRotation(-90.0f);
        banner2.show();
        listener.addEffect(banner2);
        Vector2 boltPos = toStagePos(new Vector2(centerX, centerY - 35.0f));
        final Group boltDown = BoltHorizontal.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltDown.rotateBy(90.0f);
        boltDown.addAction(Actions.sequence(Actions.moveBy(0.0f, -1344.0f, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltDown.remove();
            }
        })));
        this.listener.addEffect(boltDown);
        final Group boltUp = BoltHorizontal.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltUp.rotateBy(-90.0f);
        boltUp.addAction(Actions.sequence(Actions.moveBy(0.0f, 1344.0f, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltUp.remove();
            }
        })));
        this.listener.addEffect(boltUp);
        BoltVertical bolt = new BoltVertical(col, row, boltKind, this.board, new CellMoveListener() {
            @Override
            public void onCellMoved(int cellX, int cellY) {
                if (col != cellX || row != cellY) {
                    clearCell(cellX, cellY, true, true, 50, true, true);
                }
            }
        });
        for (CellList list : bolt.getCellLists()) {
            markStretch(list, false);
        }
        this.actionLayer.addActor(bolt);
        SoundManager.getInstance().play(SoundEvent.Thunder);
    }

    /**
     * Fires the rightward bolt of a combination from the seam between col and col + 1. chain shows
     * a glow and starts spawnBoltDown without chaining back on completion. A Stretch start passes
     * Stretch to the cell at col + 1.
     */
    private void spawnBoltRight(int col, int row, CellKind boltKind, boolean chain) {
        float centerX = (col + 0.5f) * TILE_SIZE;
        float centerY = (((this.board.height - 1) - row) + 0.5f) * TILE_SIZE;
        if (chain) {
            final TextureSprite glow = new TextureSprite(GameAssets.getMainIconEffect().findRegion("light_special"));
            glow.setPosition(((col + 1.0f) * TILE_SIZE) - (glow.getWidth() / 2.0f), (((this.board.height - 1) - row) * TILE_SIZE) - (glow.getHeight() / 2.0f));
            glow.setZIndex(1);
            glow.setScale(0.3f);
            glow.setColor(1.0f, 1.0f, 1.0f, 0.8f);
            glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(9.0f, 9.0f, 0.8f), Actions.sequence(Actions.delay(0.15f), Actions.alpha(0.35f, 0.4f))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    glow.remove();
                }
            })));
            this.tileLayer.addActor(glow);
        }
        Vector2 bannerPos = toStagePos(new Vector2(centerX, centerY));
        LionBanner banner = new LionBanner(boltTemplate);
        banner.setPosition(bannerPos.x, bannerPos.y);
        banner.setRotation(90.0f);
        banner.show();
        this.listener.addEffect(banner);
        LionBanner banner2 = new LionBanner(boltTemplate);
        banner2.setPosition(bannerPos.x, bannerPos.y);
        banner2.setRotation(-90.0f);
        banner2.show();
        this.listener.addEffect(banner2);
        Vector2 cloudPos = toStagePos(new Vector2(((col + 1) + 0.5f) * TILE_SIZE, centerY));
        LionBanner cloud = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
        cloud.setPosition(cloudPos.x, cloudPos.y);
        cloud.setRotation(90.0f);
        cloud.show();
        this.listener.addEffect(cloud);
        LionBanner cloud2 = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
        cloud2.setPosition(cloudPos.x, cloudPos.y);
        cloud2.setRotation(-90.0f);
        cloud2.show();
        this.listener.addEffect(cloud2);
        Vector2 boltPos = toStagePos(new Vector2((col + 1.0f) * TILE_SIZE, centerY - 35.0f));
        final Group boltDown = BoltDown.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltDown.rotateBy(90.0f);
        boltDown.addAction(Actions.sequence(Actions.moveBy(0.0f, -1344.0f, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltDown.remove();
            }
        })));
        this.listener.addEffect(boltDown);
        final Group boltUp = BoltDown.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltUp.rotateBy(-90.0f);
        boltUp.addAction(Actions.sequence(Actions.moveBy(0.0f, 1344.0f, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltUp.remove();
            }
        })));
        this.listener.addEffect(boltUp);
        BoltRight bolt = new BoltRight(col, row, boltKind, this.board, new CellMoveListener() {
            @Override
            public void onCellMoved(int cellX, int cellY) {
                if (col != cellX || row != cellY) {
                    clearCell(cellX, cellY, true, true, 50, true, true);
                }
            }
        });
        if (this.board.level.stretchCount > 0) {
            if (this.board.tileAt(col, row).backplane == BackplaneType.Stretch && this.board.inBounds(col + 1, row)) {
                Tile tile = this.board.tileAt(col + 1, row);
                if (!tile.hasKind(CellKind.Hole) && tile.backplane != BackplaneType.Stretch) {
                    tile.backplane = BackplaneType.Stretch;
                    tile.dirty = true;
                }
            }
            for (CellList list : bolt.getCellLists()) {
                markStretch(list, false);
            }
        }
        if (chain) {
            bolt.setOnComplete(new Callback() {
                @Override
                public void onComplete() {
                    spawnBoltDown(col, row, boltKind, false);
                }
            });
        }
        this.actionLayer.addActor(bolt);
        SoundManager.getInstance().play(SoundEvent.Thunder);
    }

	public void startCellEffects() {
		// Lowers each obstacle's outermost count to 1 and queues one break per cell, 0.1 seconds
		// apart, in one sequence on this group. The last step enters Effect, so the board resolves
		// after the final break. Ice also cuts chain and super chain to 1 and breaks them right
		// after the ice.
		ParallelAction seq = new SequenceAction();

		// Only the square of size by size cells from startX and startY is visited, so cells
		// outside that square keep their layers.
		for (int i = board.startX; i < board.startX + board.size; ++i) {
			for (int j = board.startY; j < board.startY + board.size; ++j) {
				final Tile tile = board.tileAt(i, j);
				if (tile.ice > 0) {
					tile.ice = 1;
					if (tile.chain > 0) {
						tile.chain = 1;
					}
					if (tile.superChain > 0) {
						tile.superChain = 1;
					}
					seq.addAction(Actions.delay(0.1F));
					final int col = i;
					final int row = j;
					seq.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakIce(col, row, true);
							if (tile.chain > 0) {
								BoardScene.this.breakChain(col, row);
							}

							if (tile.superChain > 0) {
								BoardScene.this.breakSuperChain(col, row);
							}

						}
					}));
				} else if (tile.chain > 0) {
					// A chained cell loses its super chain outright.
					tile.chain = 1;
					tile.superChain = 0;
					seq.addAction(Actions.delay(0.1F));
					final int col = i;
					final int row = j;
					seq.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakChain(col, row);
						}
					}));
				} else if (tile.superChain > 0) {
					tile.superChain = 1;
					seq.addAction(Actions.delay(0.1F));
					final int col = i;
					final int row = j;
					seq.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakSuperChain(col, row);
						}
					}));
				} else if (tile.hits > 0) {
					tile.hits = 1;
					seq.addAction(Actions.delay(0.1F));
					final int col = i;
					final int row = j;
					seq.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakCell(Tile.CellKind.sqEmpty, col, row, true, col, row);
						}
					}));
				} else if ((tile.backplaneCount > 0) && ((tile.backplane == Tile.BackplaneType.FindKey)
						|| (tile.backplane == Tile.BackplaneType.RockBackplane))) {
					tile.backplaneCount = 1;
					seq.addAction(Actions.delay(0.1F));
					final int col = i;
					final int row = j;
					seq.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakCellType(col, row);
						}
					}));
				} else if (tile.hasKind(Tile.CellKind.FlipOn)) {
					tile.state = 0;
					seq.addAction(Actions.delay(0.1F));
					final int col = i;
					final int row = j;
					seq.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.breakFlipBlocker(col, row);
						}
					}));
				} else if (tile.hasKind(Tile.CellKind.Spider)) {
					tile.state = 0;
					seq.addAction(Actions.delay(0.1F));
					final int col = i;
					final int row = j;
					seq.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							BoardScene.this.killSpider(col, row);
						}
					}));
				}
			}
		}

		seq.addAction(Actions.delay(0.1F));
		seq.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				BoardScene.this.state = BoardState.Effect;
			}
		}));
		addAction(seq);
	}

	/**
	 * Marks the board finished through clearSelection, then sets specialsPending and movesLeft, so
	 * the next PrepareWait enters AutoMove and spends them. levelType rises by one while it is
	 * below 6.
	 */
	public void useBooster(int moves) {
		this.clearSelection();
		specialsPending = true;
		movesLeft = moves;
		if (this.board.level.levelType < 6) {
			this.board.level.levelType = this.board.level.levelType + 1;
		}

	}

	/**
	 * Sets boardFinished and finishing and drops pending specials, so the next PrepareWait goes to
	 * AutoMove.
	 */
	public void clearSelection() {

		specialsPending = false;
		movesLeft = 0;
		boardFinished = true;
		finishing = true;
	}

	public Actor getTile(int x, int y, boolean fruitLayer) {
		// Passing true returns a TileView; the swap code casts on that.
		if (fruitLayer) {
			return this.tiles[x][y];
		} else {
			return this.cellViews[x][y];
		}
	}

	// Cells are 70 units square; row indices count down from the top of the board.
	public Cell screenToCell(float ix, float iy) {
		// With height 9, (150, 100) gives column 2 and row 9 - 1 - 1 = 7.
		return new Cell((int) (ix / TILE_SIZE),
				this.board.height - 1 - (int) (iy / TILE_SIZE));
	}

	/**
	 * Closes the current mission step. The blur and bubble go, the step's backplanes return to the
	 * back of backLayer and its pieces to their draw order, the first two lose their wobble unless
	 * a timer runs, and stepIndex advances.
	 */
	public void playNextMatchStep() {
		final Level.Mission mission = this.board.mission;
		if (!mission.hasCollect) {
			return;
		}
		int index = mission.stepIndex;
		if (this.blurLayer.hasParent()) {
			this.blurLayer.remove();
		}

		if ((this.messageBubble != null) && (this.messageBubble.hasParent())) {
			this.messageBubble.remove();
			this.messageBubble = null;
		}

		// Past the last group the mission ends.
		if (index >= this.board.mission.cellGroups.size()) {
			this.board.mission.hasCollect = false;
		} else {
			CellList group = this.board.mission.cellGroups.get(index);
			for (int i = 0; i < group.size(); i++) {
				Cell c = group.get(i);
				Actor backplane = this.getTile(c.x, c.y, false);
				if (backplane != null) {
					this.backLayer.addActorAt(0, backplane);
				}
				Actor tileActor = this.getTile(c.x, c.y, true);
				if (tileActor != null) {
					if (this.board.tileAt(c.x, c.y).canAttach()) {
						this.fruitLayer.removeActor(tileActor);
						this.attachToNeighbor(tileActor, c);
					} else {
						this.fruitLayer.addActor(tileActor);
					}
					if ((i <= 1) && (!this.board.mission.hasTimer)) {
						tileActor.clearActions();
						tileActor.setColor(1.0F, 1.0F, 1.0F, 1.0F);
						tileActor.setRotation(0.0F);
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

	/**
	 * Creates the layers, the view grids sized columns × height, the starting views for each
	 * non-hole path cell, and the input listener. It has to run once before play starts.
	 */
	public void buildBoard() {
		this.addCellSprites();
		this.backLayer = new Group();
		this.addActor(this.backLayer);
		this.fruitLayer = new Group();
		this.addActor(this.fruitLayer);
		this.effectLayer = new Group();
		this.addActor(this.effectLayer);
		this.tileLayer = new Group();
		this.addActor(this.tileLayer);
		this.topEffectLayer = new Group();
		this.addActor(this.topEffectLayer);
		this.actionLayer = new Group();
		this.addActor(this.actionLayer);
		this.cellViews = (CellView[][]) Array.newInstance(CellView.class,
				this.board.columns, this.board.height);
		this.tiles = (TileView[][]) Array.newInstance(TileView.class,
				this.board.columns, this.board.height);
		this.itemGrid = (TileView[][]) Array.newInstance(TileView.class,
				this.board.columns, this.board.height);
		int i = 0;

		for (int len = this.board.fallPaths.size(); i < len; ++i) {
			ArrayList<Cell> path = this.board.fallPaths.get(i);
			int pathSize = path.size();

			for (int j = 0; j < pathSize; ++j) {
				int ix = path.get(j).x;
				int iy = path.get(j).y;
				float x = 0.0F + ix * TILE_SIZE;
				float y = 0.0F
						+ (this.board.height - 1 - iy) * TILE_SIZE;
				if ((this.board.tileAt(ix, iy) != null)
						&& (!this.board.tileAt(ix, iy).hasKind(Tile.CellKind.Hole))) {
					if (this.board.tileAt(ix, iy).backplane != Tile.BackplaneType.None) {
						CellView cellView;
						(cellView = new CellView(this.board.tileAt(ix, iy)))
								.setPosition(x, y);
						cellView.setSize(TILE_SIZE, TILE_SIZE);
						this.backLayer.addActor(cellView);
						this.cellViews[ix][iy] = cellView;
					}

					if (!this.board.tileAt(ix, iy).hasKind(Tile.CellKind.sqEmpty)) {
						TileView tileView = this.createTile(ix, iy, x, y, true);
						this.tiles[ix][iy] = tileView;
						this.fruitLayer.addActor(tileView);
					}
				}
			}
		}

		// Attachable pieces are re-added from the bottom row up, so lower rows draw first and each
		// row draws over the one below.
		TileView previous = null;

		int row;
		for (row = this.board.height - 1; row >= 0; --row) {
			for (int col = 0; col < this.board.columns; ++col) {
				if ((this.board.tileAt(col, row).canAttach())
						&& (this.tiles[col][row] != null)) {
					this.fruitLayer.removeActor(this.tiles[col][row]);
					if (previous == null) {
						this.fruitLayer.addActorAt(0, this.tiles[col][row]);
					} else {
						this.fruitLayer.addActorAfter(previous, this.tiles[col][row]);
					}

					previous = this.tiles[col][row];
				}
			}
		}

		// Backplanes with a lock status move to the back of backLayer, bottom row first, so the
		// top row's ends up first.
		for (row = this.board.height - 1; row >= 0; --row) {
			for (int col = 0; col < this.board.columns; ++col) {
				if ((this.board.tileAt(col, row).lockStatus != Tile.LockStatus.None)
						&& (this.cellViews[col][row] != null)) {
					this.backLayer.removeActor(this.cellViews[col][row]);
					this.backLayer.addActorAt(0, this.cellViews[col][row]);
				}
			}
		}

		this.setTouchable(Touchable.enabled);
		this.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				BoardScene.this.firstCell = BoardScene.this.screenToCell(x, y);
				if (!BoardScene.this.board.isInside(BoardScene.this.firstCell.x,
						BoardScene.this.firstCell.y)) {
					// A touch outside the board returns false, which drops the gesture, so no drag
					// follows.
					return false;
				}

				if (BoardScene.this.board.mission.hasCollect
						&& BoardScene.this.board.mission.hasTimer) {
					// Any touch on the board closes a timed mission step.
					BoardScene.this.playNextMatchStep();
				}

				if ((BoardScene.this.state == BoardState.Wait)
						&& (!BoardScene.this.board.mission.hasCollect)) {
					// With a booster selected, the touch uses it: the hammer plays,
					// activateBooster runs 0.95 seconds later, and false ends the gesture.
					final Tile.BoosterType booster = BoardScene.this.listener.getSelectedBooster();
					if (booster != Tile.BoosterType.None) {
						// act has no branch for Booster, so the board idles until activateBooster
						// sets Effect.
						BoardScene.this.state = BoardState.Booster;
						final Cell c = new Cell(
								BoardScene.this.firstCell.x,
								BoardScene.this.firstCell.y);

						BoardScene.this.listener.consumeBooster();
						LionBanner hammer = new LionBanner(
								"sprite/hammer.xml", GameAssets.getMainEffect());
						hammer.setPosition((BoardScene.this.firstCell.x + 0.5F) * TILE_SIZE,
								(BoardScene.this.board.height - 1 - BoardScene.this.firstCell.y)
										* TILE_SIZE + 35.0F);
						hammer.addFinishListener(new BoardHost.Callback() {
							@Override
							public void onComplete() {

							}
						});
						BoardScene.this.tileLayer.addActor(hammer);
						BoardScene.this.addAction(Actions.sequence(Actions.delay(0.95F),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										BoardScene.this
												.activateBooster(
														c,
														booster);
									}
								})));
						return false;
					}
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if ((BoardScene.this.state == BoardState.Wait)
						&& (BoardScene.this.board.isInside(
								BoardScene.this.firstCell.x,
								BoardScene.this.firstCell.y))) {
					if (!BoardScene.this.board.mission.hasCollect) {
						// A drag in Wait takes the hint down, except during a mission step.
						BoardScene.this.onDragStart();
					}

					// A drag along a row or column is cut to one step, so from (3, 4) a drag
					// reaching (3, 7) targets (3, 5). A diagonal drag isn't cut and is left to
					// board.trySwap.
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
							Actor secondActor = BoardScene.this.getTile(
									BoardScene.this.secondCell.x,
									BoardScene.this.secondCell.y, true);
							BoardScene.this.stateTimer = 0.0D;
							boolean swappable = BoardScene.this.board.trySwap(
									BoardScene.this.firstCell,
									BoardScene.this.secondCell);
							if (swappable) {
								if (!BoardScene.this.canSwap()) {
									return;
								}

								// A swap closes the mission step on screen.
								BoardScene.this.playNextMatchStep();
								BoardScene.this.board.swapCells(
										BoardScene.this.firstCell.x,
										BoardScene.this.firstCell.y,
										BoardScene.this.secondCell.x,
										BoardScene.this.secondCell.y);
								// Matches are searched around the swapped pair in the swapped
								// model.
								BoardScene.this.matchGroups = BoardScene.this.board
										.findMatches(BoardScene.this.firstCell,
												BoardScene.this.secondCell,
												true);
								if (!BoardScene.this.matchGroups.isEmpty()) {
									BoardScene.this.fallen = true;
									// score restarts at 0 so the praise counts only this move.
									BoardScene.this.score = 0;
									BoardScene.this.state = BoardState.Swap;
									if (BoardScene.this.listener != null) {
										BoardScene.this.listener
												.onSwapStart(true);
									}

									TileView t1 = (TileView) BoardScene.this
											.getTile(BoardScene.this.firstCell.x,
													BoardScene.this.firstCell.y,
													true);
									// The views slide, and Match starts when the slide ends.
									t1.slideInto((TileView) secondActor, Actions
											.run(new Runnable() {
												@Override
												public void run() {
													BoardScene.this.stateTimer = 0.0D;
													BoardScene.this.state = BoardState.Match;
												}
											}));
									TileView firstView = BoardScene.this.tiles[BoardScene.this.firstCell.x][BoardScene.this.firstCell.y];
									// The grid swap follows the model swap.
									BoardScene.this.tiles[BoardScene.this.firstCell.x][BoardScene.this.firstCell.y] = BoardScene.this.tiles[BoardScene.this.secondCell.x][BoardScene.this.secondCell.y];
									BoardScene.this.tiles[BoardScene.this.secondCell.x][BoardScene.this.secondCell.y] = firstView;
								} else {
									// No match: the model is swapped back and the views bounce
									// back, ending in Wait unless the board finished meanwhile.
									// During a mission step no animation plays and the state stays
									// Wait.
									BoardScene.this.board
											.swapCells(
													BoardScene.this.secondCell.x,
													BoardScene.this.secondCell.y,
													BoardScene.this.firstCell.x,
													BoardScene.this.firstCell.y);
									if (!BoardScene.this.board.mission.hasCollect) {
										BoardScene.this.state = BoardState.MatchFail;
										SoundManager
												.getInstance()
												.play(SoundManager.SoundEvent.MatchFail);
										TileView t1 = (TileView) BoardScene.this
												.getTile(BoardScene.this.firstCell.x,
														BoardScene.this.firstCell.y,
														true);
										t1.swapWith((TileView) secondActor, Actions
												.run(new Runnable() {
													@Override
													public void run() {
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
		this.minDistance = MathUtils.random(5.0F, 7.0F);
	}

	/**
	 * Clears the finished flags and pending specials and goes to PrepareWait to resume play.
	 */
	public void prepareNextMove() {

		specialsPending = false;
		movesLeft = 0;
		boardFinished = false;
		this.state = BoardState.PrepareWait;
	}

	/**
	 * Resets the cycle and starts it over through startPathCycle.
	 */
	public void restartLevel() {
		this.comboCount = 0;
		this.fallen = false;
		this.stateTimer = 0.0D;
		this.state = BoardState.Init;
		this.startPathCycle();
	}

	/**
	 * Redraws the pieces the board changed after the clears (a bug hatched, an item left), before
	 * the fall moves their views: a piece that fell is drawn from where it landed.
	 */
	private void refreshChangedTiles() {
		int i = 0;

		for (int len = this.board.fallPaths.size(); i < len; ++i) {
			ArrayList<Cell> path = this.board.fallPaths.get(i);
			int pathSize = path.size();

			for (int j = 0; j < pathSize; ++j) {
				int ix = path.get(j).x;
				int iy = path.get(j).y;
				Tile tile = this.board.tileAt(ix, iy);
				boolean needsRefresh = tile.needsRefresh;
				tile.needsRefresh = false;
				if (!needsRefresh || tiles[ix][iy] == null) continue;
				// A piece with a fallTarget redraws from the tile it lands on, a falling or empty
				// one loses its view, and others redraw in place.
				if (tile.fallTarget != null) {
					tiles[ix][iy].refresh(board.tileAt(tile.fallTarget.x, tile.fallTarget.y));
				} else if (tile.falling || tile.isEmpty()) {
					tiles[ix][iy].remove();
					tiles[ix][iy] = null;
				} else {
					tiles[ix][iy].refresh(tile);
				}
			}
		}
	}

	// Advances the board state machine by one frame.
	@Override
	public void act(float delta) {
		if (state == BoardState.AutoMove) {
			// In AutoMove the frame time is doubled before super.act, so every timer below and the
			// parent update run twice as fast during the end-of-board sequence.
			delta *= 2.0F;
		}
		super.act(delta);
		// Wait runs three timers: a hint after 5 seconds, path arrows every 15, and a shine every
		// 1.5 to 2.5 seconds.
		if (state == BoardState.Wait) {
			hintTimer += delta;
			if (hintTimer >= 5 && !board.mission.hasCollect) {
				hintTimer = 0;
				showHint();
			}
			arrowTimer -= delta;
			if (arrowTimer <= 0) {
				showPathArrows();
				arrowTimer = 15;
			}
			shineTimer += delta;
			if (shineTimer >= shineInterval) {
				shineTimer = 0;
				shineInterval = MathUtils.random(1.5F, 2.5F);
				addRandomShine();
			}
		} else if (state == BoardState.Match) {
			stateTimer += delta;
			// Match waits 0.05 seconds, resolves the groups, then hands over to Effect.
			if (stateTimer >= 0.05f) {
				processMatches();
				stateTimer = 0;
				state = BoardState.Effect;
			}
		} else if (state == BoardState.Effect && !tileLayer.hasChildren() && !actionLayer.hasChildren()) {
			stateTimer += delta;
			if (stateTimer >= 0.05f) {
				board.resolveEffects();
				refreshChangedTiles();
				animateFalls();
				stateTimer = 0;
				state = BoardState.Fall;
			}
		} else if (state == BoardState.Fall && !tileLayer.hasChildren()) {
			stateTimer += delta;
			if (stateTimer >= 0.05f) {
				effectCells.clear();
				if (activatePending()) {
					stateTimer = 0;
					state = BoardState.Effect;
				} else {
					stateTimer = 0;
					state = BoardState.AfterFall;
				}
			}
		} else if (state == BoardState.AfterFall) {
			// AfterFall collects one bottom piece per pass and moves climbing items. With the
			// board finished and finishing clear, it goes straight to CheckBoard.
			if (boardFinished && !finishing) {
				state = BoardState.CheckBoard;
			} else if (collectBottomCoins()) {
				stateTimer = 0;
				state = BoardState.Effect;
			} else {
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
			if (tileLayer.getChildren().size == 0) {
				state = BoardState.CheckBoard;
			}
		} else if (state == BoardState.CheckBoard) {
			stateTimer += delta;
			// The test passes on the first frame unless stateTimer is negative.
			if (stateTimer >= 0) {
				matchGroups = board.findMatches(true);
				if (!matchGroups.isEmpty()) {
					// A cascade: the pair becomes (-1, -1) and scoreMultiplier rises by one.
					secondCell = firstCell = new Cell(-1, -1);
					++scoreMultiplier;
					stateTimer = 0;
					state = BoardState.Match;
				} else if (!board.findMoves().isEmpty()) {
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
				// A failed shuffle ends the level when the board is finished, and otherwise
				// reports the board as stuck.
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
			// The refresh waits 0.5 seconds and for the gathering to end, then slides the pieces
			// to their new cells.
			if (stateTimer >= 0.5 && tileLayer.getChildren().size == 0) {
				flashSpecialTiles();
				stateTimer = 0;
				state = BoardState.RefreshBoardFinish;
			}
		} else if (state == BoardState.RefreshBoardFinish) {
			stateTimer += delta;
			if (stateTimer >= 0.3f && tileLayer.getChildren().size == 0) {
				stateTimer = 0;
				// The board is checked again, so a line that the shuffle made is cleared before play
				// goes on.
				state = BoardState.CheckBoard;
				SoundManager.getInstance().play(SoundManager.SoundEvent.RefreshBoardComplete);
			}
		} else if (state == BoardState.RefreshFail) {
			stateTimer += delta;
			if (stateTimer >= 0.3f) {
				// Without a listener the board stays in RefreshFail.
				if (listener != null) {
					listener.onStuck();
					state = BoardState.None;
				}
			}
		} else if (state == BoardState.PrepareWait) {
			// PrepareWait runs in a single frame. It resets the per-move values, reports the move
			// and gives praise, then idles for dropped sprites, runs the toxic and skeleton turns,
			// or enters Wait.
			stateTimer = 0;
			scoreMultiplier = 1;
			finishing = false;
			boolean wasFallen = fallen;
			fallen = false;
			if (!boardFinished) {
				if (!animating) {
					if (listener != null && wasFallen && !autoMode) {
						listener.onMoveMade();
					}
					checkPraise();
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
							// Both turns run. frozen is true if either left no moves and switched
							// to RefreshBoard.
							frozen = updateToxicBlockers();
							if (updateSkeletons()) {
								frozen = true;
							}
						}
						if (!frozen) {
							if (wasFallen) {
								// Doors and spiders turn only after a swap that matched.
								toggleFlipDoors();
								tickSpiderDoors();
							}
							state = BoardState.Wait;
							toxicSpreadBlock = 0;
							skeletonThrowBlock = 0;
							// Level 340 turns its collect mission on once two moves are used.
							if (board.level.levelNumber == 340 && board.level.movesUsed == 2) {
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
			// AutoMove first fires the leftover specials until none are left, then caps movesLeft
			// and spends it through the listener. With nothing left, it goes to Finish.
			stateTimer += delta;
			if (stateTimer >= 0.05f) {
				if (specialsPending) {
					if (!tileLayer.hasChildren()) {
						if (fireRemainingSpecials()) {
							stateTimer = 0;
							state = BoardState.Effect;
						} else {
							if (movesLeft > 0) {
								bonusCells = board.pickAutoMoveCells();
								if (movesLeft > bonusCells.size()) {
									movesLeft = bonusCells.size();
								}
							} else {
								bonusCells.clear();
							}
							specialsPending = false;
						}
					}
				} else if (movesLeft > 0) {
					SoundManager.getInstance().play(SoundManager.SoundEvent.MoveRemain);
					if (listener != null) {
						// The value is divided as integers, so a movesLeft of 10 passes 2 and a
						// value of 3 passes 0.
						listener.onSpecialsSpent(movesLeft / 4, new BoardHost.Callback() {
							@Override
							public void onComplete() {
								spreadToxic();
								if (movesLeft == 0) {
									// -1 makes the next AutoMove step wait 1.05 seconds.
									stateTimer = -1;
									specialsPending = true;
									if (state != BoardState.Finish) {
										state = BoardState.AutoMove;
									}
								}
							}
						});
					}
					stateTimer = 0;
					if (state != BoardState.Finish) {
						// act has no branch for RandomSpecial, so the board idles until the
						// listener's callback sets AutoMove again.
						state = BoardState.RandomSpecial;
					}
				} else {
					stateTimer = 0;
					state = BoardState.Finish;
				}
			}
		} else if (state == BoardState.Finish) {
			stateTimer += delta;
			// Finish waits 0.3 seconds and for the popups and praise to end.
			if (stateTimer >= 0.3f && !topEffectLayer.hasChildren()) {
				if (listener != null) {
					listener.onFinish();
					state = BoardState.None;
				}
			}
		} else if (state == BoardState.StopUserMove && boardFinished) {
			stateTimer = 0;
			state = BoardState.AutoMove;
		}
		// While comboLevel is above 1, the tiles shake every 0.07 seconds until comboTimer runs
		// out.
		if (comboLevel > 1) {
			comboTimer -= delta;
			if (comboTimer <= 0) {
				comboLevel = 1;
			}
			comboFlashTimer += delta;
			if (comboFlashTimer > 0.07f) {
				comboFlashTimer = 0;
				shakeTiles();
			}
		}
		fruitTimer -= delta;
		if (fruitTimer <= 0) {
			tickFruitTimer();
			fruitTimer = MathUtils.random(1.3F, 2.0F);
		}
	}

	/**
	 * During a mission step without a timer, a swapLocked step refuses every swap, and otherwise
	 * only the step's first two cells may swap, in either order. All other swaps are allowed.
	 */
	public boolean canSwap() {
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

	/**
	 * Counts unblocked colour bombs and pieces above level 1 in the visible square. It uses the
	 * same test as fireRemainingSpecials, but without the lock check.
	 */
	public int countSpecials() {
		int specials = 0;
		for (int col = board.startX; col < board.startX + board.size; col++) {
			for (int row = board.startY; row < board.startY + board.size; row++) {
				Tile tile = board.tileAt(col, row);
				if (!Tile.isMatchable(tile.getKind()) && !tile.hasKind(Tile.CellKind.icon_special))
					continue;
				if (!tile.blocked && (tile.hasKind(Tile.CellKind.icon_special) || tile.level > 1)) {
					specials++;
				}
			}
		}
		return specials;
	}

	/**
	 * Resumes at CheckBoard with both spread gates raised and autoMode off, and saves the resting
	 * offset.
	 */
	public void restartBoard() {
		toxicSpreadBlock = 1;
		skeletonThrowBlock = 1;
		state = BoardState.CheckBoard;
		autoMode = false;
		offsetX = getX();
		offsetY = getY();
	}

	/**
	 * Puts a bobbing arrow past the last cell of each level path into layer, for Power or Power2
	 * missions. The arrow faces the path's last step and sits beyond the edge the path leaves by.
	 */
	public void addArrows(Group layer) {
		if (board.level.currentMission().collectPower <= 0 && board.level.currentMission().collectPower2 <= 0) {
			return;
		}
		int limit = board.level.pathCells.size();
		for (int i = 0; i < limit; i++) {
			ArrayList<Cell> path = board.level.pathCells.get(i);
			int col = path.get(path.size() - 1).x;
			int row = path.get(path.size() - 1).y;
			Actor arrow = new TextureSprite(GameAssets.getPlayScreen().findRegion("fall_arrow"));
			arrow.setTouchable(Touchable.disabled);
			arrow.setOrigin(Align.center);
			arrow.setUserObject("fall_arrow");
			float posX = col * TILE_SIZE + (TILE_SIZE - arrow.getWidth()) / 2;
			// Rows are flipped, so with board.height = 9, row 0 maps to y = 560 and the last row
			// maps to 0.
			float posY = (board.height - 1 - row) * TILE_SIZE + (TILE_SIZE - arrow.getWidth()) / 2;
			int dx = path.get(path.size() - 2).x - path.get(path.size() - 1).x;
			int dy = path.get(path.size() - 2).y - path.get(path.size() - 1).y;
			float moveX = 0;
			float moveY = 0;
			// dy > 0 means the path ends moving up, so the arrow turns 180 and sits above. dx > 0
			// means moving left and dx < 0 moving right. A downward end keeps rotation 0 and sits
			// below. Each arrow bobs a fifth of its size out in 0.4 seconds and back in 0.1.
			if (dy > 0) {
				arrow.setRotation(180);
				posY = (board.height - 1 - row + 1) * TILE_SIZE - arrow.getHeight() / 2 + 5;
				moveY = -arrow.getHeight() / 5;
			} else if (dx > 0) {
				arrow.setRotation(-90);
				posX = col * TILE_SIZE - arrow.getWidth() / 2 - 16;
				moveX = arrow.getWidth() / 5;
			} else if (dx < 0) {
				arrow.setRotation(90);
				posX = (col + 1) * TILE_SIZE - arrow.getWidth() / 2 + 13;
				moveX = -arrow.getWidth() / 5;
			} else {
				posY = (board.height - 1 - row) * TILE_SIZE - arrow.getHeight() / 2 - 16;
				moveY = arrow.getHeight() / 5;
			}
			arrow.setPosition(posX, posY);
			// An arrow past the left edge is pinned at x = -25.
			if (posX < 0) {
				arrow.setPosition(-25, posY);
			}
			arrow.addAction(Actions.forever(Actions.sequence(Actions.moveBy(moveX, moveY, 0.4f),
					Actions.moveBy(-moveX, -moveY, 0.1f))));
			layer.addActor(arrow);
		}
	}

	/**
	 * Shows a praise title over the board. Levels 0, 1 and 2 report praise 1, 2 and 3 and show the
	 * awesome, good and perfect titles. While another title is playing, the call retries every 0.5
	 * seconds.
	 */
	public void showPraise(final int level) {
		if (congraPlaying) {
			addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					showPraise(level);
				}
			})));
			return;
		}

		Group praiseGroup = new Group();
		// The group sits at the bottom edge of the third visible row.
		praiseGroup.setY((board.height - 1 - (board.startY + 2)) * TILE_SIZE);
		// Level 3 has no title picture of its own: an empty title carries its hold and effect.
		Actor title = new Actor();
		if (level == 0) {
			if (listener != null) {
				listener.onPraise(1);
			}
			SoundManager.getInstance().play(SoundManager.SoundEvent.Good);
			title = new TextureSprite(GameAssets.getLanguage().findRegion("txt_awesome"));
			congraPlaying = true;
		} else if (level == 1) {
			if (listener != null) {
				listener.onPraise(2);
			}
			congraPlaying = true;
			SoundManager.getInstance().play(SoundManager.SoundEvent.Good);
			title = new TextureSprite(GameAssets.getLanguage().findRegion("txt_good"));
		} else if (level == 2) {
			if (listener != null) {
				listener.onPraise(3);
			}
			congraPlaying = true;
			SoundManager.getInstance().play(SoundManager.SoundEvent.Good);
			title = new TextureSprite(GameAssets.getLanguage().findRegion("txt_perfect"));
		} else if (level == 4) {
			return;
		}

		title.setOrigin(Align.center);
		title.setScale(0);
		title.setX((board.startX + board.size / 2.0f) * TILE_SIZE - title.getWidth() / 2);
		if (level == 3) {
			praiseGroup.setY(praiseGroup.getY() - title.getHeight() / 2);
		}

		// The title grows in 0.3 seconds, holds for 0.5 seconds (0.8 for level 3), fades in 0.3
		// and then clears congraPlaying.
		float holdTime = (level == 3 || level == 4) ? 0.8f : 0.5f;
		title.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.3f),
				Actions.delay(holdTime),
				Actions.alpha(0, 0.3f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						praiseGroup.remove();
						if (level == 3) {
							dirty = false;
						} else if (level == 4) {
							active = false;
						}
						congraPlaying = false;
					}
				})));
		praiseGroup.addActor(title);
		topEffectLayer.addActor(praiseGroup);
		if (level == 3) {
			EffectActor effect = new EffectActor("effects/congra.xml", GameAssets.getPlayScreen());
			topEffectLayer.addActor(effect);
			effect.start();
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

	/**
	 * Sets autoMode. In Wait, with a listener and an unfinished board, the board stops at
	 * StopUserMove at once; otherwise the next PrepareWait does it.
	 */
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


   /**
    * States that act dispatches on, one branch per frame.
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
