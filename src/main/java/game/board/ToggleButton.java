package game.board;

import e2.TextureRegion;
import managers.SoundManager;
import y2.Actions;

public class ToggleButton extends ActionButton
{
    private TextureRegion onTexture;
    private TextureRegion offTexture;

    public ToggleButton(TextureRegion onTex, TextureRegion offTex)
    {
        // The initial image follows the current sound state, so the button matches it before any
        // click.
        super(SoundManager.instance().isEnabled() ? onTex : offTex);
        this.onTexture = onTex;
        this.offTexture = offTex;
        bindAction();
    }

    private void bindAction()
    {
        setClickAction(Actions.u(new Runnable()
        {
            @Override
            public void run()
            {
                // The state is toggled first and read afterwards, so the texture shows the state
                // after the toggle.
                SoundManager.instance().toggle();

                setTexture(SoundManager.instance().isEnabled() ? onTexture : offTexture);
            }
        }));

    }

}
