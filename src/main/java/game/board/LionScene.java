/*
 * Shows a lion tile that swaps through numbered lion images. Each image is revealed by growing a
 * clipped group from the previous image's height to its own over one second. Calling animateLion
 * with index 0 sets fireOn, which ends the sequence: later calls are ignored, and when that last
 * growth finishes a fire effect starts and a sound plays.
 */
package game.board;

import app.ui.GameAssets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import managers.SoundManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class LionScene extends Group {

    private boolean fireOn;
    private Actor previousLion;

    public LionScene() {
        initBackground();
    }

    private void initBackground(){
        TextureRegion background = GameAssets.getMainIcon().findRegion("lion_bg");
        Actor backgroundActor = new TextureSprite(background, background.getRegionWidth() * 0.7777778f , background.getRegionHeight() * 0.7777778f );
        addActor(backgroundActor);

        super.setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);

    }

    public void animateLion(final int index){

        // Once fire is on, no later index is shown.
        if(fireOn){
            return;
        }

        if(index==0){
            fireOn = true;
        }

        // The new group starts at the old group's height, or at 1 if there is none, and grows from
        // there.
        float prevHeight = 1.0f;
        if(previousLion!=null){
            prevHeight = previousLion.getHeight();
        }

        ClippedGroup lionGroup = new ClippedGroup();
        lionGroup.setSize(BoardScene.TILE_SIZE, prevHeight);

        TextureRegion lion = GameAssets.getMainIcon().findRegion("lion"+index);
        Actor lionActor = new TextureSprite(lion, lion.getRegionWidth() * 0.7777778f , lion.getRegionHeight() * 0.7777778f );
        lionGroup.addActor(lionActor);
        lionGroup.addAction(Actions.sequence(Actions.sizeTo(BoardScene.TILE_SIZE, lionActor.getHeight(), 1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if(fireOn) {
                    EffectActor fire = new EffectActor("effects/pyramid_fire.xml", GameAssets.getDialogScreen());
                    fire.setPosition(35.0f, 43.555557f);
                    addActor(fire);
                    fire.start();
                    SoundManager.getInstance().play(SoundManager.SoundEvent.FireOn);
                }
            }
        })));

        addActor(lionGroup);
        if(previousLion!=null){
            // The old group is dropped right away, so its pending growth no longer runs.
            previousLion.remove();
        }
        previousLion = lionGroup;


    }

}
