/*
 * Shows a tile as a card with a mummy behind a sliding door, driven by the tile's state number. An
 * even state leaves the door raised out of view, and an odd state closes it over the mummy. update
 * animates those moves; state 5 only drops the mummy reference, so the next odd state builds a
 * fresh figure that fades in. createFlipMummy is public so other code can build the same figure.
 */
package game.board;

import anim.AnimatedSprite;
import app.ui.GameAssets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import levels.Tile;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class FlipMummyCard extends Group {

    private final float scale=0.7f;
    private Actor mummy;
    private TextureSprite mummyDoor;

    public FlipMummyCard(Tile tile) {
        init(tile);
    }

    /**
     * Builds a white figure when alive and a red one otherwise, with an animated eye laid over the
     * body.
     */
    public static Actor createFlipMummy(boolean alive){
        Group group = new Group();
        String name=alive ? "flip_mummy_white" : "flip_mummy_red";

        TextureRegion mummyRegion = GameAssets.getMainIcon().findRegion(name);
        Actor mummyActor = new TextureSprite(mummyRegion, mummyRegion.getRegionWidth() * 0.7777778f , mummyRegion.getRegionHeight() * 0.7777778f);
        group.addActor(mummyActor);

        AnimatedSprite eyeAnimation = new AnimatedSprite(GameAssets.getMainIcon().findRegions("mummy_eye"),0.2f);
        // Origin at the corner so scaling keeps the eye anchored at its offset.
        eyeAnimation.setOrigin(0,0);
        eyeAnimation.setScale(0.7777778f);
        eyeAnimation.setPosition(8.555555f,31.11111f);
        group.addActor(eyeAnimation);

        group.setSize(mummyActor.getWidth(), mummyActor.getHeight());

        return group;
    }

    private void init(Tile tile ){
        TextureRegion cardRegion = GameAssets.getMainIcon().findRegion("flip_bg");
        Actor card = new TextureSprite(cardRegion, cardRegion.getRegionWidth() * 0.7777778f, cardRegion.getRegionHeight() * 0.7777778f);
        addActor(card);

        // State 0 or 1 gives the white mummy; any higher state gives the red one.
        mummy=createFlipMummy(tile.state < 2);
        mummy.setPosition(20.222223f,3.8888888f);
        addActor(mummy);

        ClippedGroup doorClippedGroup = new ClippedGroup();
        doorClippedGroup.setPosition(15.555555f,6.2222223f);
        TextureRegion doorRegion = GameAssets.getMainIcon().findRegion("flip_door");
        mummyDoor = new TextureSprite(doorRegion, doorRegion.getRegionWidth() * 0.7777778f , doorRegion.getRegionHeight() * 0.7777778f);
        doorClippedGroup.setSize(mummyDoor.getWidth(), mummyDoor.getHeight());
        doorClippedGroup.addActor(mummyDoor);
        addActor(doorClippedGroup);
        if(tile.state %2 ==0){
            // Raised by its full height, above the bounds of its group, so the mummy shows.
            mummyDoor.setPosition(0,doorClippedGroup.getHeight());
        }

        super.setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
    }

    public Actor getMummy() {
        return mummy;
    }

    public void update(Tile tile){
        if(tile.state %2 ==0){
            mummyDoor.addAction(Actions.moveTo(0,mummyDoor.getHeight(),0.7f));
        }else if(tile.state == 5){
            mummy = null;
        }
        else if(tile.state %2 ==1){
            mummyDoor.addAction(Actions.moveTo(0,0,0.7f));
            // A new mummy is created only after the reference was dropped; it goes in right before
            // the door's group in child order, so the closing door hides it, and fades in over 0.7s.
            if(mummy==null) {
                mummy = createFlipMummy(true);
                mummy.setPosition(20.222223f, 3.8888888f);
                mummy.setColor(1, 1, 1, 0);
                addActorBefore(mummyDoor.getParent(), mummy);
                mummy.addAction(Actions.alpha(1, 0.7f));
            }
        }
    }
}
