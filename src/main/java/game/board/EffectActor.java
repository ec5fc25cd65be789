/*
 * Scene2d actor that plays a particle effect, which callers trigger with start; it advances the
 * effect each frame and removes itself once the effect reports complete.
 */
package game.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class EffectActor extends Actor {

    ParticleEffect effect;

    public EffectActor(ParticleEffect template) {
        setTouchable(Touchable.disabled);
        // Copied from the template, so each actor runs its own particle state.
        this.effect = new ParticleEffect(template);
    }

    public EffectActor(String file, TextureAtlas atlas){
        setTouchable(Touchable.disabled);
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal(file), atlas);
    }

    public void start(){
        effect.start();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.update(delta);
        if(effect.isComplete()) {
            remove();
        }
    }

    @Override
    public void setPosition (float x, float y) {
        // Moves only the effect; the actor's own x and y stay unchanged.
        effect.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }
}
