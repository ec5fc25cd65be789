package game.board;

import app.ui.GameAssets;
import levels.Tile;
import e2.TextureAtlas;
import e2.TextureRegion;
import x2.Actor;
import x2.Group;

/**
 * Children are found by tag. CELL_TYPE_TAG and KEY_TAG children are replaced by the update
 * methods, not stacked.
 */
public class CellView extends Group
{
    public CellView(final Tile cell)
    {
        super();

        // X2 cells skip key and type images. Both the X2 sprite and the flash effect carry
        // CELL_TYPE_TAG, so each later removal by that tag takes only the first of them.
        if (cell.backplane == Tile.BackplaneType.X2)
        {
            TextureAtlas.AtlasRegion src;

            src = GameAssets.getMainIcon().j("cell_x2");
            // If "cell_x2" is missing, the sprite is skipped but the flash effect is still added.
            if (src != null)
            {
                Actor x2Actor = new TextureSprite(src, 70, 70);
                x2Actor.v0("CELL_TYPE_TAG");
                G0(x2Actor);
            }
            addFlashEffect();
        }
        else
        {
            updateKeyImage(cell);
            updateCellType(cell);
        }

        s0(70, 70);

    }

    private void addFlashEffect()
    {
        EffectActor flashEffect = new EffectActor("effects/x2.xml", GameAssets.getPlayScreen());
        flashEffect.n0(0, -30);
        flashEffect.v0("CELL_TYPE_TAG");
        G0(flashEffect);
    }

    /**
     * Only the first child with the tag is removed. With show false, the call only removes.
     */
    private void replaceCellIcon(boolean show, String tag, String spriteKey)
    {
        // Remove the existing actor with the same tag
        Actor existing = findByTag(tag);
        if (existing != null)
        {
            existing.b0();
        }

        if (show)
        {
            TextureAtlas.AtlasRegion src = GameAssets.getMainIcon().j(spriteKey);
            // Falls back to the pyramid atlas. If neither atlas has the key, the old icon is
            // already gone and nothing replaces it.
            if (src == null)
                src = GameAssets.getMainIconPyramid().j(spriteKey);
            if (src != null)
            {
                Actor iconActor = new TextureSprite(src, 70, 70);
                iconActor.v0(tag);
                G0(iconActor);
            }
        }
    }

    public Actor findByTag(final String tag)
    {
        // Scans children in order, skips those with a null I(), and returns the first match.
        for (Object child : T0())
        {
            Actor act = (Actor) child;
            if (act.I() != null && act.I().equals(tag))
                return act;
        }
        return null;
    }

    /**
     * Backplane values not listed here, including X2, leave the current type image untouched.
     */
    public void updateCellType(Tile cell)
    {
        if (cell.backplane == Tile.BackplaneType.RockBackplane)
            replaceCellIcon(true, "CELL_TYPE_TAG", "cell_type" + cell.variant);
        else if (cell.backplane == Tile.BackplaneType.Stretch)
            replaceCellIcon(true, "CELL_TYPE_TAG", "stretch");
        else if (cell.backplane == Tile.BackplaneType.FindKey)
        {
            replaceCellIcon(true, "CELL_TYPE_TAG", "find_key" + cell.variant);
        }
        else if (cell.backplane == Tile.BackplaneType.Soil)
        {
            replaceCellIcon(true, "CELL_TYPE_TAG", "soil" + cell.variant);
        }
        else if (cell.backplane == Tile.BackplaneType.None)
        {
            Actor cellType = findByTag("CELL_TYPE_TAG");
            if (cellType != null)
            {
                cellType.b0();
            }
        }
    }

