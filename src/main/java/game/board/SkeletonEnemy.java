package game.board;

import animation.AnimatedSprite;
import app.ui.GameAssets;
import levels.BoardHost;
import e2.Animation;
import e2.TextureRegion;
import x2.Actor;
import x2.Group;
import y2.Actions;

/**
 * Enemy that accepts five hits. Each accepted hit moves the heart bar, adds a blood sprite and
 * plays a hurt animation. When a hurt animation ends with no hits left, the die animation plays.
 */
public class SkeletonEnemy extends Group
{
    AnimatedSprite bodyAnimation;
    /**
     * Non-null only while a hurt animation is playing. It is reset in that animation's completion
     * callback.
     */
    AnimatedSprite hurtAnimation = null;
    /**
     * Counts down once per accepted hit. Once it reaches zero, onHit ignores further calls.
     */
    int remainingHits = 5;
    ClippedGroup heartBar;

    public SkeletonEnemy()
    {
        EffectActor spiderGroup = new EffectActor("effects/explosion.xml", GameAssets.getMainIconEffect());
        spiderGroup.n0(140.0f / 2, 140.0f / 2);
        G0(spiderGroup);
        spiderGroup.start();

        final float scale = 0.7777778f;

        TextureRegion shadowSource = GameAssets.getMainIconEffect().j("skeleton_shadow");
        Actor spiderShadow = new TextureSprite(shadowSource);
        spiderShadow.l0(4);
        spiderShadow.q0(scale);
        spiderShadow.n0((140.0f - spiderShadow.J()) / 2, -1.0f);
        G0(spiderShadow);

        TextureRegion heartBg = GameAssets.getMainIconEffect().j("skeleton_heart_bg");
        Actor heartBgAct = new TextureSprite(heartBg);
        heartBgAct.l0(12);
        heartBgAct.q0(scale);
        heartBgAct.n0(2.0f, 0.0f);
        G0(heartBgAct);

        TextureRegion heartFull = GameAssets.getMainIconEffect().j("skeleton_heart_full");
        Actor heartBarContainer = new TextureSprite(heartFull, heartFull.c() * scale, heartFull.b() * scale);

        heartBar = new ClippedGroup();
        heartBar.s0(heartBarContainer.J(), heartBarContainer.y());
        heartBar.G0(heartBarContainer);
        heartBar.n0(heartBgAct.K(), heartBgAct.M());
        G0(heartBar);

        bodyAnimation = new AnimatedSprite(GameAssets.getMainIconEffect().i("skeleton_normal"), 0.12f);
        bodyAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        bodyAnimation.k0(bodyAnimation.J() / 2.0f, 0.0f);
        bodyAnimation.q0(scale);
        bodyAnimation.n0((140.0f - bodyAnimation.J()) / 2, -19.444445f);
        G0(bodyAnimation);

        s0(140.0f, 140.0f);
    }

    public Actor onHit()
    {
        // Returns null once all hits are spent, so callers must handle a null result.
        if (remainingHits <= 0)
            return null;

        final float scale = 0.7777778f;
        Actor blood;
        // Queued on every accepted hit, including hits that arrive while a hurt animation is still
        // playing.
        heartBar.k(Actions.B(Actions.G(0f, -28f, 1f)));
        remainingHits--;

        TextureRegion bloodSrc = GameAssets.getMainIcon().j("skeleton_blood");
        blood = new TextureSprite(bloodSrc);
        blood.n0(0.0f, heartBar.y());
        G0(blood);

        // A hit during a playing hurt animation still decrements remainingHits and adds blood, but
        // starts no second hurt animation.
        if (hurtAnimation == null)
        {
            hurtAnimation = new AnimatedSprite(GameAssets.getMainIconEffect().i("skeleton_hurt"), 0.1f, 1);
            hurtAnimation.k0(hurtAnimation.J() / 2.0f, 0.0f);
            hurtAnimation.q0(scale);
            hurtAnimation.n0(bodyAnimation.K(), bodyAnimation.M());
            hurtAnimation.setOnComplete(new BoardHost.Callback()
            {
                @Override
                public void onComplete()
                {
                    // Cleared first so the next hit can start a fresh hurt animation.
                    hurtAnimation = null;
                    // Checked at completion, not at hit time. A final hit that lands mid-animation
                    // therefore still leads to the die animation.
                    if (remainingHits == 0)
                    {
                        AnimatedSprite dieAnim = new AnimatedSprite(GameAssets.getMainIconEffect().i("skeleton_die"), 0.1f, 1);
                        dieAnim.k0(dieAnim.J() / 2.0f, 0.0f);
                        dieAnim.q0(scale);
                        dieAnim.n0(bodyAnimation.K(), bodyAnimation.M());
                        dieAnim.setOnComplete(new BoardHost.Callback()
                        {
                            @Override
                            public void onComplete()
                            {
                                // removes the parent this enemy sits in
                                C().b0();
                            }
                        });
                        G0(dieAnim);
                    }
                    else
                    {
                        bodyAnimation.restart();
                        bodyAnimation.w0(true);
                    }
                }
            });

            // Paired with the w0(true) call in the completion callback above.
            bodyAnimation.w0(false);
            G0(hurtAnimation);
        }

        return blood;
    }

    /**
     * Unlike onHit, this has no guard against an animation already playing. Each call adds another
     * pass-through animation, and each completion restarts bodyAnimation.
     */
    public void playPassThrough()
    {
        final float scale = 0.7777778f;
        AnimatedSprite throughAnim;
        throughAnim = new AnimatedSprite(GameAssets.getMainIconEffect().i("skeleton_through"), 0.1f, 1);
        throughAnim.k0(throughAnim.J() / 2.0f, 0.0f);
        throughAnim.q0(scale);
        throughAnim.n0(bodyAnimation.K(), bodyAnimation.M());
        throughAnim.setOnComplete(new BoardHost.Callback()
        {
            @Override
            public void onComplete()
            {
                bodyAnimation.restart();
                bodyAnimation.w0(true);
            }
        });
        bodyAnimation.w0(false);
        G0(throughAnim);
    }
}
