/*
 * Fills a width-by-height area with copies of one region in a grid and clips drawing to that area,
 * which trims the last row and column.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class TiledBackground
        extends Group {

    public TiledBackground(TextureRegion tile, float width, float height) {
        float tileWidth = tile.getRegionWidth();
        float tileHeight = tile.getRegionHeight();

        int cols = (int) (width / tileWidth);
        // Rounds up: a width of 100 with tiles 30 wide gives 3, and 90 < 100, so 4 columns cover
        // 120.
        if ((cols * tileWidth) < width) cols++;

        int rows = (int) (height / tileHeight);
        if ((rows * tileHeight) < height) rows++;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                Actor tileActor = new TextureActor(tile);
                tileActor.setPosition(x * tileWidth, y * tileHeight);
                addActor(tileActor);
            }
        }

        super.setSize(width, height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Flushes before clipping so earlier batched sprites are not clipped, and again before
        // clipEnd so the children are drawn inside the clip.
        batch.flush();
        if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
            super.draw(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }        
    }
    
}
