/*
 * Runnable that finishes placing a tile view. It refreshes the icon and pops the view up by 0.25
 * scale and back, then clears the placing flag and either clears the cell or pulses the view. A
 * view still on the tile layer is then moved onto the fruit layer.
 */
package game.board;

import app.ui.UiFactory;
import levels.Cell;
import levels.Tile;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class PlaceAnimation implements Runnable{
    final BoardScene scene;
    final TileView view;
    final Tile tile;
    final Cell cell;
    PlaceAnimation(BoardScene scene, TileView view, Tile tile, Cell cell){
        this.scene = scene;
        this.view = view;
        this.tile = tile;
        this.cell = cell;
    }

    @Override
    public void run() {
        view.updateIcon(tile);
        view.addAction(Actions.sequence(Actions.scaleBy(0.25f, 0.25f, 0.1f, Interpolation.sine), Actions.delay(0.1f), Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.sine), Actions.run(new Runnable() {
            @Override
            public void run() {
                tile.placing = false;
                if (tile.clearAfterPlace) {
                    // Reset before clearCell so the clear is not repeated.
                    tile.clearAfterPlace = false;
                    scene.clearCell(cell.x, cell.y, false, true, 0, true, true);
                } else if(tile.pulseOnPlace) {
                    UiFactory.pulseActor(view, 0.1f);
                }
                if(view.getParent() == scene.tileLayer){
                    // Tiles with hits left, or blockers, go to index 0 behind the others; the rest
                    // go on top.
                    if(tile.hits > 0 || tile.hasKind(Tile.CellKind.blocker)){
                        scene.fruitLayer.addActorAt(0, view);
                    }else{
                        scene.fruitLayer.addActor(view);
                    }
                }
            }
        })));
    }
}
