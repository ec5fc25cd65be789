package game.board;

import app.ui.GameAssets;
import levels.Tile;
import e2.TextureRegion;
import x2.Actor;
import x2.Group;
import y2.Actions;

public class CreatureView extends Group
{
    public CreatureView(final Tile creature)
    {
        super();
        s0(70, 70);
        l0(1);

        TextureRegion src;
        // Sprite keys are built from the creature kind's toString(), with suffixes "_sp_body" and
        // "_sp_head".
        String name = creature.getCreatureKind().toString();
        Actor allSprites;

        Group spriteGroup = new Group();
        spriteGroup.s0(70, 70);

        G0(spriteGroup);

        src = GameAssets.getMainIcon().j(name + "_sp_body");
        allSprites = new SlidingBar(src, 1.4f, src.c() * 0.7777778f, src.b() * 0.7777778f);
        // For a body whose J() is 63, the first argument is (70 - 63) / 2 = 3.5.
        allSprites.n0((70 - allSprites.J()) / 2, (70 - allSprites.y()) / 2);
        spriteGroup.G0(allSprites);

        src = GameAssets.getMainIcon().j(name + "_sp_head");
        allSprites = new TextureSprite(src, 70, 70);
        allSprites.l0(1);
        allSprites.k(Actions.g(
                Actions.C(Actions.y(0.95f, 1f, 1.2f), Actions.y(1f, 1f, 1.2f))));
        spriteGroup.G0(allSprites);

        // Only orientation 3 changes spriteGroup. Every other value keeps the defaults.
        if (creature.orientation == 3)
        {
            spriteGroup.c0(90);
            spriteGroup.n0(70, 0);
        }
    }
}
