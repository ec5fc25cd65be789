package game.board;

import anim.AnimatedEffect;
import audio.SoundManager;
import audio.SoundManager.SoundEvent;
import effects.BoltDown;
import effects.BoltHorizontal;
import effects.BoltRight;
import effects.BoltVertical;
import effects.RowBlast;
import levels.Board;
import levels.BoardHost.BoardListener;
import levels.BoardHost.Callback;
import levels.BoardHost.CellMoveListener;
import levels.Cell;
import levels.CellList;
import levels.Tile;
import levels.Tile.BackplaneType;
import levels.Tile.CellKind;
import math.Easing;
import math.MathUtil;
import math.Vector2;
import scene.Actor;
import scene.Group;
import action.Actions;
import app.ui.GameAssets;
import app.ui.UiFactory;

/**
 * Board view that owns the sprite layers and starts the row blast and bolt effects. Cells are 70
 * units square and rows are flipped, so row 0 gets the largest y. A cell's lower edge sits at
 * (height - 1 - row) * 70; on a 9-row board, row 0 spans y 560 to 630.
 */
public class BoardScene extends Group {
    private Group backLayer;
    Group fruitLayer;
    Group tileLayer;
    private Group actionLayer;
    private boolean active;
    private double fallSpeed = 3.0;
    private CellView[][] tileSprites;
    private BoardListener listener = null;
    private int comboCount = 0;
    private double minDistance = 0.0;
    private BoardState lastState = BoardState.None;
    private boolean fallen = false;
    private boolean forceRefresh = false;

    Board board;

    private AnimatedEffect boltTemplate;
    private Cell firstCell;

