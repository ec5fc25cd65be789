/*
 * An ActionButton whose picture tracks SoundManager's music setting. It starts with the picture
 * for the current setting. Each click toggles the music and then reads the setting back, so the
 * picture follows the real state and does not simply flip.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import managers.SoundManager;

/**
 * Like ToggleButton, for the music: the picture shows whether music is on.
 */
public class MusicToggle extends ActionButton
{
    private TextureRegion onTexture;
    private TextureRegion offTexture;

    public MusicToggle(TextureRegion onTex, TextureRegion offTex)
    {
        super(SoundManager.getInstance().isMusicEnabled() ? onTex : offTex);
        this.onTexture = onTex;
        this.offTexture = offTex;
        setClickAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                SoundManager.getInstance().toggleMusic();
                setTexture(SoundManager.getInstance().isMusicEnabled() ? onTexture : offTexture);
            }
        }));
    }
}
