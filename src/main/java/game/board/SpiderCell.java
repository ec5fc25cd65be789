/*
 * Shows a spider cell: a background, a looping spider animation, and a door that slides inside a
 * clipping window in front of the spider. The tile's state sets the door's starting height.
 * moveDoor later animates the door to the height for the tile's new state over 0.7 s.
 */
package game.board;

import anim.AnimatedSprite;
import app.ui.GameAssets;
import levels.Tile;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SpiderCell extends Group
{
    /**
     * Time in seconds for each door slide in moveDoor.
     */
    private final float moveDuration = 0.7f;
    private TextureSprite spiderDoor;
    private AnimatedSprite spiderAnim;

    public SpiderCell(Tile tile)
    {
        super();
        buildLayout(tile);
    }

    private void buildLayout(Tile tile)
    {
        TextureRegion bgImg = GameAssets.getMainIcon().findRegion("spider_bg");
        Actor bg = new TextureSprite(bgImg, bgImg.getRegionWidth() * 0.7777778f, bgImg.getRegionHeight() * 0.7777778f);
        addActor(bg);

        spiderAnim = new AnimatedSprite(GameAssets.getMainEffectSprite().findRegions("spider"), 0.1f);
        spiderAnim.setOrigin(0, 0);
        spiderAnim.setScale(0.7777778f);
        spiderAnim.setPosition(3, 2);
        addActor(spiderAnim);

        // The door lives in its own window group sized to the door, so position changes slide it
        // within that window rather than across the whole cell.
        ClippedGroup doorWindow = new ClippedGroup();
        doorWindow.setPosition(2.3333335f, 0);
        TextureRegion doorImg = GameAssets.getMainIcon().findRegion("spider_door");
        spiderDoor = new TextureSprite(doorImg, doorImg.getRegionWidth() * 0.7777778f, doorImg.getRegionHeight() * 0.7777778f);

        doorWindow.setSize(spiderDoor.getWidth(), spiderDoor.getHeight());
        doorWindow.addActor(spiderDoor);

        addActor(doorWindow);

        // States 0, 1 and 2 place the door at doorWindow.getHeight(), half of it, and zero. Any other
        // value leaves the door where its constructor put it.
        if (tile.state == 0)
            spiderDoor.setPosition(0, doorWindow.getHeight());
        else if (tile.state == 1)
            spiderDoor.setPosition(0, doorWindow.getHeight() / 2f);
        else if (tile.state == 2)
            spiderDoor.setPosition(0, 0f);
        setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
    }

    /**
     * Exposes the spider animation actor so code outside this class can act on it directly.
     */
    public Actor getSpiderAnimation()
    {
        return this.spiderAnim;
    }

    /**
     * The targets match the constructor's: state 0 slides the door up by its own height, state 2
     * slides it down to zero, and any other state queues no move. With a door 60 high, state 0
     * moves it to y 60.
     */
    public void moveDoor(Tile tile)
    {
        if (tile.state == 0)
            spiderDoor.addAction(Actions.moveTo(0, spiderDoor.getHeight(), moveDuration));
        else if (tile.state == 1)
        {
            // Only state 1 calls setPosition before queuing the action, and the action's target is read
            // after that call.
            spiderDoor.setPosition(0, spiderDoor.getHeight() / 2);
            spiderDoor.addAction(Actions.moveTo(0, spiderDoor.getHeight() / 2, moveDuration));
        }
        else if (tile.state == 2)
            spiderDoor.addAction(Actions.moveTo(0, 0, moveDuration));
    }

}