    /**
     * Clears a line of cells through a RowBlast. When fruitLevel is above 1, the same cells are
     * also given a new type and shaken.
     */
    private void activateRow(Cell startCell, int fruitLevel, CellList cellList) {
        int i;
        // Seeds the stretch backplane on the first listed cell when the start cell has it. That
        // lets the markStretch call below find a stretch cell in the list and spread it over the
        // whole line. An empty list skips this.
        if (this.board.tileAt(startCell.x, startCell.y).backplane == BackplaneType.Stretch && cellList.size() > 0 && this.board.tileAt(cellList.get(0).x, cellList.get(0).y).backplane != BackplaneType.Stretch) {
            this.board.tileAt(cellList.get(0).x, cellList.get(0).y).backplane = BackplaneType.Stretch;
            this.board.tileAt(cellList.get(0).x, cellList.get(0).y).dirty = true;
        }
        markStretch(cellList, false);
        for (int i2 = 0; i2 < cellList.size(); i2++) {
            Cell cell = (Cell) cellList.get(i2);
            // Cells of kind sqEmpty get no pulse here. They are also neither reset nor cleared
            // when the blast completes.
            if (!this.board.tileAt(cell.x, cell.y).hasKind(CellKind.sqEmpty)) {
                Actor tile = getTile(cell.x, cell.y, true);
                if (tile instanceof TileView) {
                    TileView view = (TileView) tile;
                    view.pulseIcon();
                }
            }
        }
        final CellList finalCellList = cellList;
        // Clearing happens only in the blast's completion callback. The retyping below does not
        // wait for it.
        RowBlast blast = new RowBlast(startCell, cellList, this.board, new Callback() {
            @Override
            public void onComplete() {
                for (int i = 0; i < finalCellList.size(); i++) {
                    Cell cell = finalCellList.get(i);
                    if (!board.tileAt(cell.x, cell.y).hasKind(CellKind.sqEmpty)) {
                        Actor tile = getTile(cell.x, cell.y, true);
                        if (tile instanceof TileView) {
                            TileView view = (TileView) tile;
                            view.resetIcon();
                        }
                        clearCell(cell.x, cell.y, false, true, 50, true, true);
                    }
                }
            }
        });
        this.actionLayer.addChild(blast);
        if (fruitLevel > 1) {
            for (i = 0; i < cellList.size(); i++) {
                Cell cell2 = cellList.get(i);
                // Types 4, 5 and 7 are kept as given. Any other level above 1 picks a random type
                // from MathUtil.randomInt(2, 3).
                if (fruitLevel == 4 || fruitLevel == 5 || fruitLevel == 7) {
                    this.board.tileAt(cell2.x, cell2.y).type = fruitLevel;
                } else {
                    this.board.tileAt(cell2.x, cell2.y).type = MathUtil.randomInt(2, 3);
                }
                Actor tile2 = getTile(cell2.x, cell2.y, true);
                if (tile2 != null) {
                    TileView view2 = (TileView) tile2;
                    view2.updateIcon(this.board.tileAt(cell2.x, cell2.y));
                    // Three round trips of 0.25 units each way at 0.1 s per leg give 0.6 s of
                    // shaking that ends where it started.
                    view2.addAction(Actions.repeat(3, Actions.sequence(Actions.moveBy(0.25f, 0.25f, 0.1f, Easing.linear), Actions.moveBy(-0.25f, -0.25f, 0.1f, Easing.linear))));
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
        // Levels without stretch cells never get the backplane spread.
        if (this.board.level.stretchCount == 0) {
            return;
        }
        boolean last = false;
        Cell prev = null;
        for (Cell cell : cellList) {
            if (this.board.tileAt(cell.x, cell.y).backplane == BackplaneType.Stretch) {
                // With flag false, the first stretch cell found makes the whole list eligible.
                // With flag true, only cells after the first stretch cell in list order are
                // marked, and prev stays null, so the second loop is skipped.
                if (!flag) {
                    prev = cell;
                    break;
                } else {
                    last = true;
                }
            } else if (last && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.Hole) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.Torch) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.TorchOn) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.Pyramid) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.PyramidOn) && !this.board.tileAt(cell.x, cell.y).hasKind(CellKind.LockerU) && this.board.tileAt(cell.x, cell.y).backplane != BackplaneType.Stretch) {
                this.board.tileAt(cell.x, cell.y).backplane = BackplaneType.Stretch;
                this.board.tileAt(cell.x, cell.y).dirty = true;
            }
        }
        if (prev != null) {
            for (Cell cell2 : cellList) {
                if (!this.board.tileAt(cell2.x, cell2.y).hasKind(CellKind.Hole) && !this.board.tileAt(cell2.x, cell2.y).hasKind(CellKind.TorchOn) && !this.board.tileAt(cell2.x, cell2.y).hasKind(CellKind.Torch) && !this.board.tileAt(cell2.x, cell2.y).hasKind(CellKind.Pyramid) && !this.board.tileAt(cell2.x, cell2.y).hasKind(CellKind.PyramidOn) && !this.board.tileAt(cell2.x, cell2.y).hasKind(CellKind.LockerU) && this.board.tileAt(cell2.x, cell2.y).backplane != BackplaneType.Stretch) {
                    this.board.tileAt(cell2.x, cell2.y).backplane = BackplaneType.Stretch;
                    this.board.tileAt(cell2.x, cell2.y).dirty = true;
                }
            }
        }
    }

    /**
     * Fires a horizontal bolt from the given cell. It shows a glow on the tile layer, two mirrored
     * banners and two bolt sprites sweeping left and right, and adds the BoltHorizontal action
     * that clears the cells it reaches. listener must be set, since addEffect is called on it
     * without a check.
     */
    final void spawnBoltHorizontal(int col, int row, CellKind boltKind) {
        float centerX = (col + 0.5f) * 70.0f;
        // Centre of the cell in board units; for example, col 2, row 0 on a 9-row board gives
        // (175, 595).
        float centerY = ((float) ((this.board.height - 1) - row) + 0.5f) * 70.0f;
        final TextureSprite glow = new TextureSprite(GameAssets.getMainIconEffect().loadPak("light_special"));
        glow.setPosition(centerX - (glow.getWidth() / 2.0f), centerY - (glow.getHeight() / 2.0f));
        glow.setZIndex(1);
        glow.setScale(0.3f);
        glow.setColor(1.0f, 1.0f, 1.0f, 0.7f);
        glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(8.0f, 8.0f, 0.6f), Actions.sequence(Actions.delay(0.15f), Actions.pulse(0.2f, 0.35f))), Actions.run(new Runnable() {
            @Override
            public void run() {
                glow.remove();
            }
        })));
        this.tileLayer.addChild(glow);
        // Banners and bolt sprites go to the listener rather than to a board layer, so their
        // positions pass through toStagePos first.
        Vector2 bannerPos = toStagePos(new Vector2(centerX, centerY));
        AnimatedEffect banner = new AnimatedEffect(boltTemplate);
        banner.setPosition(bannerPos.x, bannerPos.y);
        banner.show();
        listener.addEffect(banner);
        AnimatedEffect banner2 = new AnimatedEffect(boltTemplate);
        banner2.setPosition(bannerPos.x, bannerPos.y);
        banner2.setRotation(180.0f);
        banner2.show();
        listener.addEffect(banner2);
        // The bolt sprites start 35 units (half a cell) below the cell centre, on the cell's lower
        // edge.
        Vector2 boltPos = toStagePos(new Vector2(centerX, centerY - 35.0f));
        final Group boltLeft = BoltHorizontal.createEffect(boltKind, boltPos.x, boltPos.y, true);
        // 800 units in 1.1428572 s is 700 units per second, or ten cells per second. The vertical
        // sweeps (1344 units in 1.92 s) use the same speed.
        boltLeft.addAction(Actions.sequence(Actions.moveBy(-800.0f, 0.0f, 1.1428572f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltLeft.remove();
            }
        })));
        this.listener.addEffect(boltLeft);
        final Group boltRight = BoltHorizontal.createEffect(boltKind, boltPos.x, boltPos.y, false);
        boltRight.rotate(180.0f);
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
                // The cell that fired the bolt is never cleared by its own bolt.
                if (col != cellX || row != cellY) {
                    clearCell(cellX, cellY, true, true, 50, true, true);
                }
            }
        });
        // Stretch is spread over each of the bolt's lines before the action is added to the layer.
        for (CellList list : bolt.getCellLists()) {
            markStretch(list, false);
        }
        this.actionLayer.addChild(bolt);
        SoundManager.getInstance().play(SoundEvent.Thunder);
    }

    /**
     * Lights a torch and notifies the listener. onBoardChanged fires only when checkComplete(true)
     * returns true and a listener is set.
     */
    private void igniteTorch(int col, int row) {
        SoundManager.getInstance().play(SoundEvent.FireOn);
        this.board.tileAt(col, row).addKind(CellKind.TorchOn);
        Actor tile = getTile(col, row, true);
        if (tile instanceof TileView) {
            TileView view = (TileView) tile;
            view.updateIcon(this.board.tileAt(col, row));
        }
        if (this.listener != null) {
            this.listener.onTileUpdated(tile);
        }
        if (this.board.checkComplete(true) && this.listener != null) {
            this.listener.onBoardChanged();
        }
    }

    /**
     * Bolt that starts from a cloud one row below the struck cell; its sprites sweep 800 units
     * left and right from 35 units below the cloud. With chain set, a rightward bolt from the same
     * cell follows when this one completes. That follow-up is started with chain false, so the
     * pair never repeats.
     */
    private void spawnBoltDown(int col, int row, CellKind boltKind, boolean chain) {
        final TextureSprite glow;
        float centerX = (col + 0.5f) * 70.0f;
        float centerY = ((float) ((this.board.height - 1) - row) + 0.5f) * 70.0f;
        if (chain) {
            glow = new TextureSprite(GameAssets.getMainIconEffect().loadPak("light_special"));
            // The chain glow is centred on the cell's lower right corner, not on its centre.
            glow.setPosition(((col + 1.0f) * 70.0f) - (glow.getWidth() / 2.0f), (((this.board.height - 1) - row) * 70.0f) - (glow.getHeight() / 2.0f));
            glow.setZIndex(1);
            glow.setScale(0.3f);
            glow.setColor(1.0f, 1.0f, 1.0f, 0.8f);
            glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(9.0f, 9.0f, 0.8f), Actions.sequence(Actions.delay(0.15f), Actions.pulse(0.35f, 0.4f))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    glow.remove();
                }
            })));
            this.tileLayer.addChild(glow);
        }
        Vector2 bannerPos = toStagePos(new Vector2(centerX, centerY));
        AnimatedEffect banner = new AnimatedEffect(boltTemplate);
        banner.setPosition(bannerPos.x, bannerPos.y);
        banner.show();
        listener.addEffect(banner);
        AnimatedEffect banner2 = new AnimatedEffect(boltTemplate);
        banner2.setPosition(bannerPos.x, bannerPos.y);
        banner2.setRotation(180.0f);
        banner2.show();
        listener.addEffect(banner2);
        // The cloud sits one row below the struck cell.
        float cloudY = ((float) (((this.board.height - 1) - row) - 1) + 0.5f) * 70.0f;
        Vector2 cloudPos = toStagePos(new Vector2(centerX, cloudY));
        AnimatedEffect cloud = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
        cloud.setPosition(cloudPos.x, cloudPos.y);
        cloud.show();
        this.listener.addEffect(cloud);
        AnimatedEffect cloud2 = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
        cloud2.setPosition(cloudPos.x, cloudPos.y);
        cloud2.setRotation(180.0f);
        cloud2.show();
        this.listener.addEffect(cloud2);
        Vector2 boltPos = toStagePos(new Vector2(centerX, cloudY - 35.0f));
        final Group boltUp = BoltDown.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltUp.addAction(Actions.sequence(Actions.moveBy(-800.0f, 0.0f, 1.1428572f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltUp.remove();
            }
        })));
        this.listener.addEffect(boltUp);
        final Group boltDown = BoltDown.createEffect(boltKind, boltPos.x, boltPos.y, false);
        boltDown.rotate(180.0f);
        boltDown.addAction(Actions.sequence(Actions.moveBy(800.0f, 0.0f, 1.1428572f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltDown.remove();
            }
        })));
        this.listener.addEffect(boltDown);
        BoltDown bolt = new BoltDown(col, row, boltKind, this.board, new CellMoveListener() {
            @Override
            public void onCellMoved(int cellX, int cellY) {
                if (col != cellX || row != cellY) {
                    clearCell(cellX, cellY, true, true, 50, true, true);
                }
            }
        });
        if (this.board.level.stretchCount > 0) {
            // A stretch backplane on the struck cell is first copied to the cell below it, unless
            // that cell is a hole or off the board. It is then spread along each of the bolt's
            // lines.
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
        this.actionLayer.addChild(bolt);
        SoundManager.getInstance().play(SoundEvent.Thunder);
    }

    /**
     * Keeps the backing sprite in step with the backplane: it is removed when the backplane is
     * None and created when missing. An existing sprite is left as it is.
     */
    private void updateTileSprite(int col, int row) {
        Actor actor = getTile(col, row, false);
        if (this.board.tileAt(col, row).backplane == BackplaneType.None) {
            if (actor != null) {
                actor.remove();
                this.tileSprites[col][row] = null;
                return;
            }
            return;
        }
        if (actor == null) {
            CellView cellView = new CellView(this.board.tileAt(col, row));
            cellView.setPosition(col * 70.0f, (float) ((this.board.height - 1) - row) * 70.0f);
            // Index 0 puts the new sprite behind everything already in the back layer.
            this.backLayer.addActorAt(0, cellView);
            this.tileSprites[col][row] = cellView;
        }
    }

    /**
     * Vertical bolt with the same glow and banners as the horizontal one, but turned 90 degrees.
     * Its bolt sprites sweep 1344 units up and down.
     */
    final void spawnBoltVertical(int col, int row, CellKind boltKind) {
        float centerX = (col + 0.5f) * 70.0f;
        float centerY = ((float) ((this.board.height - 1) - row) + 0.5f) * 70.0f;
        final TextureSprite glow = new TextureSprite(GameAssets.getMainIconEffect().loadPak("light_special"));
        glow.setPosition(centerX - (glow.getWidth() / 2.0f), centerY - (glow.getHeight() / 2.0f));
        glow.setZIndex(1);
        glow.setScale(0.3f);
        glow.setColor(1.0f, 1.0f, 1.0f, 0.8f);
        glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(8.0f, 8.0f, 0.6f), Actions.sequence(Actions.delay(0.15f), Actions.pulse(0.2f, 0.35f))), Actions.run(new Runnable() {
            @Override
            public void run() {
                glow.remove();
            }
        })));
        this.tileLayer.addChild(glow);
        Vector2 bannerPos = toStagePos(new Vector2(centerX, centerY));
        AnimatedEffect banner = new AnimatedEffect(boltTemplate);
        banner.setPosition(bannerPos.x, bannerPos.y);
        banner.setRotation(90.0f);
        banner.show();
        listener.addEffect(banner);
        AnimatedEffect banner2 = new AnimatedEffect(boltTemplate);
        banner2.setPosition(bannerPos.x, bannerPos.y);
        banner2.setRotation(-90.0f);
        banner2.show();
        listener.addEffect(banner2);
        Vector2 boltPos = toStagePos(new Vector2(centerX, centerY - 35.0f));
        final Group boltUp = BoltHorizontal.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltUp.rotate(90.0f);
        boltUp.addAction(Actions.sequence(Actions.moveBy(0.0f, -1344.0f, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltUp.remove();
            }
        })));
        this.listener.addEffect(boltUp);
        final Group boltDown = BoltHorizontal.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltDown.rotate(-90.0f);
        boltDown.addAction(Actions.sequence(Actions.moveBy(0.0f, 1344.0f, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltDown.remove();
            }
        })));
        this.listener.addEffect(boltDown);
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
        this.actionLayer.addChild(bolt);
        SoundManager.getInstance().play(SoundEvent.Thunder);
    }

    /**
     * Bolt that starts from the right edge of the cell, with its cloud one column to the right.
     * With chain set, a downward bolt from the same cell follows on completion, started with chain
     * false.
     */
    private void spawnBoltRight(int col, int row, CellKind boltKind, boolean chain) {
        float centerX = (col + 0.5f) * 70.0f;
        float centerY = ((float) ((this.board.height - 1) - row) + 0.5f) * 70.0f;
        if (chain) {
            final TextureSprite glow = new TextureSprite(GameAssets.getMainIconEffect().loadPak("light_special"));
            glow.setPosition(((col + 1.0f) * 70.0f) - (glow.getWidth() / 2.0f), (((this.board.height - 1) - row) * 70.0f) - (glow.getHeight() / 2.0f));
            glow.setZIndex(1);
            glow.setScale(0.3f);
            glow.setColor(1.0f, 1.0f, 1.0f, 0.8f);
            glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(9.0f, 9.0f, 0.8f), Actions.sequence(Actions.delay(0.15f), Actions.pulse(0.35f, 0.4f))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    glow.remove();
                }
            })));
            this.tileLayer.addChild(glow);
        }
        Vector2 bannerPos = toStagePos(new Vector2(centerX, centerY));
        AnimatedEffect banner = new AnimatedEffect(boltTemplate);
        banner.setPosition(bannerPos.x, bannerPos.y);
        banner.setRotation(90.0f);
        banner.show();
        this.listener.addEffect(banner);
        AnimatedEffect banner2 = new AnimatedEffect(boltTemplate);
        banner2.setPosition(bannerPos.x, bannerPos.y);
        banner2.setRotation(-90.0f);
        banner2.show();
        this.listener.addEffect(banner2);
        Vector2 cloudPos = toStagePos(new Vector2((((float) (col + 1)) + 0.5f) * 70.0f, centerY));
        AnimatedEffect cloud = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
        cloud.setPosition(cloudPos.x, cloudPos.y);
        cloud.setRotation(90.0f);
        cloud.show();
        this.listener.addEffect(cloud);
        AnimatedEffect cloud2 = UiFactory.createSpriteFromPak("thunder_cloud", "cloud");
        cloud2.setPosition(cloudPos.x, cloudPos.y);
        cloud2.setRotation(-90.0f);
        cloud2.show();
        this.listener.addEffect(cloud2);
        Vector2 boltPos = toStagePos(new Vector2((col + 1.0f) * 70.0f, centerY - 35.0f));
        final Group boltUp = BoltDown.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltUp.rotate(90.0f);
        boltUp.addAction(Actions.sequence(Actions.moveBy(0.0f, -1344.0f, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltUp.remove();
            }
        })));
        this.listener.addEffect(boltUp);
        final Group boltDown = BoltDown.createEffect(boltKind, boltPos.x, boltPos.y, true);
        boltDown.rotate(-90.0f);
        boltDown.addAction(Actions.sequence(Actions.moveBy(0.0f, 1344.0f, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltDown.remove();
            }
        })));
        this.listener.addEffect(boltDown);
        BoltRight bolt = new BoltRight(col, row, boltKind, this.board, new CellMoveListener() {
            @Override
            public void onCellMoved(int cellX, int cellY) {
                if (col != cellX || row != cellY) {
                    clearCell(cellX, cellY, true, true, 50, true, true);
                }
            }
        });
        if (this.board.level.stretchCount > 0) {
            // Same seeding as in spawnBoltDown, but toward the cell to the right (col + 1).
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
        this.actionLayer.addChild(bolt);
        SoundManager.getInstance().play(SoundEvent.Thunder);
    }
}
