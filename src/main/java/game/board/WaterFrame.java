/*
 * Builds a water panel: the bottom region at y 0, a tiled middle above it, and the top region at
 * the upper edge.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class WaterFrame extends Group {

    public WaterFrame(TextureRegion tileTop,TextureRegion tileMiddle, TextureRegion tileBottom, float width, float height ){
        // The middle height leaves room for both caps: a height of 200 with a top of 20 and a
        // bottom of 30 gives 150, placed at y 30.
        Group waterGroup = new TiledBackground( tileMiddle,width ,height - tileTop.getRegionHeight() - tileBottom.getRegionHeight());
        waterGroup.setPosition(0,tileBottom.getRegionHeight());
        addActor(waterGroup);

        Actor bottom = new TextureActor(tileBottom);
        addActor( bottom );

        Actor top = new TextureActor(tileTop);
        top.setPosition(0,height-tileTop.getRegionHeight());
        addActor( top );

        super.setSize(width,height);
    }



}
