/*
 * Draws a skeleton enemy that takes five hits. It bursts in with an explosion, stands on a shadow
 * with a looping body animation, and shows its health as a heart bar that shrinks with each hit.
 * onHit and playPassThrough each hide the body while a one-shot animation plays, then show it
 * again from that animation's completion callback. When the last hit's hurt animation finishes, a
 * death animation plays and then this enemy's parent group is removed.
 */
package game.board;

import anim.AnimatedSprite;
import app.ui.GameAssets;
import levels.BoardHost;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class SkeletonEnemy extends Group
{
    AnimatedSprite bodyAnimation;
    AnimatedSprite hurtAnimation = null;
    /**
     * Counts down from 5 in onHit and never goes below zero; the hurt callback reads it to choose
     * between dying and resuming.
     */
    int remainingHits = 5;
    ClippedGroup heartBar;

    public SkeletonEnemy()
    {
        EffectActor explosion = new EffectActor("effects/explosion.xml", GameAssets.getMainIconEffect());
        explosion.setPosition(140.0f / 2, 140.0f / 2);
        addActor(explosion);
        explosion.start();

        final float scale = 0.7777778f;

        TextureRegion shadowSource = GameAssets.getMainIconEffect().findRegion("skeleton_shadow");
        Actor shadow = new TextureSprite(shadowSource);
        // Scaling about the bottom centre keeps the smaller shadow centred on the x computed from
        // its unscaled width and resting on the same baseline.
        shadow.setOrigin(Align.bottom);
        shadow.setScale(scale);
        shadow.setPosition((140.0f - shadow.getWidth()) / 2, -1.0f);
        addActor(shadow);

        TextureRegion heartBg = GameAssets.getMainIconEffect().findRegion("skeleton_heart_bg");
        Actor heartBgAct = new TextureSprite(heartBg);
        // Scaled from its bottom-left corner, so it stays anchored at (2, 0), where the heart bar
        // is placed too.
        heartBgAct.setOrigin(Align.bottomLeft);
        heartBgAct.setScale(scale);
        heartBgAct.setPosition(2.0f, 0.0f);
        addActor(heartBgAct);

        TextureRegion heartFull = GameAssets.getMainIconEffect().findRegion("skeleton_heart_full");
        // The full heart is created at the scaled size, so the bar needs no scale of its own and
        // onHit can shrink its height with sizeBy.
        Actor heartFullAct = new TextureSprite(heartFull, heartFull.getRegionWidth() * scale, heartFull.getRegionHeight() * scale);

        heartBar = new ClippedGroup();
        heartBar.setSize(heartFullAct.getWidth(), heartFullAct.getHeight());
        heartBar.addActor(heartFullAct);
        heartBar.setPosition(heartBgAct.getX(), heartBgAct.getY());
        addActor(heartBar);

        bodyAnimation = new AnimatedSprite(GameAssets.getMainIconEffect().findRegions("skeleton_normal"), 0.12f);
        bodyAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        // An origin at the bottom centre keeps the scaled body standing in place; the hurt, die
        // and pass-through animations copy this origin, scale and position so they overlay it
        // exactly.
        bodyAnimation.setOrigin(bodyAnimation.getWidth() / 2.0f, 0.0f);
        bodyAnimation.setScale(scale);
        bodyAnimation.setPosition((140.0f - bodyAnimation.getWidth()) / 2, -19.444445f);
        addActor(bodyAnimation);

        setSize(140.0f, 140.0f);
    }

    public Actor onHit()
    {
        // Once all hits are used, further hits add no blood and return null.
        if (remainingHits <= 0)
            return null;

        final float scale = 0.7777778f;
        Actor blood;
        // Each hit shrinks the bar's height by 28 over one second, so five hits remove 140 in
        // total.
        heartBar.addAction(Actions.sequence(Actions.sizeBy(0f, -28f, 1f)));
        remainingHits--;

        TextureRegion bloodSrc = GameAssets.getMainIcon().findRegion("skeleton_blood");
        blood = new TextureSprite(bloodSrc);
        // The blood is placed at the bar's current height, which is read before the shrink action
        // has advanced.
        blood.setPosition(0.0f, heartBar.getHeight());
        addActor(blood);

        // A hit that lands while a hurt animation is still playing shrinks the bar and adds blood,
        // but starts no second hurt animation.
        if (hurtAnimation == null)
        {
            hurtAnimation = new AnimatedSprite(GameAssets.getMainIconEffect().findRegions("skeleton_hurt"), 0.1f, 1);
            hurtAnimation.setOrigin(hurtAnimation.getWidth() / 2.0f, 0.0f);
            hurtAnimation.setScale(scale);
            hurtAnimation.setPosition(bodyAnimation.getX(), bodyAnimation.getY());
            hurtAnimation.setOnComplete(new BoardHost.Callback()
            {
                @Override
                public void onComplete()
                {
                    hurtAnimation = null;
                    // remainingHits is read when the animation ends, so a hit that uses up the
                    // last point mid-animation still leads to the death animation.
                    if (remainingHits == 0)
                    {
                        AnimatedSprite dieAnim = new AnimatedSprite(GameAssets.getMainIconEffect().findRegions("skeleton_die"), 0.1f, 1);
                        dieAnim.setOrigin(dieAnim.getWidth() / 2.0f, 0.0f);
                        dieAnim.setScale(scale);
                        dieAnim.setPosition(bodyAnimation.getX(), bodyAnimation.getY());
                        dieAnim.setOnComplete(new BoardHost.Callback()
                        {
                            @Override
                            public void onComplete()
                            {
                                // removes the parent this enemy sits in
                                getParent().remove();
                            }
                        });
                        addActor(dieAnim);
                    }
                    else
                    {
                        bodyAnimation.restart();
                        bodyAnimation.setVisible(true);
                    }
                }
            });

            // Paired with the setVisible(true) call in the completion callback above.
            bodyAnimation.setVisible(false);
            addActor(hurtAnimation);
        }

        return blood;
    }

    public void playPassThrough()
    {
        // Plays the pass-through animation once over the body, then restarts the idle loop from
        // its first frame and shows it again.
        final float scale = 0.7777778f;
        AnimatedSprite throughAnim;
        throughAnim = new AnimatedSprite(GameAssets.getMainIconEffect().findRegions("skeleton_through"), 0.1f, 1);
        throughAnim.setOrigin(throughAnim.getWidth() / 2.0f, 0.0f);
        throughAnim.setScale(scale);
        throughAnim.setPosition(bodyAnimation.getX(), bodyAnimation.getY());
        throughAnim.setOnComplete(new BoardHost.Callback()
        {
            @Override
            public void onComplete()
            {
                bodyAnimation.restart();
                bodyAnimation.setVisible(true);
            }
        });
        bodyAnimation.setVisible(false);
        addActor(throughAnim);
    }

    /** The skeleton throws ice at a piece: the same animation as playPassThrough. */
    public void playThrow()
    {
        playPassThrough();
    }
}
