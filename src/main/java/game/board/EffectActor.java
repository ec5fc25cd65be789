package game.board;

import e2.Batch;
import e2.ParticleEffect;
import e2.TextureAtlas;
import v1.Gdx;
import x2.Actor;
import x2.Touchable;

public class EffectActor extends Actor {

    ParticleEffect template;

    public EffectActor(ParticleEffect template) {
        setTouchable(Touchable.disabled);
        // Copies the template so each actor owns its own particle state.
        this.template = new ParticleEffect(template);
    }

    public EffectActor(String file, TextureAtlas atlas){
        setTouchable(Touchable.disabled);
        template = new ParticleEffect();
        template.load(Gdx.files.internal(file), atlas);
    }

    public void start(){
        template.start();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        template.update(delta);
        // The actor detaches itself once the effect reports complete; nothing draws until start is
        // called.
        if(template.isComplete()) {
            remove();
        }
    }

    @Override
    public void setPosition (float x, float y) {
        template.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draws the effect directly, ignoring parentAlpha.
        template.draw(batch);
    }
}
