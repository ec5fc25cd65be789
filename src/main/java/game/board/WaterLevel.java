/*
 * Draws a water area sized from tile.size() in cells, layered in add order: a solid fill, back and
 * middle strips per row, a rocking fish group with the count label, front strips per row, then two
 * bobbing fish per cell on top. moveFish keeps the fish group wandering to random rows or columns,
 * and each move schedules the next from its completion action. addFishAt updates the count and
 * adds a fish sprite centered in a given cell, which it returns to the caller.
 */
package game.board;

import anim.AnimatedSprite;
import app.ui.GameAssets;
import levels.Cell;
import levels.Tile;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class WaterLevel extends Group {
    Group fishGroup;
    TextLabel countLabel;
    public WaterLevel(Tile tile) {
        Cell size = tile.size();
        // The solid fill covers only size.y - 1 rows.
        if(size.y>1){
            Actor fill = new TextureActor(GameAssets.getMainIconPyramid().findRegion("water3_bg"),size.x*BoardScene.TILE_SIZE, (size.y-1)*BoardScene.TILE_SIZE);
            addActor(fill);
        }

        for (int i=0 ; i < size.y; i++){
            Actor backStrip = new TiledStrip(GameAssets.getMainIconPyramid().findRegion("water3_top"),GameAssets.getMainIconPyramid().findRegion("water3_bg"), 1.8f, size.x, 62.0f );
            backStrip.setPosition(0,i * BoardScene.TILE_SIZE);
            addActor(backStrip);

            Actor middleStrip = new TiledStrip(GameAssets.getMainIconPyramid().findRegion("water2_top"),GameAssets.getMainIconPyramid().findRegion("water2_bg"), 1.9f, size.x , 38.0f );
            middleStrip.setPosition(0,i * BoardScene.TILE_SIZE);
            addActor(middleStrip);
        }

        fishGroup = new Group();
        fishGroup.setPosition(12,5);
        addActor(fishGroup);

        for (int i=0 ; i < size.y; i++){
            Actor frontStrip = new TiledStrip(GameAssets.getMainIconPyramid().findRegion("water1_top"),GameAssets.getMainIconPyramid().findRegion("water1_bg"), 2.0f, size.x, 20.0f );
            frontStrip.setPosition(0,i * BoardScene.TILE_SIZE);
            addActor(frontStrip);
        }

        AnimatedSprite fishAnimation = new AnimatedSprite(GameAssets.getMainIconPyramid().findRegions("boat_fish"),0.4f);
        fishAnimation.setOrigin(0,0);
        fishAnimation.setScale(0.7777778f );
        fishGroup.addActor(fishAnimation);
        // The width is scaled by hand because setScale leaves getWidth unchanged; the height is
        // left unscaled.
        fishGroup.setSize(fishAnimation.getWidth()*0.7777778f , fishAnimation.getHeight() );
        // With one row the group sits at index 2 of 4 children; index 4 is past the end, so the
        // group moves to the front, above the front strip.
        fishGroup.setZIndex(4);


        countLabel = new TextLabel(""+tile.count, "fntBoat");
        countLabel.setSize(32,22);
        countLabel.setAlignment(Align.center);
        countLabel.setFontScale(0.9f);
        Container<TextLabel> countLabelWrapper = new Container<TextLabel>(countLabel);
        countLabelWrapper.setSize(countLabel.getWidth(),countLabel.getHeight());
        countLabelWrapper.setPosition(22,32);
        countLabelWrapper.setTransform(true);
        countLabelWrapper.setZIndex(1);
        fishGroup.addActor(countLabelWrapper);

        // Rocks 5 degrees and back, 1.4s each way, indefinitely.
        fishGroup.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(5f,1.4f), Actions.rotateBy(-5f,1.4f))));

        // The fish are added after the front strips, so they draw above the water.
        addFish(size);
        super.setSize(size.x * BoardScene.TILE_SIZE, size.y * BoardScene.TILE_SIZE);

        moveFish(size);
    }

    // Moves the fish group to a random row or column, then schedules the next move.
    private void moveFish(final Cell size){
        // A single row always moves sideways; with more rows, a roll of 1 or 2 out of 1 to 5 (a 2
        // in 5 chance) moves vertically instead.
        boolean shouldMoveX = size.y > 1 ? MathUtils.random(1,5) <= 2 ? false : true : true;
        float targetX = fishGroup.getX();
        float targetY = fishGroup.getY();
        float distance = 0;
        if(!shouldMoveX){
            float targetRow = MathUtils.random(0, size.y-1);
            // The row target ignores the group's starting y offset of 5, so the group lands on the
            // row's base.
            targetY = targetRow * BoardScene.TILE_SIZE;
            distance = Math.abs(targetY - fishGroup.getY());
        }else{
            float targetCol = MathUtils.random(0, size.x-1) * BoardScene.TILE_SIZE;
            // Clamped so the group's right edge stays inside the area.
            targetX = targetCol + fishGroup.getWidth() > getWidth() ? getWidth()-fishGroup.getWidth() : targetCol;
            distance = Math.abs(targetX - fishGroup.getX());
        }

        float secondsPerCell = 1.5f;
        // Example: a move of 2 tiles takes 3s; a zero distance moves instantly after the delay.
        float duration = (distance / BoardScene.TILE_SIZE) * secondsPerCell;
        fishGroup.addAction(Actions.sequence(Actions.delay(MathUtils.random(1.7f,2.7f)), Actions.moveTo(targetX,targetY,duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Re-arms itself, so the group keeps moving for as long as it keeps receiving act
                // calls.
                moveFish(size);
            }
        })));
    }

    private void addFish(Cell size){

        for(int r=0; r<size.y; ++r) {
            for (int c = 0; c < size.x; c++) {
                // Two fish per cell, half a tile apart, placed 3 in and 4 up from the cell corner.
                for (int i = 0; i < 2; i++) {
                    Actor fish = new TextureSprite(GameAssets.getMainIcon().findRegion("fish"), 20, 14);
                    fish.setZIndex(1);
                    fish.setPosition(c * BoardScene.TILE_SIZE + (i * BoardScene.TILE_SIZE / 2) + 3, r * BoardScene.TILE_SIZE + 4);

                    float duration = MathUtils.random(0.45f, 0.63f);
                    // Whole degrees from 10 to 15, chosen per fish so the fish fall out of step.
                    float rotation = MathUtils.random(10, 15);
                    float y = 5;

                    // The rise and tilt run together over duration. The return tilts back over
                    // 0.5s while sinking over duration, so the net rotation and height are zero
                    // each cycle.
                    fish.addAction(Actions.forever(Actions.sequence(
                            Actions.sequence(Actions.parallel(Actions.rotateBy(rotation, duration), Actions.moveBy(0, y, duration))),
                            Actions.sequence(Actions.parallel(Actions.rotateBy(-rotation, 0.5f), Actions.moveBy(0, -y, duration))))));
                    addActor(fish);
                }
            }
        }
    }

    public Actor addFishAt(final Tile tile,int col, int row) {

        // A count of zero or less shows a space.
        countLabel.setText(tile.count > 0 ? "" + tile.count : " ");
        countLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f , 1.3f , 0.25f), Actions.scaleTo(1, 1, 0.1f)));

        TextureSprite effect = new TextureSprite(GameAssets.getMainIcon().findRegion("fish"));
        effect.setBlendMode(1);
        effect.setScale(0.7f);
        // Centered in the cell using the sprite's unscaled size.
        effect.setPosition(col * BoardScene.TILE_SIZE + (BoardScene.TILE_SIZE-effect.getWidth()) / 2, row * BoardScene.TILE_SIZE + (BoardScene.TILE_SIZE-effect.getHeight()) / 2);
        addActor(effect);
        return effect;
    }


}
