package game.board;

import a3.TextureRegionDrawable;
import e2.TextureRegion;
import z2.Image;

public class TextureSprite extends Image
{
    protected TextureRegion texture;

    public TextureSprite(TextureRegion img)
    {
        applyTexture(img);
    }

    public TextureRegion getTexture()
    {
        return texture;
    }
    /**
     * Unlike applyTexture, this does not call s0 or l0. A null texture1 clears the stored field
     * but leaves the previous drawable in place.
     */
    public void setTextureOnly(TextureRegion texture1)
    {
        texture = texture1;
        if (texture1 != null)
        {
            super.J0(new TextureRegionDrawable(texture1));
        }
    }

    /**
     * A null img clears the stored texture and changes nothing else.
     */
    public void applyTexture(TextureRegion img)
    {
        texture = img;
        if (img != null)
        {
            super.J0(new TextureRegionDrawable(texture));
            s0(texture.c(), texture.b());
            l0(1);
        }
    }

    public void applyTextureWithSize(TextureRegion img, float x, float y)
    {
        texture = img;
        if (img != null)
        {
            super.J0(new TextureRegionDrawable(texture));
            s0(x, y);
            l0(1);
        }
    }
    // Convenience constructor: texture + explicit size
    public TextureSprite(TextureRegion img, float sizeX, float sizeY)
    {
        applyTextureWithSize(img, sizeX, sizeY);
    }
}
