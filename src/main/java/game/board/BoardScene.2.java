package game.board;

import java.util.ArrayList;
import java.util.Hashtable;

import app.ui.GameAssets;
import effects.EffectTemplate;
import levels.Board;
import levels.BoardEvents;
import levels.Cell;
import levels.CellList;
import levels.CellListGroup;
import levels.Tile;
import sound.SoundManager;

public class BoardScene extends x2.e_2 {
    /**
     * Board row y is drawn at (board.height - 1 - y) * TILE_SIZE, so rows are flipped. With height
     * 9, row 0 sits at 560 and row 8 at 0.
     */
    public static final float TILE_SIZE = 70.0f;
    /**
     * Used as the transition time around portals, which is half of the 0.085 s per-cell step.
     */
    private static final double ANIM_DELAY = 0.0425;

    private Cell firstCell;
    private Cell secondCell;
    private CellView[][] cellViews;
    private TileView[][] tiles;
    private TileView[][] itemGrid;
    private x2.e_2 backLayer;
    x2.e_2 fruitLayer;
    x2.e_2 effectLayer;
    x2.e_2 tileLayer;

    private boolean active;

    private CellListGroup matchGroups = new CellListGroup();

    private double fallSpeed = 3.0;

    private CellList pendingCells = new CellList();
    private BoardEvents.BoardListener listener = null;
    private int moveCount = 0;
    private int score = 0;
    private BoardState lastState = BoardState.None;
    private int comboCount = 0;
    private int comboCount2 = 0;
    /**
     * Direction table: d = 0..3 gives offsets (0,+1), (-1,0), (0,-1), (+1,0). dirX and dirY must
     * stay the same length and in matching order.
     */
    private int[] dirX = {0, -1, 0, 1};
    private int[] dirY = {1, 0, -1, 0};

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
        Booster;
    }

    Board board;

    private double stateTimer;

    private double congraTimer;

    private boolean animating;

    Hashtable<String, EffectTemplate> effectTemplates;

    private BoardState state;

    private void triggerNeighbors(int x, int y) {
        for (int d = 0; d < 4; d++) {
            int nx = x + dirX[d], ny = y + dirY[d];
            if (board.inBounds(nx, ny)) {
                Tile t = board.tileAt(nx, ny);
                // Only playable neighbours are hit, and only when they have no item, are a
                // blocker, or are a Child part.
                if (board.isPlayable(nx, ny) && (!t.hasItem || t.isBlocker() || t.hasKind(Tile.CellKind.Child))) {
                    if (t.iceLevel > 0) {
                        if (!matchGroups.contains(new Cell(nx, ny))) {
                            breakIce(nx, ny, false);
                        }
                    } else if (t.hasKind(Tile.CellKind.Torch)) {
                        igniteTorch(nx, ny);
                    } else if (t.hasKind(Tile.CellKind.Child)) {
                        // A Child cell is broken through its parent's coordinates. The child's own
                        // position is passed as the last two arguments.
                        Cell c = t.parent;
                        breakCell(board.tileAt(x, y).getKind(), c.x, c.y, false, nx, ny);
                    } else if (t.hasKind(Tile.CellKind.LockerU)) {
                        openLocker(nx, ny);
                    } else if (t.hasKind(Tile.CellKind.FlipOn)) {
                        breakFlipBlocker(nx, ny);
                    } else if (t.hasKind(Tile.CellKind.Spider)) {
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
        int currentScore = score;
        // Thresholds are checked from the highest down, so only one praise level is shown per
        // call. A score below 700 shows none.
        if (currentScore >= 1100.0f) {
            showPraise(2);
        } else if (currentScore >= 900.0f) {
            showPraise(1);
        } else if (currentScore >= 700.0f) {
            showPraise(0);
        }
    }

    private void animateMatches() {
        for (int i = 0; i < board.fallPaths.size(); i++) {
            ArrayList<Cell> group = board.fallPaths.get(i);
            int cellsCount = group.size();
            for (int j = 0; j < cellsCount; j++) {
                // itemGrid is wiped for every cell of every group before any view is placed. A
                // cell that nothing lands on stays null, and the final pass then leaves its tiles
                // entry untouched.
                itemGrid[group.get(j).x][group.get(j).y] = null;
            }
        }

        int gCnt = board.fallPaths.size();
        y2.g_2 seq2 = null;
        for (int i = 0; i < gCnt; i++) {
            ArrayList<Cell> group = board.fallPaths.get(i);
            for (int j = group.size() - 1; j >= 0; j--) {
                int x = group.get(j).x, y = group.get(j).y;
                Tile tile = board.tileAt(x, y);
                if (tile.moved) {
                    // path.get(0) is the start cell. A moved tile needs at least two path entries,
                    // because the landing step reads the last two.
                    Cell firstCell = tile.path.get(0);
                    x2.b_2 actor = null;
                    if (tile.spawned) {
                        actor = createTile(x, y, firstCell.x * TILE_SIZE, (board.height - 1 - firstCell.y) * TILE_SIZE, false);
                    } else {
                        actor = getTile(firstCell.x, firstCell.y, true);
                        // The source slot is emptied so the same view cannot be taken again for
                        // another cell. The final pass refills tiles only where a view landed.
                        tiles[firstCell.x][firstCell.y] = null;
                    }

                    if (actor instanceof TileView) {
                        tileLayer.G0(actor);
                        y2.g_2 seq = y2.a_2.A();
                        if (tile.spawned) {
                            seq.h(y2.a_2.b(0.0f));
                            seq.h(y2.a_2.e(tile.spawnDelay));
                            seq2 = y2.a_2.m(y2.a_2.c(1.0f, (float) ANIM_DELAY));
                        } else if (tile.path.get(0).portal != null && tile.path.get(0).portal.leaving) {
                            float ox = tile.path.get(0).portal.offsetX;
                            float oy = tile.path.get(0).portal.offsetY;
                            seq2 = y2.a_2.n(y2.a_2.B(y2.a_2.c(0.0f, (float)ANIM_DELAY)), y2.a_2.k((tile.path.get(0).x + ox) * TILE_SIZE, (board.height - 1 - (tile.path.get(0).y + oy)) * TILE_SIZE, (float)ANIM_DELAY));
                            seq.h(seq2);
                        }
                        for (int k = 1; k < tile.path.size(); k++) {
                            if (tile.path.get(k).portal != null && tile.path.get(k).portal.entering) {
                                float ox = tile.path.get(k).portal.offsetX;
                                float oy = tile.path.get(k).portal.offsetY;
                                seq.h(y2.a_2.j((tile.path.get(k).x + ox) * TILE_SIZE, (board.height - 1 - (tile.path.get(k).y + oy)) * TILE_SIZE));
                                seq2 = y2.a_2.n(y2.a_2.c(1.0f, (float)ANIM_DELAY), y2.a_2.k(tile.path.get(k).x * TILE_SIZE, (board.height - 1 - tile.path.get(k).y) * TILE_SIZE, (float)ANIM_DELAY));
                                seq.h(seq2);
                                continue;
                            }
                            // Each path step takes 0.085 s per row or column crossed, and a
                            // diagonal step takes a flat 0.085 s, so a drop of 3 rows takes 0.255
                            // s. Steps into an entering portal skip this timing and use ANIM_DELAY
                            // instead.
                            float time = 0;
                            if (tile.path.get(k).x == tile.path.get(k - 1).x) {
                                time = 0.085f * Math.abs(tile.path.get(k).y - tile.path.get(k - 1).y);
                            } else if (tile.path.get(k).y != tile.path.get(k - 1).y) {
                                time = 0.085f;
                            } else {
                                time = 0.085f * Math.abs(tile.path.get(k).x - tile.path.get(k - 1).x);
                            }
                            // A spawned tile's first step is appended to seq2, which was built
                            // before this loop, and only then does seq2 join seq. A spawned tile
                            // always sets seq2 first, so the shared variable never carries over
                            // another tile's sequence here.
                            if (k == 1 && tile.spawned) {
                                seq2.h(y2.a_2.k(tile.path.get(k).x * TILE_SIZE, (board.height - 1 - tile.path.get(k).y) * TILE_SIZE, time));
                                seq.h(seq2);
                            } else {
                                seq.h(y2.a_2.k(tile.path.get(k).x * TILE_SIZE, (board.height - 1 - tile.path.get(k).y) * TILE_SIZE, time));
                                if (tile.path.get(k).portal != null && tile.path.get(k).portal.leaving && k < tile.path.size() - 1) {
                                    float ox = tile.path.get(k).portal.offsetX;
                                    float oy = tile.path.get(k).portal.offsetY;
                                    seq2 = y2.a_2.n(y2.a_2.B(y2.a_2.c(0.0f, (float)ANIM_DELAY)), y2.a_2.k((tile.path.get(k).x + ox) * TILE_SIZE, (board.height - 1 - (tile.path.get(k).y + oy)) * TILE_SIZE, (float)ANIM_DELAY));
                                    seq.h(seq2);
                                }
                            }
                        }
                        // Landing bounce: squash depends on whether the last step was vertical
                        if (tile.path.get(tile.path.size() - 1).x == tile.path.get(tile.path.size() - 2).x) {
                            seq.h(y2.a_2.n(y2.a_2.C(y2.a_2.i(0, 3, 0.03f, s2.f_2.z), y2.a_2.i(0, -3, 0.03f, s2.f_2.y)), y2.a_2.D(y2.a_2.y(1.3f, 0.75f, 0.1f), y2.a_2.y(0.9f, 1.1f, 0.05f), y2.a_2.y(1.0f, 1.0f, 0.05f))));
                        } else {
                            seq.h(y2.a_2.n(y2.a_2.C(y2.a_2.i(0, 3, 0.03f, s2.f_2.z), y2.a_2.i(0, -3, 0.03f, s2.f_2.y)), y2.a_2.D(y2.a_2.y(0.75f, 1.3f, 0.08f), y2.a_2.y(1.1f, 0.9f, 0.05f), y2.a_2.y(1.0f, 1.0f, 0.05f))));
                        }
                        itemGrid[tile.path.get(tile.path.size() - 1).x][tile.path.get(tile.path.size() - 1).y] = (TileView) actor;

                        // actor is assigned more than once, so it is not effectively final, and
                        // the anonymous Runnable needs this copy.
                        x2.b_2 fActor = actor;
                        seq.h(y2.a_2.u(new Runnable() {
                            @Override
                            public void run() {
                                fruitLayer.G0(fActor);
                            }
                        }));
                        actor.k(seq);
                    }
                    tile.spawned = false;
                    tile.spawnDelay = 0;
                    tile.path.clear();
                }
                // fallTarget is reset for every visited cell, whether or not it moved.
                tile.fallTarget = null;
            }
        }

        int gCnt2 = board.fallPaths.size();
        for (int i = 0; i < gCnt2; i++) {
            ArrayList<Cell> group = board.fallPaths.get(i);
            int size = group.size();
            for (int cIdx = 0; cIdx < size; cIdx++) {
                int x = group.get(cIdx).x;
                int y = group.get(cIdx).y;
                if (itemGrid[x][y] != null) {
                    tiles[x][y] = itemGrid[x][y];
                }
            }
        }
    }

    /**
     * Returns true if at least one pending tile was cleared.
     */
    private boolean activatePending() {
        boolean changed = false;
        // Scans the square that starts at (startX, startY) and has side board.size.
        for (int x = board.startX; x < board.startX + board.size; x++) {
            for (int y = board.startY; y < board.startY + board.size; y++) {
                Tile tile = board.tileAt(x, y);
                if (tile.pendingClear) {
                    // The flag is reset before clearCell, so each pending tile is handled only
                    // once per call.
                    tile.pendingClear = false;
                    clearCell(x, y, false, true, 0, true, true);
                    changed = true;
                }
            }
        }
        return changed;
    }

    // Re-inserts the actor into the fruit layer next to a fruit of the same column to keep the draw order.
    private void attachToNeighbor(x2.b_2 actor, Cell cell) {
        boolean found = false;
        // Cells with larger y in the same column are tried first, nearest first, starting next to
        // cell. Smaller y is tried only if none qualifies, and with no match at all index 0 is
        // used.
        for (int y = cell.y + 1; y < board.startY + board.size; y++) {
            if (board.tileAt(cell.x, y).hasFruit()) {
                x2.b_2 actor2 = getTile(cell.x, y, true);
                if (actor2 != null && actor2.C().equals(fruitLayer)) {
                    fruitLayer.H0(actor2, actor);
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            for (int y = cell.y - 1; y >= board.startY; y--) {
                if (board.tileAt(cell.x, y).hasFruit()) {
                    x2.b_2 actor2 = getTile(cell.x, y, true);
                    if (actor2 != null && actor2.C().equals(fruitLayer)) {
                        fruitLayer.J0(actor2, actor);
                        found = true;
                        break;
                    }
                }
            }
        }

        if (!found) {
            fruitLayer.I0(0, actor);
        }
    }

    /**
     * Needs firstCell and secondCell set. Takes the smaller x and the smaller y of the two swapped
     * cells, stepping back one on the last column or row so that x + 1 and y + 1 stay inside the
     * board. With startX 0 and size 9, x = 8 becomes 7.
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
     * Runs only while comboCount is 0, and setting it to 1 after a spread blocks further spreads
     * until it is reset. Returns true only when a spread left no moves and the state was switched
     * to RefreshBoard. A spread that leaves moves still returns false.
     */
    private boolean updateToxicBlockers() {
        boolean changed = false;
        if (comboCount == 0 && board.level.toxicCount > 0) {
            Cell cell = null;
            Cell cell2 = null;
            boolean again = false;
            for (int y = board.startY; y < board.startY + board.size; y++) {
                if (again) {
                    break;
                }
                for (int x = board.startX; x < board.startX + board.size; x++) {
                    if (again) {
                        break;
                    }
                    if (board.tileAt(x, y).hasKind(Tile.CellKind.ToxicBlockerSpecial)) {
                        for (int d = 0; d < 4; d++) {
                            int nx = x + dirX[d];
                            int ny = y + dirY[d];
                            if (board.inBounds(nx, ny)) {
                                Tile tile = board.tileAt(nx, ny);
                                if ((Tile.isFruit(tile.getKind()) && !tile.hasKind(Tile.CellKind.icon_special) && tile.layers == 1 && !tile.frozen) || tile.isSpreadable()) {
                                    cell2 = new Cell(x, y);
                                    // When n returns 1 the whole scan stops at this blocker.
                                    // Otherwise later blockers overwrite cell2, so the last
                                    // qualifying one in row-major order wins. The break only
                                    // leaves the direction loop.
                                    if (s2.g_2.n(1, 3) == 1) {
                                        again = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (cell2 != null) {
                // This uses the same neighbour test as the scan on an unchanged board, so cell is
                // found whenever cell2 is. The last qualifying direction wins unless n returns 1
                // first.
                for (int d = 0; d < 4; d++) {
                    int nx = cell2.x + dirX[d];
                    int ny = cell2.y + dirY[d];
                    if (board.inBounds(nx, ny)) {
                        Tile tile = board.tileAt(nx, ny);
                        if ((Tile.isFruit(tile.getKind()) && !tile.hasKind(Tile.CellKind.icon_special) && tile.layers == 1 && !tile.frozen) || tile.isSpreadable()) {
                            cell = new Cell(nx, ny);
                            if (s2.g_2.n(1, 3) == 1) {
                                break;
                            }
                        }
                    }
                }
                if (cell != null) {
                    Tile tile = board.tileAt(cell.x, cell.y);
                    x2.b_2 actor = getTile(cell.x, cell.y, true);

                    if (actor != null) {
                        // cell is assigned repeatedly and so cannot be captured directly. The
                        // callbacks use these copies.
                        Tile.CellKind tmpCellKind = tile.getKind();
                        Cell tmpCell = cell;
                        ((TileView) actor).findActor("ICON_TAG").k(y2.a_2.E(y2.a_2.p(3, y2.a_2.C(y2.a_2.y(1.3f, 0.7f, 0.13f), y2.a_2.y(0.7f, 1.3f, 0.13f))),
                                    y2.a_2.u(new Runnable() {
                                        @Override
                                        public void run() {
                                            EffectActor effect;
                                            effect = new EffectActor(effectTemplates.get(tmpCellKind + "_dis"));
                                            // The effect is centred in the cell. With height 9,
                                            // cell y 0 gives (8 + 0.5) * 70 = 595.
                                            effect.n0((tmpCell.x + 0.5f) * TILE_SIZE, (board.height - 1 - tmpCell.y + 0.5f) * TILE_SIZE);
                                            effectLayer.G0(effect);
                                            effect.start();
                                        }
                                    }), y2.a_2.e(0.15f),
                                    y2.a_2.u(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((TileView) actor).clearIcon();
                                            SoundManager.getInstance().play(SoundManager.SoundEvent.ToxicStretch);
                                            ((TileView) actor).applyToxic(tile);
                                        }
                                    })));
                    }

                    if (tile.hasCoin && listener != null) {
                        SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                        listener.collectCoin(getTile(cell.x, cell.y, true));
                        tile.hasCoin = false;
                        if (board.level.coinTarget > 0 && board.isCoinGoalReached(true)) {
                            if (listener != null) {
                                listener.onCoinGoalReached();
                            }
                        }
                    }
                    // The kind changes right away, while the view changes run later in the queued
                    // callbacks. Any coin on the tile is collected and cleared before this.
                    tile.setKind(Tile.CellKind.ToxicBlockerSpecial);
                    board.update();
                    // If the cell had no view, a new one is created straight after the kind
                    // change, and no effect animation plays.
                    if (actor == null) {
                        TileView tileSprite = createTile(cell.x, cell.y, cell.x * TILE_SIZE, (board.height - 1 - cell.y) * TILE_SIZE,
                                false);
                        tiles[cell.x][cell.y] = tileSprite;
                        fruitLayer.G0(tileSprite);
                    }
                    if (listener != null) {
                        listener.onBoardChanged();
                    }
                    changed = true;
                    comboCount = 1;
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
     * Same gating as the toxic spread, but with comboCount2. The chosen fruit gets frozen and
     * iceLevel 1 on the model at once, before the throw animation ends. The return value follows
     * the same rule as updateToxicBlockers.
     */
    private boolean updateSkeletons() {
        boolean changed = false;
        if (comboCount2 == 0 && board.level.skeletonCount > 0) {
            Cell cell = null;
            Cell cell2 = null;
            boolean again = false;
            for (int y = board.startY; y < board.startY + board.size; y++) {
                if (again) {
                    break;
                }
                for (int x = board.startX; x < board.startX + board.size; x++) {
                    if (again) {
                        break;
                    }
                    if (board.tileAt(x, y).hasKind(Tile.CellKind.Skeleton)) {
                        // Only the ring of cells around the skeleton is a target
                        for (int nx = -1; nx <= 2; nx++) {
                            for (int ny = -2; ny <= 1; ny++) {
                                // The offsets cover a 4×4 box, and only its edge is kept. That is
                                // 16 cells minus the inner 2×2 (x to x + 1, y - 1 to y), leaving
                                // 12.
                                if (nx != -1 && nx != 2 && ny != -2 && ny != 1) {
                                    continue;
                                }
                                int nxx = x + nx;
                                int nyy = y + ny;
                                if (board.inBounds(nxx, nyy)) {
                                    Tile tile = board.tileAt(nxx, nyy);
                                    if (Tile.isFruit(tile.getKind()) && !tile.frozen) {
                                        cell = new Cell(nxx, nyy);
                                        cell2 = new Cell(x, y);
                                        if (s2.g_2.n(1, 9) == 1) {
                                            again = true;
                                        }
                                        // This break only leaves the ny loop. Later ring cells and
                                        // later skeletons can still overwrite cell and cell2
                                        // unless n returns 1.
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
                tile.iceLevel = 1;
                x2.b_2 actor = getTile(cell2.x, cell2.y, true);
                // With no skeleton view, the fruit is still frozen in the model, only without the
                // throw animation.
                if (actor != null) {
                    ((SkeletonEnemy) ((TileView) actor).findActor("ICON_TAG")).playThrow();
                    SoundManager.getInstance().play(SoundManager.SoundEvent.SkeletonThrowIce);
                    TextureSprite magicPoint = new TextureSprite(GameAssets.getInstance().getRegion("magic_point"));
                    magicPoint.l0(1);
                    // cell2.x * TILE_SIZE + TILE_SIZE puts the sprite's centre on the boundary
                    // between columns x and x + 1. Vertically it sits 20 units past the far edge
                    // of the skeleton's row.
                    magicPoint.n0(cell2.x * TILE_SIZE + TILE_SIZE - magicPoint.J() / 2, (board.height - 1 - cell2.y) * TILE_SIZE + TILE_SIZE + 20 - magicPoint.y() / 2);
                    float targetX = (cell.x + 0.5f) * TILE_SIZE - magicPoint.J() / 2;
                    float targetY = (board.height - 1 - cell.y + 0.5f) * TILE_SIZE - magicPoint.y() / 2;
                    // cell is reassigned in the loops above, so the callback captures this copy.
                    Cell targetCopy = cell;
                    magicPoint.k(y2.a_2.D(y2.a_2.n(y2.a_2.p(5, y2.a_2.C(y2.a_2.y(0.9f, 0.9f, 0.05f), y2.a_2.y(1.0f, 1.0f, 0.05f))),
                            y2.a_2.C(y2.a_2.e(0.2f), y2.a_2.k(targetX, targetY, 0.3f))), y2.a_2.c(0.3f, 0.15f),
                            y2.a_2.u(new Runnable() {
                                @Override
                                public void run() {
                                    magicPoint.b0();
                                    // The view is looked up again when the callback runs, so it
                                    // acts on whatever view sits in that cell at that time.
                                    x2.b_2 targetActor = getTile(targetCopy.x, targetCopy.y, true);
                                    if (targetActor != null) {
                                        fruitLayer.W0(targetActor);
                                        attachToNeighbor(targetActor, targetCopy);
                                        ((TileView) targetActor).clearIcon();
                                        ((TileView) targetActor).applyFrozen(tile);
                                    }
                                }
                            })));

                    tileLayer.G0(magicPoint);
                    SoundManager.getInstance().play(SoundManager.SoundEvent.SkeletonThrowVoice);
                    SoundManager.getInstance().play(SoundManager.SoundEvent.SkeletonThrowIce);
                }
                board.update();
                changed = true;
                comboCount2 = 1;
            }
        }
        if (changed && board.findMoves().isEmpty()) {
            state = BoardState.RefreshBoard;
            return true;
        }
        return false;
    }

}
