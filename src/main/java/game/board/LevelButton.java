/*
 * Builds a level-select tile in one of two looks. The locked look is a frame with a white number
 * that takes no touches. The active look has a gem, a bubble effect, a number and three stars lit
 * by the stars count. unlock can switch a locked button to the active look, and markCurrent adds
 * an endless pulse. addClickListener treats a press and release less than 10 units apart
 * vertically as a tap, and runs a select animation that plays a sound, blows the button up and
 * fades it, runs the caller's runnable, then lets the button take touches again.
 */
package game.board;

import app.ui.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import managers.SoundManager;
import com.badlogic.gdx.utils.Align;

public class LevelButton extends Group {
    public boolean enabled;
    private TextureSprite frame;
    private int level;
    private SoundManager.SoundEvent clickSound;
    /**
     * Y of the last press in the button's local coordinates; it is compared on release to tell a
     * tap from a scroll drag.
     */
    private float dragStartY;

    public LevelButton(int level, int stars, boolean enabled) {
        clickSound = SoundManager.SoundEvent.Select;
        this.enabled = true;
        this.level = level;
        // A locked button takes no touches, so a click listener added to it does nothing until
        // unlock is called.
        if (!enabled) {
            setTouchable(Touchable.disabled);
            frame = new TextureSprite(GameAssets.getLevel().findRegion("hard_lock"));
            setSize(frame.getWidth(), frame.getHeight());
            addActor(frame);
            
            TextLabel num = new TextLabel(this.level + "", "fntTitle_white");
            num.setWidth(frame.getWidth());
            num.setAlignment(Align.center);
            num.setPosition(0, 69f);
            num.setFontScale(0.67f);
            addActor(num);
        } else {
            buildActive(stars);
        }
        // The origin is set after sizing, so the scaling in markCurrent and animateSelect happens
        // about the centre.
        setOrigin(Align.center);
    }

    /**
     * The active look: gem, frame, bubble effect, number and three stars.
     */
    private void buildActive(int stars) {
        // Needed by unlock, which turns an untouchable locked button into a tappable one.
        setTouchable(Touchable.enabled);
        Actor highlight = new TextureSprite(GameAssets.getLevel().findRegion("active_gem"));
        highlight.setPosition(14, 10);
        addActor(highlight);
        frame = new TextureSprite(GameAssets.getLevel().findRegion("hard_active"));
        setSize(frame.getWidth(), frame.getHeight());
        addActor(frame);

        EffectActor effectActor = new EffectActor("effects/level_bubble.xml", GameAssets.getLevel());
        effectActor.setHeight(effectActor.getHeight() - 40f);
        // Centres the effect horizontally on the frame, then moves it 25 units left.
        effectActor.setPosition((getWidth() - effectActor.getWidth()) / 2f - 25f, 32f);
        effectActor.setScale(0.85f);
        // Placing the effect just before the frame in child order draws it behind the frame but
        // above the gem.
        addActorBefore(frame, effectActor);
        effectActor.start();
        TextLabel num = new TextLabel(this.level + "", "fntTitle");
        num.setWidth(frame.getWidth());
        num.setAlignment(Align.center);
        num.setPosition(0, 69f);
        num.setFontScale(0.67f);
        addActor(num);

        // Each star is lit once stars reaches its position: with stars = 2 the first two are
        // active and the third is not; 3 or more lights all three, 0 or less lights none.
        Actor star = stars >= 1 ? new TextureActor(GameAssets.getLevel().findRegion("star_active")) :
                new TextureActor(GameAssets.getLevel().findRegion("star_inactive"));
        star.setSize(34f, 34f);
        star.setPosition(8f, 129f);
        addActor(star);

        star = stars >= 2 ? new TextureActor(GameAssets.getLevel().findRegion("star_active")) :
                new TextureActor(GameAssets.getLevel().findRegion("star_inactive"));
        star.setSize(34f, 34f);
        star.setPosition(47f, 140f);
        addActor(star);

        star = stars >= 3 ? new TextureActor(GameAssets.getLevel().findRegion("star_active")) :
                new TextureActor(GameAssets.getLevel().findRegion("star_inactive"));
        star.setSize(34, 34f);
        star.setPosition(84f, 129f);
        addActor(star);
    }

    /**
     * Marks the level to play next with a slow pulse about the centre.
     */
    public void markCurrent() {
        // Each cycle grows to 1.08 over 0.6 s and shrinks back over 0.6 s, so one pulse takes 1.2
        // s; it runs until the button's actions are cleared, as animateSelect does.
        addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.08f, 1.08f, 0.6f), Actions.scaleTo(1.0f, 1.0f, 0.6f))));
    }

    /**
     * Gives a locked button the active look, with no stars yet, and lets it take taps.
     */
    public void unlock() {
        // Removes the locked frame and number first, so nothing from the locked look stays under
        // the active one.
        clearChildren();
        buildActive(0);
        // Works out the centre origin again from the size that buildActive just set.
        setOrigin(Align.center);
    }

    private void animateSelect(final RunnableAction action) {
        // Taps are blocked until the last run step turns touch back on, so quick repeated taps
        // cannot start the runnable twice.
        setTouchable(Touchable.disabled);
        SoundManager.getInstance().play(clickSound);
        // Drops any markCurrent pulse so it does not fight the select scaling; the pulse is not
        // started again afterwards.
        clearActions();
        // scaleBy adds 7 to the current scale over 0.4 s, so 1.0 becomes 8.0, while alpha falls to
        // 0.2; scale and alpha then jump back to 1 at once, before the caller's action runs.
        addAction(Actions.sequence(
                Actions.parallel(Actions.scaleBy(7f, 7f, 0.4f), Actions.alpha(0.2f, 0.4f)),
                Actions.scaleTo(1.0f, 1.0f),
                Actions.alpha(1.0f),
                action,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        LevelButton.this.setTouchable(Touchable.enabled);
                    }
                })
        ));
    }

    public void addClickListener(final RunnableAction action) {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stores the press height; returning true makes this listener receive the matching
                // touchUp.
                LevelButton.this.dragStartY = y;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // a release close to the press counts as a tap, not a scroll
                if (Math.abs(y - LevelButton.this.dragStartY) < 10f) {
                    // Press at y 50 and release at y 58 differ by 8 and count as a tap; a release
                    // at y 60 differs by 10 and is ignored.
                    RunnableAction selectAction = new RunnableAction();
                    // Each tap gets its own RunnableAction holding the caller's runnable, so the
                    // caller's action object itself is never put into a sequence.
                    selectAction.setRunnable(action.getRunnable());
                    LevelButton.this.animateSelect(selectAction);
                }
            }
        });
    }
}
