/*
 * Turns a texture into a clickable scene2d button that squashes when pressed and then runs a
 * runnable supplied by the caller. setClickAction registers a listener that sets busy and hands a
 * copy of the runnable to runAction. runAction plays the click sound, resets the scale to the
 * captured base, queues a bounce with the runnable appended, and clears busy only when that whole
 * sequence ends. baseX and baseY are shared by runAction and playPressAnimation, so both start
 * from the first resting scale captured. Labels are added as extra children, horizontally centred
 * over the image.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import managers.SoundManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;

public class ActionButton extends Group
{
    /**
     * Played by runAction at the start of every accepted click, before the bounce and before the
     * click's runnable.
     */
    private SoundManager.SoundEvent clickSound = SoundManager.SoundEvent.Select;
    /**
     * When non-null, runAction plays this sequence instead of the default bounce and appends the
     * click's runnable to it.
     */
    private SequenceAction customPress = null;
    /**
     * True while the click animation runs; further clicks are ignored.
     */
    public boolean busy = false;
    private Group hoverTarget = null;
    private TextLabel label;
    /**
     * -1 marks the resting scale as not yet captured; the first animation stores getScaleX and
     * getScaleY here.
     */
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

        addActor(image);
        // The group takes the image's size, and the centred origin makes scale animations grow and
        // shrink around the middle.
        setSize(image.getWidth(), image.getHeight());
        setOrigin(Align.center);
        setTouchable(Touchable.enabled);
    }

    public ActionButton(TextureRegion texture, float width, float height)
    {
        super();
        // Here the image is drawn at the given width and height rather than at the texture
        // region's own size.
        image = new TextureSprite(texture, width, height);

        addActor(image);
        setSize(image.getWidth(), image.getHeight());
        setOrigin(Align.center);
        setTouchable(Touchable.enabled);
    }

    /**
     * Only the runnable inside clickAction is used; the action object itself is never added to
     * this actor.
     */
    public void setClickAction(final RunnableAction clickAction)
    {
        addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent inputEvent, float x, float y)
            {
                // A click that arrives while the previous sequence is still running is dropped;
                // busy stays true until runAction's final step.
                if (busy)
                    return;

                busy = true;
                try
                {
                    // A new RunnableAction wraps the same runnable on each click, so every click's
                    // sequence gets its own action instance.
                    RunnableAction action = new RunnableAction();
                    action.setRunnable(clickAction.getRunnable());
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
        // Label width is 75% of the button's getWidth(); for example, 200 gives 150.
        label.setSize(getWidth() * 0.75f, getHeight());
        // With getWidth() 200 and label 150, the first argument is (200 - 150) / 2 = 25.
        label.setPosition((getWidth() - label.getWidth()) / 2, y);
        label.setAlignment(Align.center);
        addActor(label);
    }

    public void setLabelOffset(String text, String fontId, float y, float offsetX)
    {
        label = new TextLabel(text, fontId);
        // offsetX is subtracted before taking 75% and added back to x. For getWidth() 200 and offset 20,
        // the width is 135 and x is (200 - 135) / 2 + 20 = 52.5.
        label.setSize((getWidth() - offsetX) * 0.75f, getHeight());
        label.setPosition((getWidth() - label.getWidth()) / 2 + offsetX, y);
        label.setAlignment(Align.center);
        label.finishLayout();
        addActor(label);
    }

    public void playPressAnimation()
    {
        clearActions();
        // Shares the -1 check with runAction, so whichever animation runs first fixes the resting
        // scale.
        if (baseX == -1)
        {
            baseX = getScaleX();
            baseY = getScaleY();
        }
        // Pulses without end: up by 0.15 in x and 0.1 in y over 1.2 s, a 0.05 s pause, then back
        // down, so from scale 1 it swings between 1 by 1 and 1.15 by 1.1. The clearActions above
        // stops an earlier loop from stacking with this one.
        addAction(Actions.forever(Actions.sequence(Actions.scaleBy(0.15f, 0.1f, 1.2f, Interpolation.sine),
                Actions.delay(0.05f), Actions.scaleBy(-0.15f, -0.1f, 1.2f, Interpolation.sine))));
    }

    /**
     * Plays the click sound and runs the press animation followed by the
     * given action, then clears the busy flag.
     *
     * @param afterPress : An action to be run after the press animation.
     */
    protected void runAction(RunnableAction afterPress)
    {
        try
        {
            SoundManager.getInstance().play(clickSound);

            // SequenceAction extends ParallelAction, which lets this variable hold either the
            // custom sequence or the default one.
            ParallelAction press = customPress;
            if (press == null)
            {
                if (baseX == -1)
                {
                    baseX = getScaleX();
                    baseY = getScaleY();
                }
                // Snapping back to the base first keeps repeated clicks from compounding, because
                // scaleBy is relative.
                setScale(baseX, baseY);
                // A squash of +0.2 in x and -0.1 in y, a 0.05 s pause, then the exact reverse,
                // 0.35 s in all; from scale 1 it goes to 1.2 by 0.9 and back to 1 by 1.
                press = Actions.sequence(Actions.scaleBy(0.2f, -0.1f, 0.15f, Interpolation.bounceOut),
                        Actions.delay(0.05f), Actions.scaleBy(-0.2f, 0.1f, 0.15f, Interpolation.bounceOut));
                // afterPress may be null. In that case only the press animation runs before busy is
                // cleared.
                if (afterPress != null)
                    press.addAction(afterPress);
            }
            else
                press.addAction(afterPress);

            // busy is cleared only after the press and its runnable have both run, which ends the
            // window in which clicks are ignored.
            addAction(Actions.sequence(press, Actions.run(new Runnable()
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
            System.out.println(e.getMessage());
        }
    }

    /**
     * Swaps only the drawable; the button and the image keep their current size and origin.
     */
    public void setTexture(TextureRegion texture)
    {
        image.setTextureOnly(texture);
    }
}
