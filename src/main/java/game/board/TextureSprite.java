package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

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
     * Unlike applyTexture, this does not call setSize or setOrigin. A null texture1 clears the stored field
     * but leaves the previous drawable in place.
     */
    public void setTextureOnly(TextureRegion texture1)
    {
        texture = texture1;
        if (texture1 != null)
        {
            super.setDrawable(new TextureRegionDrawable(texture1));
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
            super.setDrawable(new TextureRegionDrawable(texture));
            setSize(texture.getRegionWidth(), texture.getRegionHeight());
            setOrigin(1);
        }
    }

    public void applyTextureWithSize(TextureRegion img, float x, float y)
    {
        texture = img;
        if (img != null)
        {
            super.setDrawable(new TextureRegionDrawable(texture));
            setSize(x, y);
            setOrigin(1);
        }
    }
    // Convenience constructor: texture + explicit size
    public TextureSprite(TextureRegion img, float sizeX, float sizeY)
    {
        applyTextureWithSize(img, sizeX, sizeY);
    }
}
