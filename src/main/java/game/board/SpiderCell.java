package game.board;

import animation.AnimatedSprite;
import app.ui.GameAssets;
import levels.Tile;
import e2.TextureRegion;
import x2.Actor;
import x2.Group;
import y2.Actions;

public class SpiderCell extends Group
{
    /**
     * Shared by every door move in moveDoor.
     */
    private final float moveDuration = 0.7f;
    private TextureSprite spiderDoor;
    private AnimatedSprite spiderAnim;

    public SpiderCell(Tile cell)
    {
        super();
        buildLayout(cell);
    }

    private void buildLayout(Tile cell)
    {
        TextureRegion bgImg = GameAssets.getMainIcon().j("spider_bg");
        Actor bg = new TextureSprite(bgImg, bgImg.c() * 0.7777778f, bgImg.b() * 0.7777778f);
        G0(bg);

        spiderAnim = new AnimatedSprite(GameAssets.getMainEffectSprite().i("spider"), 0.1f);
        spiderAnim.k0(0, 0);
        spiderAnim.q0(0.7777778f);
        spiderAnim.n0(3, 2);
        G0(spiderAnim);

        ClippedGroup doorWindow = new ClippedGroup();
        doorWindow.n0(2.3333335f, 0);
        TextureRegion doorImg = GameAssets.getMainIcon().j("spider_door");
        spiderDoor = new TextureSprite(doorImg, doorImg.c() * 0.7777778f, doorImg.b() * 0.7777778f);

        doorWindow.s0(spiderDoor.J(), spiderDoor.y());
        doorWindow.G0(spiderDoor);

        G0(doorWindow);

        // States 0, 1 and 2 place the door at doorWindow.y(), half of it, and zero. Any other
        // value leaves the door where its constructor put it.
        if (cell.doorState == 0)
            spiderDoor.n0(0, doorWindow.y());
        else if (cell.doorState == 1)
            spiderDoor.n0(0, doorWindow.y() / 2f);
        else if (cell.doorState == 2)
            spiderDoor.n0(0, 0f);
        s0(70.0f, 70.0f);
    }

    public Actor getSpiderAnimation()
    {
        return this.spiderAnim;
    }

    public void moveDoor(Tile cell)
    {
        if (cell.doorState == 0)
            spiderDoor.k(Actions.k(0, spiderDoor.y(), moveDuration));
        else if (cell.doorState == 1)
        {
            // Only state 1 calls n0 before queuing the action, and the action's target is read
            // after that call.
            spiderDoor.n0(0, spiderDoor.y() / 2);
            spiderDoor.k(Actions.k(0, spiderDoor.y() / 2, moveDuration));
        }
        else if (cell.doorState == 2)
            spiderDoor.k(Actions.k(0, 0, moveDuration));
    }

}
