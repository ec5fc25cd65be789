package game.board;

import a3.ClickListener;
import e2.TextureRegion;
import managers.SoundManager;
import s2.Interpolation;
import x2.Group;
import x2.InputEvent;
import x2.Touchable;
import y2.Actions;
import y2.ParallelAction;
import y2.RunnableAction;
import y2.SequenceAction;

public class ActionButton extends Group
{
    private SoundManager.SoundEvent mode = SoundManager.SoundEvent.Select;
    private SequenceAction action = null;
    /**
     * True while the click animation runs; further clicks are ignored.
     */
    public boolean busy = false;
    private Group hoverTarget = null;
    private TextLabel label;
    private float baseX = -1;
    private float baseY = -1;
    private boolean hovered = false;

    protected TextureSprite image;

    /**
     * @param texture : The button image
     */
    public ActionButton(TextureRegion texture)
    {
        super();
        image = new TextureSprite(texture);

        G0(image);
        s0(image.J(), image.y());
        l0(1);
        u0(Touchable.enabled);
    }

    public ActionButton(TextureRegion texture, float width, float height)
    {
        super();
        image = new TextureSprite(texture, width, height);

        G0(image);
        s0(image.J(), image.y());
        l0(1);
        u0(Touchable.enabled);
    }

    public void setClickAction(final RunnableAction p)
    {
        l(new ClickListener()
        {
            @Override
            public void l(InputEvent inputEvent, float x, float y)
            {
                // busy is cleared only by the runnable queued at the end of runAction. Until that
                // runnable runs, clicks are dropped.
                if (busy)
                    return;

                busy = true;
                try
                {
                    RunnableAction action = new RunnableAction();
                    action.j(p.h());
                    runAction(action);
                }
                catch (Exception e)
                {
                    System.out.println(e.getMessage());
                }
            }
        });
    }

    public void setLabel(String text, String fontId, float y)
    {
        label = new TextLabel(text, fontId);
        // Label width is 75% of the button's J(); for example, 200 gives 150.
        label.s0(J() * 0.75f, y());
        // With J() 200 and label 150, the first argument is (200 - 150) / 2 = 25.
        label.n0((J() - label.J()) / 2, y);
        label.L0(1);
        G0(label);
    }

    public void setLabelOffset(String text, String fontId, float y, float offsetX)
    {
        label = new TextLabel(text, fontId);
        // offsetX is subtracted before taking 75% and added back to x. For J() 200 and offset 20,
        // the width is 135 and x is (200 - 135) / 2 + 20 = 52.5.
        label.s0((J() - offsetX) * 0.75f, y());
        label.n0((J() - label.J()) / 2 + offsetX, y);
        label.L0(1);
        label.finishLayout();
        G0(label);
    }

    public void playPressAnimation()
    {
        o();
        // -1 marks "not captured yet". The base is taken on first use only, so an actual value of
        // -1 would be captured again.
        if (baseX == -1)
        {
            baseX = E();
            baseY = F();
        }
        k(Actions.g(Actions.D(Actions.w(0.15f, 0.1f, 1.2f, Interpolation.x),
                Actions.e(0.05f), Actions.w(-0.15f, -0.1f, 1.2f, Interpolation.x))));
    }

    /**
     * Plays the click sound and runs the press animation followed by the
     * given action, then clears the busy flag.
     *
     * @param p : An action to be run after the press animation.
     */
    protected void runAction(RunnableAction p)
    {
        try
        {
            SoundManager.instance().play(mode);

            ParallelAction tmp = action;
            if (tmp == null)
            {
                if (baseX == -1)
                {
                    baseX = E();
                    baseY = F();
                }
                // Each new press starts from the values captured on first use, not from wherever
                // the last press left off.
                r0(baseX, baseY);
                tmp = Actions.D(Actions.w(0.2f, -0.1f, 0.15f, Interpolation.R),
                        Actions.e(0.05f), Actions.w(-0.2f, 0.1f, 0.15f, Interpolation.R));
                // p may be null. In that case only the press animation runs before busy is
                // cleared.
                if (p != null)
                    tmp.h(p);
            }
            else
                tmp.h(p);

            k(Actions.C(tmp, Actions.u(new Runnable()
            {
                @Override
                public void run()
                {
                    busy = false;
                }
            })));
        }
        catch (Exception e)
        {
            // Exceptions are printed and swallowed, and busy keeps whatever value it had.
            System.out.println(e.getMessage());
        }
    }

    public void setTexture(TextureRegion texture)
    {
        image.setTextureOnly(texture);
    }
}
