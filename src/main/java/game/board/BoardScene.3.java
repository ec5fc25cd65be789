package game.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import core.MainThread;
import effects.EffectTemplate;
import levels.Board;
import levels.BoardHost;
import levels.Cell;
import levels.CellList;
import levels.CellListGroup;
import levels.Tile;
import sound.SoundManager;
import sound.SoundManager.SoundEvent;
import app.ui.GameAssets;
import app.ui.GameConstants;
import app.ui.UiFactory;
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
        Booster,
    }

    private Cell firstCell;
    private Cell secondCell;
    private TileView[][] tiles;
    Group fruitLayer;
    Group effectLayer;
    Group tileLayer;
    private CellListGroup matchGroups = new CellListGroup();
    private CellList pendingCells = new CellList();
    private BoardHost.BoardListener listener = null;
    private int scoreMultiplier = 1;
    private int comboLevel = 1;
    private double comboTimer = 0;
    private double comboFlashTimer = 0;
    Board board;
    private double stateTimer;
    Hashtable<String, EffectTemplate> effectTemplates;
    private BoardState state;

    private void addCellSprites() {
        int pathCount = board.paths.size();
        for (int i = 0; i < pathCount; i++) {
            ArrayList<Cell> path = board.paths.get(i);
            int pathSize = path.size();

            for (int j = 0; j < pathSize; j++) {
                int col = path.get(j).col;
                int row = path.get(j).row;
                float x = col * 70f + 0f;
                // Row 0 is drawn at the top. With a height of 9, row 0 sits at y = 560 and row 8
                // at y = 0.
                float y = 0f + (board.height - 1 - row) * 70f;
                if (isValidCell(col, row)) {
                    Actor cellActor;
                    // Cells whose column and row have the same parity are white and the others
                    // black, giving a checkerboard. Holes use the same sprite on both colours.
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
                    cellActor.setSize(70f, 70f);
                    if (board.tileAt(col, row).isHole() && j > 0) {
                        // A hole whose previous path cell is in another row lies on a vertical
                        // stretch of the path, so its sprite is turned 90°.
                        if (path.get(j - 1).row != row) {
                            // rotate around the centre
                            cellActor.setOrigin(1);
                            cellActor.setRotation(90);
                        }
                    }
                    addActor(cellActor);
                }
            }
        }
    }

    private void handleStretchCell(int col, int row) {
        Tile cell = board.tileAt(col, row);
        // The flag is cleared first, so a stretch cell opens only once.
        if (!((cell.backplane == Tile.BackplaneType.Stretch) && cell.stretchPending)) return;
        cell.stretchPending = false;
        updateTileSprite(col, row);
        if (listener != null) {
            SoundManager.getInstance().play(SoundEvent.StretchGoldCell);
            listener.onStretchOpened();
        }
        // onBoardChanged fires only when refreshGoals reports a change.
        if (board.refreshGoals(true)) {
            if (listener != null) listener.onBoardChanged();
        }
    }

    private void createSpecialJewel(CellList matchedCells, final int spawnIndex) {
        SoundManager.getInstance().play(SoundEvent.MakeSpecial);
        Cell spawnCell = matchedCells.get(spawnIndex);
        board.tileAt(spawnCell.col, spawnCell.row);
        int maxFlyFrames = 0;
        for (int i = 0; i < matchedCells.size(); i++) {
            if (i == spawnIndex) continue;
            final Cell cell = matchedCells.get(i);
            final TileView cellView = new TileView(board.tileAt(cell.col, cell.row), false);
            cellView.setPosition(cell.col * 70f, (board.height - 1 - cell.row) * 70f);
            tileLayer.addActor(cellView);
            int deltaCol = cell.col != spawnCell.col ? spawnCell.col - cell.col : 0;
            // Cells in another column move only horizontally and cells in the same column only
            // vertically. The copy slides along one axis toward the spawn cell.
            int deltaRow = cell.col != spawnCell.col ? 0 : spawnCell.row - cell.row;
            float dx = deltaCol * 70f;
            // Rows grow downward while scene y grows upward, so the row delta is negated.
            float dy = -deltaRow * 70f;
            // Only one of deltaCol and deltaRow is ever non-zero, so this is the distance in
            // cells. For example, a cell three columns from the spawn cell flies for 0.45 s.
            int frames = Math.abs(deltaRow + deltaCol);
            if (maxFlyFrames < frames) maxFlyFrames = frames;
            MoveByAction flyAction = Actions.moveBy(dx, dy, frames * 0.15f, Interpolation.linear);
            cellView.addAction(Actions.parallel(flyAction,
                    Actions.sequence(Actions.delay((frames - 1) * 0.15f),
                            Actions.alpha(0.0f, 0.15f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    cellView.remove();
                                }
                            }))
            ));
        }

        TileView spawnView = (TileView) getTile(spawnCell.col, spawnCell.row, true);
        if (spawnView != null) {
            tileLayer.addActor(spawnView);
            Tile targetCell = board.tileAt(spawnCell.col, spawnCell.row);
            targetCell.pending = true;
            // The special appears after 0.08 s per cell of the longest flight, which is before the
            // slowest copy finishes fading. The tile is marked pending until PlaceAnimation runs.
            spawnView.addAction(Actions.sequence(Actions.delay(0.08f * maxFlyFrames), Actions.run(new PlaceAnimation(spawnView, targetCell, spawnCell))));
        }

        for (int i = 0; i < matchedCells.size(); i++) {
            // Every matched cell is cleared, the spawn cell included. The spawn cell is the only
            // one passed false as the last argument.
            clearCell(matchedCells.get(i).col, matchedCells.get(i).row, false, true, 0, false, !(i == spawnIndex));
        }
    }

    private void activateSpecial(int col, int row) {
        Tile spTile = board.tileAt(col, row);
        switch (spTile.specialKind) {
            case Time: {
                float xPos = col * 70f;
                float yPos = (board.height - 1 - row) * 70f;
                if (listener != null) listener.showTimeBonus(xPos, yPos, 5);
                break;
            }
            case Boom: {
                Cell cell = new Cell(col, row);
                runBombExplosion(cell);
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
                for (int x = board.originX; x < board.originX + board.width; x++) {
                    for (int y = board.originY; y < board.originY + board.width; y++) {
                        if (board.tileAt(x, y).matches(spTile)) {
                            // Tiles already in a match group are left out so they aren't cleared
                            // twice.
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
                    // An active combo is extended by gridSpacing, while a fresh one starts at
                    // gridSpacing. The level is set to 2 either way.
                    comboTimer += GameConstants.gridSpacing;
                } else {
                    comboTimer = GameConstants.gridSpacing;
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
        // While paused or not waiting for input, the hint countdown restarts instead of showing a
        // hint.
        if (MainThread.pauser.isPaused() || state != BoardState.Wait) {
            stateTimer = 0;
            return;
        }
        CellList hints = board.findHints(false);
        if (!hints.isEmpty()) {
            pendingCells = hints;
            // Only the first two hint cells, the pair to swap, are pulsed.
            for (int i = 0; i < pendingCells.size() && i <= 1; i++) {
                Actor tileActor = getTile(pendingCells.get(i).col, pendingCells.get(i).row, true);
                if (tileActor instanceof TileView) {
                    tileActor.addAction(UiFactory.createRepeatingAction(0.4f, 3));
                }
            }
        }
    }

    private boolean collectBottomCoins() {
        // collect from bottom of each path
        if (board.mission.collectPower != 0 || board.mission.collectPower2 != 0) {
            int pathCount = board.paths.size();
            for (int p = 0; p < pathCount; p++) {
                ArrayList<Cell> path = board.paths.get(p);
                // The last cell of a path is its bottom end. At most one tile is collected per
                // call, and true is returned as soon as a filled bottom cell is found.
                int col = path.get(path.size() - 1).col;
                int row = path.get(path.size() - 1).row;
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
                        }
                        // The view slot is emptied together with the board tile so the two stay in
                        // step.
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

    private boolean pulseSpecialIcons() {
        boolean found = false;
        int index = 0;
        for (int col = board.originX; col < board.originX + board.width; col++) {
            for (int row = board.originY; row < board.originY + board.width; row++) {
                Tile cell = board.tileAt(col, row);
                if (Tile.isJewel(cell.getKind()) && !cell.locked
                        && (cell.hasKind(Tile.CellKind.icon_special) || cell.level > 1)) {
                    TileView tileView = tiles[col][row];
                    if (tileView != null) {
                        final int a = col;
                        final int b = row;
                        Action removeDelayed = Actions.sequence(
                                Actions.delay(0.2f * index),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An earlier clear may already have emptied this cell by
                                        // the time the delay runs.
                                        if (!board.tileAt(a, b).isEmpty()) {
                                            clearCell(a, b, false, true, 0, true, true);
                                        }
                                    }
                                }));
                        tileView.addAction(removeDelayed);
                    }
                    index++;
                    found = true;
                }
            }
        }
        return found;
    }

    private void breakFlipBlocker(int col, int row) {
        Tile cell = board.tileAt(col, row);
        // Odd phases are ignored. Phase 2 advances to 5 and the tile stays. Any other even phase
        // breaks the blocker and removes the tile.
        if (cell.mummyPhase % 2 != 0) return;
        TileView tile = (TileView) getTile(col, row, true);
        // The killed callback fires for both outcomes, before the phase is checked.
        if (listener != null) {
            SoundManager.getInstance().play(SoundEvent.KillMummy);
            FlipMummyCard flipMummyCard = (FlipMummyCard) tile.findChildByTag("ICON_TAG");
            listener.onMummyKilled(flipMummyCard.getMummy());
        }
        if (cell.mummyPhase == 2) {
            cell.mummyPhase = 5;
            tile.updateIcon(cell);
        } else {
            final EffectActor breakFx = new EffectActor(effectTemplates.get("flipblocker_break"));
            // The +.5 puts the effect at the cell centre rather than its lower-left corner.
            breakFx.setPosition((col + .5f) * 70f, (board.height - 1 - row + .5f) * 70f);
            effectLayer.addActor(breakFx);
            breakFx.start();

            tileLayer.addActor(new Filler());

            // The view slot is emptied together with the board tile, so tiles[][] keeps matching
            // the board while the removal animation plays.
            tiles[col][row] = null;
            board.removeTile(col, row);
            tile.playRemoveAnimation();

            if (board.refreshGoals(true)) {
                if (listener != null) listener.onBoardChanged();
            }
        }
    }

    private void triggerRandomSpecial() {
        Cell randomCell = null;
        boolean found = false;
        for (int i = board.originX; i < board.originX + board.width && !found; i++) {
            for (int j = board.originY; j < board.originY + board.width; j++) {
                Tile cell = board.tileAt(i, j);
                if (Tile.isJewel(cell.getKind()) && !cell.locked
                        && !cell.hasCoin
                        && !cell.blocked
                        && cell.level <= 1) {
                    randomCell = new Cell(i, j);
                    // Each eligible tile becomes the candidate, and a 1-in-10 roll stops the scan
                    // there. Without a hit, the last eligible tile in scan order is used, so a
                    // shine is added whenever any eligible tile exists.
                    if (MathUtils.random(1, 10) == 2) {
                        found = true;
                        break;
                    }
                }
            }
        }

        if (randomCell != null) {
            Actor jewel = getTile(randomCell.col, randomCell.row, true);
            if (jewel instanceof TileView) {
                ((TileView) jewel).addShine(board.tileAt(randomCell.col, randomCell.row));
            }
        }
    }

    private int dropJewels() {
        int flags = 0;
        if (board.mission.collectBug == 0) return flags;
        for (int i = board.originX; i < board.originX + board.width; i++) {
            // This local shadows the firstCell field. It is true only for the first non-hole cell
            // of each column.
            boolean firstCell = true;
            int lastRow = 0;
            for (int j = board.originY; j < board.originY + board.width; j++) {
                if (board.tileAt(i, j).hasKind(Tile.CellKind.Hole)) continue;
                Tile cell = board.tileAt(i, j);
                if (cell.blocked) {
                    // Clearing ready means a tile moves at most one step per call until ready is
                    // set again.
                    if (cell.ready) {
                        cell.ready = false;
                        TileView tile = tiles[i][j];
                        // A ready blocked tile in a column's first non-hole cell is removed, which
                        // returns 2. Elsewhere it swaps with the nearest non-hole cell at a lower
                        // row, unless that cell is locked, which returns 1 if nothing was removed.
                        if (firstCell) {
                            board.removeTile(i, j);
                            tiles[i][j] = null;
                            flags = 2;
                            if (listener != null) listener.onTileRemoved(tile);
                            if (board.refreshGoals(true)) {
                                if (listener != null) listener.onBoardChanged();
                            }
                        } else if (!board.tileAt(i, lastRow).locked) {
                            final TileView tile1 = tile;
                            // The moving tile is put on tileLayer for the trip and moved back to
                            // fruitLayer when it lands.
                            tileLayer.addActor(tile1);
                            final TileView tile2 = tiles[i][lastRow];
                            tiles[i][j] = tile2;
                            tiles[i][lastRow] = tile1;
                            if (flags == 0) flags = 1;
                            board.moveTile(i, j, i, lastRow);
                            if (tile2 == null) {
                                tile1.addAction(Actions.sequence(Actions.moveTo(tile1.getX(),
                                        (board.height - 1 - lastRow) * 70f, 0.4f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                fruitLayer.addActor(tile1);
                                            }
                                        })));
                            } else {
                                float ty = (board.height - 1 - lastRow) * 70f;
                                ((ItemIcon) tile1.findChildByTag("ICON_TAG")).stopAnimation();
                                Action a1 = Actions.sequence(Actions.moveTo(i * 70f, ty, 0.5f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                fruitLayer.addActor(tile1);
                                            }
                                        }));
                                tile1.addAction(a1);
                                // The position is read before tile1's move runs, so tile2 takes
                                // tile1's old place in the same 0.5 s.
                                float tx = tile1.getX();
                                float ty1 = tile1.getY();
                                tile2.addAction(Actions.moveTo(tx, ty1, 0.5f));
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

    private void processMatches() {
        board.resetMatches();
        SoundManager.getInstance().play(SoundEvent.MatchJewels);

        int groupCount = matchGroups.size();
        for (int idx = 0; idx < groupCount; idx++) {
            CellList group = matchGroups.get(idx);

            int count = group.size();
            if (count > 2) {
                linkSuperChain(group);
            }
            markStretch(group, false);
            if (count == 2) {
                // A two-cell group is a swap of two specials. A col of -1 means the match came
                // from a cascade rather than a user swap, so there is no pair to combine.
                if (firstCell.col == -1 || secondCell.col == -1) {
                    continue;
                }
                if (board.tileAt(firstCell.col, firstCell.row) == null || board.tileAt(secondCell.col, secondCell.row) == null) {
                    continue;
                }
                Tile.CellKind cellKind1 = board.tileAt(firstCell.col, firstCell.row).getKind();
                Tile.CellKind cellKind2 = board.tileAt(secondCell.col, secondCell.row).getKind();
                if (cellKind1 == Tile.CellKind.icon_special || cellKind2 == Tile.CellKind.icon_special) {
                    if (cellKind1 == Tile.CellKind.icon_special) {
                        // The icon_special tile is always passed first, whichever of the two was
                        // moved.
                        swapAndClear(firstCell, secondCell);
                    } else {
                        swapAndClear(secondCell, firstCell);
                    }
                } else {
                    // Both levels are read before they are reset to 1 and before any clearing.
                    // Every combo rule below uses these saved values.
                    int level1 = board.tileAt(firstCell.col, firstCell.row).level;
                    int level2 = board.tileAt(secondCell.col, secondCell.row).level;

                    board.tileAt(firstCell.col, firstCell.row).level = 1;
                    board.tileAt(secondCell.col, secondCell.row).level = 1;

                    clearCell(secondCell.col, secondCell.row, false, false, 400, true, true);
                    TileView tile1 = tiles[firstCell.col][firstCell.row];
                    if (tile1 != null) {
                        tile1.finishAnimation();
                    }

                    if (level1 == 7 || level2 == 7) {
                        clearCell(firstCell.col, firstCell.row, false, false, 50, true, true);
                        clearCell(secondCell.col, secondCell.row, false, false, 50, true, true);
                        if (level1 == level2) {
                            playBugFlyEffect(secondCell.col, secondCell.row, cellKind2, 1, cellKind2);
                            playBugFlyEffect(firstCell.col, firstCell.row, cellKind1, 1, cellKind1);
                        } else if (level1 != 2 && level2 != 2) {
                            if (level1 == 3 || level2 == 3) {
                                Tile.CellKind kind1 = level1 == 3 ? cellKind2 : cellKind1;
                                Tile.CellKind kind2 = level1 == 3 ? cellKind2 : cellKind1;
                                playBugFlyEffect(secondCell.col, secondCell.row, kind1, 3, kind2);
                            } else if (level1 >= 4 || level2 >= 4) {
                                Tile.CellKind kind1 = level1 == 7 ? cellKind1 : cellKind2;
                                Tile.CellKind kind2 = level1 == 7 ? cellKind2 : cellKind1;
                                playBugFlyEffect(secondCell.col, secondCell.row, kind1, 4, kind2);
                            }
                        } else {
                            Tile.CellKind kind1 = level1 == 2 ? cellKind2 : cellKind1;
                            Tile.CellKind kind2 = level1 == 2 ? cellKind2 : cellKind1;
                            playBugFlyEffect(secondCell.col, secondCell.row, kind1, 2, kind2);
                        }
                    } else if (level1 >= 4 || level2 >= 4) {
                        // Exactly one side is 4 or higher here. Its partner's level picks a
                        // rightward or downward bolt from a freshly found spawn cell. When both
                        // are 4 or higher, a single animated explosion replaces them.
                        if (level1 < 4 || level2 < 4) {
                            if (level1 == 3 || level2 == 3) {
                                clearCell(firstCell.col, firstCell.row, false, false, 50, true, true);
                                Cell posCell = findSpawnCell();
                                spawnBoltRight(posCell.col, posCell.row, cellKind2, true);
                            } else if (level1 == 2 || level2 == 2) {
                                clearCell(firstCell.col, firstCell.row, false, false, 50, true, true);
                                Cell posCell = findSpawnCell();
                                spawnBoltDown(posCell.col, posCell.row, cellKind2, true);
                            }
                        } else {
                            runAnimatedExplosion(secondCell);
                        }
                    } else {
                        // Two specials below level 4 combine into a cross: one horizontal and one
                        // vertical bolt from the second cell.
                        spawnBoltHorizontal(secondCell.col, secondCell.row, cellKind2);
                        spawnBoltVertical(secondCell.col, secondCell.row, cellKind2);
                    }
                }
            } else {
                // By default the special spawns on the middle cell; a group of 5 uses index 2. For
                // 4 or more cells, the first cell next to either swapped cell wins instead. When
                // there was no swap (col == -1), the first falling cell wins. Locked and blocked
                // cells are never chosen.
                int spawnCell = count / 2;
                int createScore = 50;
                Tile.CellKind kind = board.tileAt(group.get(0).col, group.get(0).row).getKind();
                if (count >= 4) {
                    for (int i = 0; i < count; i++) {
                        Cell cell = group.get(i);
                        Tile item = board.tileAt(cell.col, cell.row);
                        if ((cell.isAdjacentTo(firstCell) || cell.isAdjacentTo(secondCell)
                                || item.falling && firstCell.col == -1)
                                && !item.locked && !item.blocked) {
                            spawnCell = i;
                            break;
                        }
                    }
                    if (board.tileAt(group.get(spawnCell).col, group.get(spawnCell).row).blocked) {
                        for (int i = 0; i < count; i++) {
                            if (!board.tileAt(group.get(i).col, group.get(i).row).blocked) {
                                spawnCell = i;
                                break;
                            }
                        }
                    }
                    Cell c = group.get(spawnCell);
                    Tile t = board.tileAt(c.col, c.row);

                    if (t.blocked && group.getKindLevel() != -1) {
                        // When no unblocked cell exists and the group kind level isn't -1, no
                        // special is made. Every cell is then cleared by the loop at the end.
                        spawnCell = -1;
                    }
                    // The old level is captured before it is overwritten below, so a special
                    // already sitting on the spawn cell still fires its own effect afterwards.
                    int curLevel = t.level;
                    createScore = 100;
                    if (group.getKindLevel() > 1) {
                        if (spawnCell >= 0) {
                            if (group.getKindLevel() == 6) {
                                // Any coin on the spawn cell is collected before the tile turns
                                // into a special, so it isn't lost with the conversion.
                                if (t.hasCoin && listener != null) {
                                    SoundManager.getInstance().play(SoundEvent.GetCoin);
                                    Actor tv = getTile(c.col, c.row, true);
                                    listener.onGoldCollected(tv);
                                    t.hasCoin = false;
                                    if (board.mission.collectCoin > 0) {
                                        if (board.refreshGoals(true)) {
                                            if (listener != null) listener.onBoardChanged();
                                        }
                                    }
                                }
                                t.setKind(Tile.CellKind.icon_special);
                                createScore = 200;
                            } else {
                                t.level = group.getKindLevel();
                                if (group.getKindLevel() == 4 || group.getKindLevel() == 5) {
                                    createScore = 150;
                                }
                                if (t.hasCoin && listener != null) {
                                    SoundManager.getInstance().play(SoundEvent.GetCoin);
                                    Actor tv = getTile(c.col, c.row, true);
                                    listener.onGoldCollected(tv);
                                    t.hasCoin = false;
                                    if (board.mission.collectCoin > 0) {
                                        if (board.refreshGoals(true)) {
                                            if (listener != null) listener.onBoardChanged();
                                        }
                                    }
                                }
                            }
                            createSpecialJewel(group, spawnCell);
                        }
                    } else {
                        for (int i = 0; i < group.size(); i++) {
                            clearCell(group.get(i).col, group.get(i).row, false, true, 0, true, true);
                        }
                    }
                    if (curLevel > 1 && group.getKindLevel() > 0) {
                        if (curLevel == 2) {
                            spawnBoltHorizontal(c.col, c.row, kind);
                        } else if (curLevel == 3) {
                            spawnBoltVertical(c.col, c.row, kind);
                        } else if (curLevel == 4 || curLevel == 5) {
                            runBombExplosion(c);
                        } else if (curLevel == 7) {
                            playBugFlyEffect(c.col, c.row, kind, 1, kind);
                        }
                        t.hasBolt = true;
                    }
                }
                // Score is multiplier × creation score × combo level. A 4/5-level special at combo
                // 2 and multiplier 1 shows 300. A plain 3-match scores 50 per unit of multiplier
                // and combo.
                showScorePopup(scoreMultiplier * createScore * comboLevel, group.get(spawnCell).col, group.get(spawnCell).row, kind);
                if (count == 3 || spawnCell == -1) {
                    for (int i = 0; i < count; i++) {
                        Cell cell = group.get(i);
                        clearCell(cell.col, cell.row, false, true, 0, true, true);
                    }
                }
            }
        }
    }

}
