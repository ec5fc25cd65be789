/*
 * Builds an on/off sound button. The starting texture follows whether sound is enabled, and each
 * accepted click toggles sound in SoundManager, then shows the texture for the new state. The
 * click sound plays before the toggle, because runAction appends the runnable after the press
 * animation.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import managers.SoundManager;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ToggleButton extends ActionButton
{
    private TextureRegion onTexture;
    private TextureRegion offTexture;

    public ToggleButton(TextureRegion onTex, TextureRegion offTex)
    {
        super(SoundManager.getInstance().isEnabled() ? onTex : offTex);
        this.onTexture = onTex;
        this.offTexture = offTex;
        bindAction();
    }

    private void bindAction()
    {
        setClickAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                SoundManager.getInstance().toggle();

                setTexture(SoundManager.getInstance().isEnabled() ? onTexture : offTexture);
            }
        }));

    }

}
