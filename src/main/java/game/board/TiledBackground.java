package game.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class TiledBackground
        extends Group {

    public TiledBackground(TextureRegion tile, float width, float height) {
        float tile_width = tile.getRegionWidth();
        float tile_height = tile.getRegionHeight();

        // Rounds up so partial tiles cover the edge, e.g. width 150 with 64-pixel tiles gives 3
        // columns; the excess is clipped in draw.
        int cols = (int) (width / tile_width);
        if ((cols * tile_width) < width) cols++;

        int rows = (int) (height / tile_height);
        if ((rows * tile_height) < height) rows++;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                Actor ui = new TextureActor(tile);
                ui.setPosition(x * tile_width, y * tile_height);
                addActor(ui);
            }
        }

        super.setSize(width, height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Flushes before clipping so earlier batched sprites are not clipped, and after so the
        // children draw while the clip is active.
        batch.flush();
        if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
            super.draw(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }        
    }
    
}
