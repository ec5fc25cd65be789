/*
 * Builds the visual for one board cell from a Tile. An x2 backplane gets its own image and a
 * particle flash, while other cells get a lock or pharaoh overlay and a backplane icon. Overlays
 * are tracked by string tags stored as each child's user object, so findByTag can find and remove
 * an earlier overlay before a new one is added. updateCellType and updateKeyImage can be called
 * again after construction to redraw the cell when the tile changes, and each touches only its own
 * tag. The cell group is one tile square, while key groups are sized to span several tiles.
 */
package game.board;

import app.ui.GameAssets;
import levels.Tile;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class CellView extends Group
{
    public CellView(final Tile cell)
    {
        super();

        // An x2 cell skips the lock and backplane overlays, so its lockStatus is not drawn here.
        if (cell.backplane == Tile.BackplaneType.X2)
        {
            TextureAtlas.AtlasRegion src;

            src = GameAssets.getMainIcon().findRegion("cell_x2");
            // A missing cell_x2 region only drops the image; the flash effect is still added.
            if (src != null)
            {
                Actor x2Actor = new TextureSprite(src, BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
                x2Actor.setUserObject("CELL_TYPE_TAG");
                addActor(x2Actor);
            }
            // The flash carries the same CELL_TYPE_TAG as the image, so findByTag for that tag
            // finds the image first, because it was added earlier.
            addFlashEffect();
        }
        else
        {
            // The key overlay is added before the backplane icon, so at construction the icon
            // draws on top of it.
            updateKeyImage(cell);
            updateCellType(cell);
        }

        setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);

    }

    private void addFlashEffect()
    {
        EffectActor flashEffect = new EffectActor("effects/x2.xml", GameAssets.getPlayScreen());
        flashEffect.setPosition(0, -30);
        flashEffect.setUserObject("CELL_TYPE_TAG");
        addActor(flashEffect);
    }

    /**
     * Removes any child carrying tag. Then, if show is true, adds a tile-sized sprite for
     * spriteKey under the same tag. A key found in neither atlas leaves the cell with no icon for
     * that tag.
     */
    private void replaceCellIcon(boolean show, String tag, String spriteKey)
    {
        // Remove the existing actor with the same tag
        Actor existing = findByTag(tag);
        if (existing != null)
        {
            existing.remove();
        }

        if (show)
        {
            TextureAtlas.AtlasRegion src = GameAssets.getMainIcon().findRegion(spriteKey);
            // Falls back to the pyramid atlas when the main icon atlas has no region by that name.
            if (src == null)
                src = GameAssets.getMainIconPyramid().findRegion(spriteKey);
            if (src != null)
            {
                Actor iconActor = new TextureSprite(src, BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
                iconActor.setUserObject(tag);
                addActor(iconActor);
            }
        }
    }

    /**
     * Returns null when no child has the tag, which the removal steps here treat as nothing to
     * remove.
     */
    public Actor findByTag(final String tag)
    {
        // Scans children in order, skips those with a null getUserObject(), and returns the first match.
        for (Actor child : getChildren())
        {
            if (child.getUserObject() != null && child.getUserObject().equals(tag))
                return child;
        }
        return null;
    }

    public void updateCellType(Tile cell)
    {
        // The icon name is a prefix plus the tile's variant: a RockBackplane with variant 3 loads
        // cell_type3, and a FindKey tile with variant 1 loads find_key1. Stretch ignores the
        // variant, and backplane types not listed here, such as X2, leave the icons untouched.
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
            // With no backplane, the current icon is removed and nothing replaces it.
            Actor cellType = findByTag("CELL_TYPE_TAG");
            if (cellType != null)
            {
                cellType.remove();
            }
        }
    }

    public void updateKeyImage(Tile cell)
    {
        // Remove any prior key actor
        Actor existingKey = findByTag("KEY_TAG");
        if (existingKey != null)
            existingKey.remove();

        // An unlocked cell ends with no key group at all, since the old one was removed above.
        if (cell.lockStatus == Tile.LockStatus.None)
            return;

        // All overlay pieces go into one tagged group, so the next call removes the whole overlay
        // with a single remove.
        Group keyGroup = new Group();
        keyGroup.setUserObject("KEY_TAG");
        addActor(keyGroup);

        // The gold region's size is read before the switch for every locked status, so
        // celltype_gold must exist in the main atlas even for the pharaoh cases.
        TextureRegion goldSrc = GameAssets.getMainIcon().findRegion("celltype_gold");

        float w = goldSrc.getRegionWidth();
        float h = goldSrc.getRegionHeight();

        // Each case scales the art by the same 0.7777778 factor, places it inside keyGroup and
        // sizes the group to the block it covers, from 140 by 70 for Key2H up to 280 by 140 for
        // Pharaoh8H.
        switch (cell.lockStatus)
        {
            case Key2H:
            {
                Actor a = new TextureSprite(goldSrc, w * 0.7777778f, h * 0.7777778f);
                // Rotating 90 degrees counterclockwise about the bottom-left corner swings the
                // image to the left of its x, so x marks its right edge; with h 60, x is 60 + (140
                // - 60) / 2 = 100.
                a.setOrigin(0, 0);
                a.setRotation(90);
                a.setPosition(h + (140f - h) / 2, 0);
                keyGroup.addActor(a);
                keyGroup.setSize(140, 70);
                break;
            }
            case Key2V:
            {
                Actor a = new TextureSprite(goldSrc, w * 0.7777778f, h * 0.7777778f);
                // Uses a.getHeight() after scaling, unlike Key2H, which uses the raw h.
                a.setPosition(0, (140f - a.getHeight()) / 2);
                keyGroup.addActor(a);
                keyGroup.setSize(70, 140);
                break;
            }
            case Key4:
            {
                // Three copies, 10% larger than the usual scale, sit at the bottom-left,
                // bottom-right and top-centre of a 140 square. With w 90, ww is 90 × 0.7777778 ×
                // 1.1 = 77, so the second copy sits at x 63 and the third at x 31.5.
                final float alteredScale = 1.1f;
                Actor keyImg;
                float ww = w * 0.7777778f * alteredScale;
                float hh = h * 0.7777778f * alteredScale;
                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.addActor(keyImg);
                keyImg.setPosition(0, 0);

                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.addActor(keyImg);
                // The second image's first argument is 140 minus its getWidth(), so it sits at the far
                // edge.
                keyImg.setPosition(140f - keyImg.getWidth(), 0);

                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.addActor(keyImg);
                keyImg.setPosition((140f - keyImg.getWidth()) / 2, 140f - keyImg.getHeight() - 5f);

                keyGroup.setSize(140, 140);
                break;
            }
            case Key6H:
            {
                // A single image at double scale, turned 90 degrees like Key2H and pulled back by
                // the gap; with h 60, x is 120 + (210 - 120) / 2 - 30 = 135.
                final float alteredScale = 2, gap = 30;
                Actor keyImg = new TextureSprite(goldSrc, w * 0.7777778f * alteredScale, h * 0.7777778f * alteredScale);
                keyImg.setOrigin(0, 0);
                keyImg.setRotation(90);
                keyGroup.addActor(keyImg);
                keyImg.setPosition(h * alteredScale + (210f - h * alteredScale) / 2 - gap, 0);
                keyGroup.setSize(210, 140);
                break;
            }
            case Key6V:
            {
                final float alteredScale = 2;
                Actor keyImg = new TextureSprite(goldSrc, w * 0.7777778f * alteredScale, h * 0.7777778f * alteredScale);
                keyGroup.addActor(keyImg);
                // The y offset uses the raw region height h, not the doubled drawn height; with h
                // 60 it is (140 - 60) / 2 - 4 = 36.
                keyImg.setPosition(0, (140f - h) / 2 - 4f);  // some padding
                keyGroup.setSize(140, 210);
                break;
            }
            case Key9:
            {
                // Same three-image layout as Key4, but at 1.6 times the scale within a 210 square,
                // with the top image 10 units below the top edge.
                final float alteredScale = 1.6f;
                Actor keyImg;
                float ww = w * 0.7777778f * alteredScale;
                float hh = h * 0.7777778f * alteredScale;
                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.addActor(keyImg);
                keyImg.setPosition(0, 0);

                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.addActor(keyImg);
                keyImg.setPosition(210f - keyImg.getWidth(), 0);

                keyImg = new TextureSprite(goldSrc, ww, hh);
                keyGroup.addActor(keyImg);
                keyImg.setPosition((210f - keyImg.getWidth()) / 2, 210f - keyImg.getHeight() - 10f);

                keyGroup.setSize(210, 210);
                break;
            }
            case Pharaoh1:
            {
                TextureRegion phaSrc = GameAssets.getMainIconPyramid().findRegion("pharaoh");
                float phaW = phaSrc.getRegionWidth();
                float phaH = phaSrc.getRegionHeight();
                // Pharaoh1 draws the pharaoh art at half the usual scale, centred across one tile
                // and resting on its bottom.
                Actor phaImg = new TextureSprite(phaSrc, phaW * 0.7777778f / 2f, phaH * 0.7777778f / 2f);
                phaImg.setPosition((BoardScene.TILE_SIZE - phaImg.getWidth()) / 2, 0);
                keyGroup.addActor(phaImg);
                keyGroup.setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
                break;
            }
            case Pharaoh4:
            {
                TextureRegion phaSrc = GameAssets.getMainIconPyramid().findRegion("pharaoh");
                float phaW = phaSrc.getRegionWidth();
                float phaH = phaSrc.getRegionHeight();
                Actor phaImg = new TextureSprite(phaSrc, phaW * 0.7777778f, phaH * 0.7777778f);
                phaImg.setPosition((140f - phaImg.getWidth()) / 2, 0);
                keyGroup.addActor(phaImg);
                keyGroup.setSize(140, 140);
                break;
            }
            case Pharaoh6H:
            {
                TextureRegion phaSrc6 = GameAssets.getMainIconPyramid().findRegion("pharaoh6");
                float phaW = phaSrc6.getRegionWidth();
                float phaH = phaSrc6.getRegionHeight();
                Actor phaImg = new TextureSprite(phaSrc6, phaW * 0.7777778f, phaH * 0.7777778f);
                // Turning -90 degrees about the bottom-right corner lays the upright art on its
                // side, clockwise; after the turn its height equals its former width, which the y
                // offset centres within 140.
                phaImg.setOrigin(phaImg.getWidth(), 0);
                phaImg.setRotation(-90);
                phaImg.setPosition(-140, (140f - phaImg.getWidth()) / 2);
                keyGroup.addActor(phaImg);
                keyGroup.setSize(210, 140);
                break;
            }
            case Pharaoh6V:
            {
                TextureRegion phaSrc6 = GameAssets.getMainIconPyramid().findRegion("pharaoh6");
                float phaW = phaSrc6.getRegionWidth();
                float phaH = phaSrc6.getRegionHeight();
                Actor phaImg = new TextureSprite(phaSrc6, phaW * 0.7777778f, phaH * 0.7777778f);
                // Pharaoh6V uses the six-block art upright, centred across 140 and resting on the
                // bottom of a 140 by 210 group.
                phaImg.setPosition((140f - phaImg.getWidth()) / 2, 0);
                keyGroup.addActor(phaImg);
                keyGroup.setSize(140, 210);
                break;
            }
            case Pharaoh8V:
            {
                TextureRegion phaSrc8 = GameAssets.getMainIconPyramid().findRegion("pharaoh8");
                float phaW = phaSrc8.getRegionWidth();
                float phaH = phaSrc8.getRegionHeight();
                Actor phaImg = new TextureSprite(phaSrc8, phaW * 0.7777778f, phaH * 0.7777778f);
                phaImg.setPosition((140f - phaImg.getWidth()) / 2, 0);
                keyGroup.addActor(phaImg);
                keyGroup.setSize(140, 280);
                break;
            }
            case Pharaoh8H:
            {
                TextureRegion phaSrc8 = GameAssets.getMainIconPyramid().findRegion("pharaoh8");
                float phaW = phaSrc8.getRegionWidth();
                float phaH = phaSrc8.getRegionHeight();
                Actor phaImg = new TextureSprite(phaSrc8, phaW * 0.7777778f, phaH * 0.7777778f);
                // Same turn and placement as Pharaoh6H, using the eight-block art and a 280 by 140
                // group.
                phaImg.setOrigin(phaImg.getWidth(), 0);
                phaImg.setRotation(-90);
                phaImg.setPosition(-140, (140f - phaImg.getWidth()) / 2);
                keyGroup.addActor(phaImg);
                keyGroup.setSize(280, 140);
                break;
            }
            // A status with no case here leaves an empty tagged group in the cell.
            default:
                break;
        }
    }
}