    public void updateKeyImage(Tile cell)
    {
        // Remove any prior key actor
        Actor existingKey = findByTag("KEY_TAG");
        if (existingKey != null)
            existingKey.b0();

        // For None the old key group is removed and nothing replaces it.
        if (cell.lockStatus == Tile.LockStatus.None)
            return;

        Group keyGroup = new Group();
        keyGroup.v0("KEY_TAG");
        G0(keyGroup);

        // Read before the switch for every locked status, Pharaoh ones included, so
        // "celltype_gold" must exist whenever lockStatus is not None.
        TextureRegion goldSrc = GameAssets.getMainIcon().j("celltype_gold");

        float w = goldSrc.c();
        float h = goldSrc.b();

        switch (cell.lockStatus)
        {
            case Key2H:
            {
                Actor a = new TextureSprite(goldSrc, w * 0.7777778f, h * 0.7777778f);
                a.k0(0, 0);
                a.p0(90);
                // Uses the unscaled h. With h 90, the first argument is 90 + (140 - 90) / 2 = 115.
                a.n0(h + (140f - h) / 2, 0);
                keyGroup.G0(a);
                keyGroup.s0(140, 70);
                break;
            }
            case Key2V:
            {
                Actor a = new TextureSprite(goldSrc, w * 0.7777778f, h * 0.7777778f);
                // Uses a.y() after scaling, unlike Key2H, which uses the raw h.
                a.n0(0, (140f - a.y()) / 2);
                keyGroup.G0(a);
                keyGroup.s0(70, 140);
                break;
            }
            case Key4:
            {
                final float alteredScale = 1.1f;
                Actor keyImg;
                // Scale 0.7777778 × 1.1; for example, a 90-wide region gives 77.
                float ww = w * 0.7777778f * alteredScale;
                float hh = h * 0.7777778f * alteredScale;
                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.G0(keyImg);
                keyImg.n0(0, 0);

                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.G0(keyImg);
                // The second image's first argument is 140 minus its J(), so it sits at the far
                // edge.
                keyImg.n0(140f - keyImg.J(), 0);

                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.G0(keyImg);
                // The third image is centred on the first axis and placed 5 short of 140 on the
                // second.
                keyImg.n0((140f - keyImg.J()) / 2, 140f - keyImg.y() - 5f);

                keyGroup.s0(140, 140);
                break;
            }
            case Key6H:
            {
                final float alteredScale = 2, gap = 30;
                Actor keyImg = new TextureSprite(goldSrc, w * 0.7777778f * alteredScale, h * 0.7777778f * alteredScale);
                keyImg.k0(0, 0);
                keyImg.p0(90);
                keyGroup.G0(keyImg);
                // With h 40, the first argument is 80 + (210 - 80) / 2 - 30 = 115.
                keyImg.n0(h * alteredScale + (210f - h * alteredScale) / 2 - gap, 0);
                keyGroup.s0(210, 140);
                break;
            }
            case Key6V:
            {
                final float alteredScale = 2;
                Actor keyImg = new TextureSprite(goldSrc, w * 0.7777778f * alteredScale, h * 0.7777778f * alteredScale);
                keyGroup.G0(keyImg);
                // Uses the unscaled h, although the image is built at twice the scaled size.
                keyImg.n0(0, (140f - h) / 2 - 4f);  // some padding
                keyGroup.s0(140, 210);
                break;
            }
            case Key9:
            {
                final float alteredScale = 1.6f;
                Actor keyImg;
                float ww = w * 0.7777778f * alteredScale;
                float hh = h * 0.7777778f * alteredScale;
                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.G0(keyImg);
                keyImg.n0(0, 0);

                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.G0(keyImg);
                // Same three-image pattern as Key4, in a 210 box with a 10 margin.
                keyImg.n0(210f - keyImg.J(), 0);

                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.G0(keyImg);
                keyImg.n0((210f - keyImg.J()) / 2, 210f - keyImg.y() - 10f);

                keyGroup.s0(210, 210);
                break;
            }
            case Pharaoh1:
            {
                TextureRegion phaSrc = GameAssets.getMainIconPyramid().j("pharaoh");
                float phaW = phaSrc.c();
                float phaH = phaSrc.b();
                // Half the usual scale, so the image fits the single 70 box.
                Actor phaa = new TextureSprite(phaSrc, phaW * 0.7777778f / 2f, phaH * 0.7777778f / 2f);
                phaa.n0((70f - phaa.J()) / 2, 0);
                keyGroup.G0(phaa);
                keyGroup.s0(70, 70);
                break;
            }
            case Pharaoh4:
            {
                TextureRegion phaSrc = GameAssets.getMainIconPyramid().j("pharaoh");
                float phaW = phaSrc.c();
                float phaH = phaSrc.b();
                Actor phaa = new TextureSprite(phaSrc, phaW * 0.7777778f, phaH * 0.7777778f);
                phaa.n0((140f - phaa.J()) / 2, 0);
                keyGroup.G0(phaa);
                keyGroup.s0(140, 140);
                break;
            }
            case Pharaoh6H:
            {
                TextureRegion phaSrc6 = GameAssets.getMainIconPyramid().j("pharaoh6");
                float phaW = phaSrc6.c();
                float phaH = phaSrc6.b();
                Actor phaa = new TextureSprite(phaSrc6, phaW * 0.7777778f, phaH * 0.7777778f);
                phaa.k0(phaa.J(), 0);
                phaa.p0(-90);
                // The -140 offset is the same for Pharaoh6H and Pharaoh8H, even though their boxes
                // are 210 and 280 wide.
                phaa.n0(-140, (140f - phaa.J()) / 2);
                keyGroup.G0(phaa);
                keyGroup.s0(210, 140);
                break;
            }
            case Pharaoh6V:
            {
                TextureRegion phaSrc6 = GameAssets.getMainIconPyramid().j("pharaoh6");
                float phaW = phaSrc6.c();
                float phaH = phaSrc6.b();
                Actor phaa = new TextureSprite(phaSrc6, phaW * 0.7777778f, phaH * 0.7777778f);
                phaa.n0((140f - phaa.J()) / 2, 0);
                keyGroup.G0(phaa);
                keyGroup.s0(140, 210);
                break;
            }
            case Pharaoh8V:
            {
                TextureRegion phaSrc8 = GameAssets.getMainIconPyramid().j("pharaoh8");
                float phaW = phaSrc8.c();
                float phaH = phaSrc8.b();
                Actor phaa = new TextureSprite(phaSrc8, phaW * 0.7777778f, phaH * 0.7777778f);
                phaa.n0((140f - phaa.J()) / 2, 0);
                keyGroup.G0(phaa);
                keyGroup.s0(140, 280);
                break;
            }
            case Pharaoh8H:
            {
                TextureRegion phaSrc8 = GameAssets.getMainIconPyramid().j("pharaoh8");
                float phaW = phaSrc8.c();
                float phaH = phaSrc8.b();
                Actor phaa = new TextureSprite(phaSrc8, phaW * 0.7777778f, phaH * 0.7777778f);
                phaa.k0(phaa.J(), 0);
                phaa.p0(-90);
                phaa.n0(-140, (140f - phaa.J()) / 2);
                keyGroup.G0(phaa);
                keyGroup.s0(280, 140);
                break;
            }
            // Other statuses keep an empty KEY_TAG group, which the next updateKeyImage removes.
            default:
                break;
        }
    }
}
