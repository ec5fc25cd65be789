package game.board;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class TextureSprite extends Image
{
    protected TextureRegion texture;
    /**
     * 1 draws additively, so the picture lightens what is below it; any other value blends normally.
     */
    private int blendMode;

    public TextureSprite(TextureRegion img)
    {
        applyTexture(img);
    }

    public TextureRegion getTexture()
    {
        return texture;
    }
    /**
     * Unlike applyTexture, this does not call setSize or setOrigin. A null newTexture clears the stored field
     * but leaves the previous drawable in place.
     */
    public void setTextureOnly(TextureRegion newTexture)
    {
        texture = newTexture;
        if (newTexture != null)
        {
            super.setDrawable(new TextureRegionDrawable(newTexture));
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
            setOrigin(Align.center);
        }
    }

    public void applyTextureWithSize(TextureRegion img, float width, float height)
    {
        texture = img;
        if (img != null)
        {
            super.setDrawable(new TextureRegionDrawable(texture));
            setSize(width, height);
            setOrigin(Align.center);
        }
    }
    // Convenience constructor: texture + explicit size
    public TextureSprite(TextureRegion img, float sizeX, float sizeY)
    {
        applyTextureWithSize(img, sizeX, sizeY);
    }

    public void setBlendMode(int mode)
    {
        blendMode = mode;
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        if (blendMode != 1)
        {
            super.draw(batch, parentAlpha);
            return;
        }
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.draw(batch, parentAlpha);
        batch.setBlendFunction(src, dst);
    }
}
