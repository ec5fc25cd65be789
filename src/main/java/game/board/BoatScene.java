/*
 * Draws a counter tile as a boat between two water layers: a back strip, a rocking boat group that
 * carries a count label, and a front strip added last so it draws over the boat. addRock later
 * refreshes the count with a short pop, then puts a rock sprite on top and returns it to the
 * caller.
 */
package game.board;

import app.ui.GameAssets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import levels.Tile;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class BoatScene extends Group {

    TextLabel boatLabel;
    public BoatScene(Tile tile) {
        TextureRegion back = GameAssets.getMainIcon().findRegion("water_back");
        // Every region here is drawn at the same 0.7777778 scale of its pixel size.
        Actor backActor = new SlidingBar(back,2.2f, back.getRegionWidth() * 0.7777778f , back.getRegionHeight() * 0.7777778f);
        addActor(backActor);

        Group boatGroup = new Group();
        TextureRegion boatRegion = GameAssets.getMainIcon().findRegion("boat");
        Actor boatActor = new TextureSprite(boatRegion, boatRegion.getRegionWidth() * 0.7777778f , boatRegion.getRegionHeight() * 0.7777778f);
        boatGroup.addActor(boatActor);
        boatGroup.setSize(boatActor.getWidth(),boatActor.getHeight());
        boatGroup.setZIndex(4);
        addActor(boatGroup);

        boatLabel = new TextLabel(""+tile.count, "fntBoat");
        boatLabel.setSize(32,22);
        boatLabel.setAlignment(Align.center);
        Container<TextLabel> boatLabelWrapper = new Container<TextLabel>(boatLabel);
        boatLabelWrapper.setSize(boatLabel.getWidth(),boatLabel.getHeight());
        boatLabelWrapper.setPosition(29,33);
        // Transform must be on for the scale pop in addRock to affect the label.
        boatLabelWrapper.setTransform(true);
        boatLabelWrapper.setZIndex(1);
        boatGroup.addActor(boatLabelWrapper);

        // Rocks 5 degrees one way and back, 1.2s each way, for as long as the scene keeps acting.
        boatGroup.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(5f,1.2f), Actions.rotateBy(-5f,1.2f))));

        TextureRegion front = GameAssets.getMainIcon().findRegion("water_front");
        Actor frontActor = new SlidingBar(front, 2.2f, front.getRegionWidth() * 0.7777778f , front.getRegionHeight() * 0.7777778f );
        addActor(frontActor);

        super.setSize(140,70);
    }

    public Actor addRock(Tile tile){


        // A count of zero or less shows a space, so the label goes blank.
        boatLabel.setText(tile.count > 0 ? "" + tile.count : " ");
        boatLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f , 1.3f , 0.25f), Actions.scaleTo(1, 1, 0.1f)));

        TextureRegion rockRegion = GameAssets.getMainIcon().findRegion("rock");
        Actor rockActor = new TextureSprite(rockRegion,63,55);
        rockActor.setPosition(18,15);
        // Added after the front water, so the rock draws above everything else in this group.
        addActor(rockActor);

        return rockActor;
    }

}
