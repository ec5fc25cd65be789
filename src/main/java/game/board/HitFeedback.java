/*
 * Runnable that plays the hit effect for one board cell and then applies the hit through
 * BoardScene. If the cell's tile is not plain empty or has a backplane, it spawns a growing target
 * flash, a particle burst and a light sprite, all centered on target. When the light's 0.2s
 * animation ends, it marks a link stretch if requested, clears the cell and fires the bolt or bomb
 * given by boltType. The target group is removed in every case.
 */
package game.board;

import anim.AnimatedSprite;
import app.ui.GameAssets;
import levels.Board;
import levels.Cell;
import levels.CellList;
import levels.Tile;
import managers.SoundManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class HitFeedback implements Runnable{
    /**
     * Captured call state; x and y are combined with target's size to center each effect.
     */
    final BoardScene scene;
    final Cell cell;
    final float x;
    final Group target;
    final float y;
    final boolean linked;
    final int otherCol;
    final int otherRow;
    final int boltType;
    final Tile.CellKind kind;

    HitFeedback(BoardScene scene, Cell cell, float x, Group target, float y, boolean linked, int otherCol, int otherRow, int boltType, Tile.CellKind kind){
        this.scene = scene;
        this.cell = cell;
        this.x = x;
        this.target = target;
        this.y = y;
        this.linked = linked;
        this.otherCol = otherCol;
        this.otherRow = otherRow;
        this.boltType = boltType;
        this.kind = kind;
    }

    @Override
    public void run() {
        Board board = scene.board;
        Tile bugTile = board.tileAt(cell.x, cell.y);
        // When this test fails, nothing is cleared or spawned; only the target is removed.
        if(!bugTile.hasKind(Tile.CellKind.sqEmpty) || bugTile.backplane != Tile.BackplaneType.None){
            AnimatedSprite animActor = new AnimatedSprite(GameAssets.getMainEffect().findRegions("bug_effect_target"), 0.07f, 1);
            animActor.setOrigin(animActor.getWidth()/2, animActor.getHeight()/2);
            animActor.setScale(0.1f);
            // Centers the sprite on the target: a target 80 wide at x=100 with a sprite 40 wide
            // gives 100+40-20=120.
            animActor.setPosition(x+ target.getWidth()/2-animActor.getWidth()/2,y+target.getHeight()/2-animActor.getHeight()/2);
            // Grows from 0.1 to 0.5 over 0.25s while fading to 0.1 alpha after a 0.05s delay, then
            // plays the sound and removes itself.
            animActor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.5f,0.5f,0.25f),Actions.sequence(Actions.delay(0.05f),Actions.alpha(0.1f,0.25f))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    SoundManager.getInstance().play(SoundManager.SoundEvent.RefreshBoardComplete);
                    animActor.remove();
                }
            })));
            scene.effectLayer.addActor(animActor);

            EffectActor particle = new EffectActor("effects/bug_effect_hit.xml",GameAssets.getPlayScreen());
            particle.setPosition(x+ target.getWidth()/2, y+target.getHeight()/2);
            scene.topEffectLayer.addActor(particle);
            particle.start();

            TextureSprite light = new TextureSprite(GameAssets.getMainIconEffect().findRegion("light2_special"));
            light.setZIndex(1);
            light.setPosition(x+ target.getWidth()/2-light.getWidth()/2,y+target.getHeight()/2-light.getHeight()/2);
            light.setColor(1,1,1,0.9f);
            light.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(2.0f, 2.0f, 0.2f),Actions.alpha(0.5f,0.2f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    light.remove();

                    if(linked){
                        CellList stretch = new CellList();
                        // The stretch lists the other cell first and this cell second.
                        stretch.add(new Cell(otherCol,otherRow));
                        stretch.add(cell);
                        scene.markStretch(stretch,false);
                    }

                    // The board work waits for the light animation, so clearing and bolts happen
                    // after the flash.
                    scene.clearCell(cell.x, cell.y, false, true, 50, true, true);

                    // 2 is a horizontal bolt, 3 a vertical bolt and 4 a bomb; any other value
                    // spawns nothing.
                    if(boltType == 2){
                        scene.spawnBoltHorizontal(cell.x, cell.y, kind);
                    } else if(boltType == 3){
                        scene.spawnBoltVertical(cell.x, cell.y, kind);
                    } else if(boltType == 4){
                        scene.runBombExplosion(cell);
                    }
                }
            })));
            scene.tileLayer.addActor(light);
        }
        target.remove();
    }
}
