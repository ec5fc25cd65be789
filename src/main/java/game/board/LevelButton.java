package game.board;

import app.ui.GameAssets;
import audio.SoundManager;

/**
 * Level selection button. The constructor flag picks the locked or active look.
 */
public class LevelButton extends x2.e_2 {
    public boolean enabled;
    private TextureSprite frame;
    private int level;
    private SoundManager.SoundEvent state;
    private float dragStartY;

    public LevelButton(int level, int stars, boolean enabled) {
        state = SoundManager.SoundEvent.Select;
        this.enabled = true;
        this.level = level;
        // Locked look: frame and white number only, with no stars or bubble effect.
        if (!enabled) {
            u0(x2.i_2.disabled);
            frame = new TextureSprite(GameAssets.getLevel().findRegion("hard_lock"));
            s0(frame.J(), frame.y());
            G0(frame);
            
            TextLabel num = new TextLabel(this.level + "", "fntTitle_white");
            num.setWidth(frame.J());
            num.setAlignment(1);
            num.n0(0, 69f);
            num.setFontScale(0.67f);
            G0(num);
        } else {
            u0(x2.i_2.enabled);
            x2.b_2 highlight = new TextureSprite(GameAssets.getLevel().findRegion("active_gem"));
            highlight.n0(14, 10);
            G0(highlight);
            frame = new TextureSprite(GameAssets.getLevel().findRegion("hard_active"));
            s0(frame.J(), frame.y());
            G0(frame);

            EffectActor effectActor = new EffectActor("effects/level_bubble.xml", GameAssets.getLevel());
            effectActor.j0(effectActor.y() - 40f);
            effectActor.n0((J() - effectActor.J()) / 2f - 25f, 32f);
            effectActor.q0(0.85f);
            J0(frame, effectActor);
            effectActor.start();
            TextLabel num = new TextLabel(this.level + "", "fntTitle");
            num.setWidth(frame.J());
            num.setAlignment(1);
            num.n0(0, 69f);
            num.setFontScale(0.67f);
            G0(num);

            // Star N is active when stars >= N. With stars = 2, the first two are active and the
            // third is inactive. Values above 3 show three, and 0 or less shows none.
            x2.b_2 star = stars >= 1 ? new TextureActor(GameAssets.getLevel().findRegion("star_active")) :
                    new TextureActor(GameAssets.getLevel().findRegion("star_inactive"));
            star.s0(34f, 34f);
            star.n0(8f, 129f);
            G0(star);

            star = stars >= 2 ? new TextureActor(GameAssets.getLevel().findRegion("star_active")) :
                    new TextureActor(GameAssets.getLevel().findRegion("star_inactive"));
            star.s0(34f, 34f);
            star.n0(47f, 140f);
            G0(star);

            star = stars >= 3 ? new TextureActor(GameAssets.getLevel().findRegion("star_active")) :
                    new TextureActor(GameAssets.getLevel().findRegion("star_inactive"));
            star.s0(34, 34f);
            star.n0(84f, 129f);
            G0(star);
        }
        l0(1);
    }

    /**
     * Switched to disabled for the whole animation and back to enabled only after action has run,
     * so taps during the animation are not handled.
     */
    private void animateSelect(final y2.l_2 action) {
        u0(x2.i_2.disabled);
        SoundManager.getInstance().playSound(state);
        o();
        k(y2.a_2.F(
                y2.a_2.n(y2.a_2.v(7f, 7f, 0.4f), y2.a_2.c(0.2f, 0.4f)),
                y2.a_2.x(1.0f, 1.0f),
                y2.a_2.b(1.0f),
                action,
                y2.a_2.u(new Runnable() {
                    @Override
                    public void run() {
                        LevelButton.this.u0(x2.i_2.enabled);
                    }
                })
        ));
    }

    public void addClickListener(final y2.l_2 action) {
        l(new x2.g_2() {
            @Override
            public boolean i(x2.f_2 event, float x, float y, int pointer, int button) {
                LevelButton.this.dragStartY = y;
                return true;
            }

            @Override
            public void k(x2.f_2 event, float x, float y, int pointer, int button) {
                // a release close to the press counts as a tap, not a scroll
                if (Math.abs(y - LevelButton.this.dragStartY) < 10f) {
                    y2.l_2 _action = new y2.l_2();
                    _action.j(action.h());
                    LevelButton.this.animateSelect(_action);
                }
            }
        });
    }
}
