package game.board;

import e2.n_2;
import x2.Actor;
import x2.Group;

public class WaterFrame extends Group {

    public WaterFrame(n_2 tileTop,n_2 tileMiddle, n_2 tileBottom, float width, float height ){
        // The middle fill takes the height left after the top and bottom tiles, e.g. 200 - 20 - 30
        // = 150, and sits on the bottom tile.
        Group waterGroup = new TiledBackground( tileMiddle,width ,height - tileTop.b() - tileBottom.b());
        waterGroup.setPosition(0,tileBottom.b());
        addActor(waterGroup);

        // Top and bottom are drawn once at the left edge, not tiled.
        Actor bottom = new TextureActor(tileBottom);
        addActor( bottom );

        Actor top = new TextureActor(tileTop);
        top.setPosition(0,height-tileTop.b());
        addActor( top );

        super.setSize(width,height);
    }



}
