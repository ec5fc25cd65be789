/*
 * Draws a creature tile from atlas regions named after the tile's kind: a body centred in the tile
 * and a tile-sized head that breathes by narrowing to 95% width and back every 2.4 s. Both parts
 * sit in an inner group, so a level-3 creature can be turned as one unit.
 */
package game.board;

import app.ui.GameAssets;
import levels.Tile;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class CreatureView extends Group
{
    public CreatureView(final Tile creature)
    {
        super();
        setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
        setOrigin(Align.center);

        TextureRegion src;
        String name = creature.getKind().toString();
        Actor part;

        Group spriteGroup = new Group();
        spriteGroup.setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);

        addActor(spriteGroup);

        // Region names are the kind's string plus a suffix, so each kind needs both _sp_body and
        // _sp_head in the main atlas.
        src = GameAssets.getMainIcon().findRegion(name + "_sp_body");
        part = new SlidingBar(src, 1.4f, src.getRegionWidth() * 0.7777778f, src.getRegionHeight() * 0.7777778f);
        // For a body whose getWidth() is 63, the first argument is (70 - 63) / 2 = 3.5.
        part.setPosition((BoardScene.TILE_SIZE - part.getWidth()) / 2, (BoardScene.TILE_SIZE - part.getHeight()) / 2);
        spriteGroup.addActor(part);

        src = GameAssets.getMainIcon().findRegion(name + "_sp_head");
        part = new TextureSprite(src, BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
        part.setOrigin(Align.center);
        part.addAction(Actions.forever(
                Actions.sequence(Actions.scaleTo(0.95f, 1f, 1.2f), Actions.scaleTo(1f, 1f, 1.2f))));
        spriteGroup.addActor(part);

        if (creature.level == 3)
        {
            // The inner group turns 90 degrees counterclockwise about its bottom-left corner,
            // which moves it left of the tile; shifting it right by one tile puts it back over the
            // cell.
            spriteGroup.rotateBy(90);
            spriteGroup.setPosition(BoardScene.TILE_SIZE, 0);
        }
    }
}
