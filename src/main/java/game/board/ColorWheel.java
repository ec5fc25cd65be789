/*
 * Rotating ring of five colour icons shown over a colour-blocker tile. The constructor reads the
 * tile's first five blockerColors into circles placed around a 140×140 ring that turns once every
 * 15 seconds. removeIcon hands one colour's icon actor back to the caller. flyOut spins, grows and
 * fades the whole wheel, then removes its parent.
 */
package game.board;

import java.util.ArrayList;
import java.util.List;

import levels.Tile;
import managers.SoundManager;
import app.ui.GameAssets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class ColorWheel extends Group {
  private List<Actor> icons;

  public ColorWheel(Tile t) {
    
    TextureSprite background = new TextureSprite(GameAssets.getMainIcon().findRegion("color_blocker_bg"), 140, 140);
    addActor(background);

    Group ring = new Group();
    ring.setSize(140, 140);
    ring.setOrigin(Align.center);
    addActor(ring);

    icons = new ArrayList<>();

    // Needs at least five blockerColors, or get throws. These coordinates are unscaled, and
    // addIcon scales them.
    addIcon(ring, t.blockerColors.get(0), 63, 119);
    addIcon(ring, t.blockerColors.get(1), 121, 76);
    addIcon(ring, t.blockerColors.get(2), 96, 4);
    addIcon(ring, t.blockerColors.get(3), 21, 4);
    addIcon(ring, t.blockerColors.get(4), 1, 76);

    ring.addAction(Actions.forever(
            Actions.rotateBy(360, 15)
    ));

    setSize(140, 140);
  }

  /**
   * Circle size and position are both multiplied by 0.7777778, so the layout keeps its shape at
   * the smaller size; for example, x 121 becomes about 94.1.
   */
  private void addIcon(Group ring, Tile.CellKind kind, float x, float y) {
    TextureRegion circle = GameAssets.getMainIcon().findRegion("color_blocker_circle");
    Actor circleActor = new TextureSprite(circle, circle.getRegionWidth() * 0.7777778f, circle.getRegionHeight() * 0.7777778f);
    circleActor.setPosition(x * 0.7777778f, y * 0.7777778f);
    ring.addActor(circleActor);

    TextureAtlas.AtlasRegion item = GameAssets.getMainIcon().findRegion(kind.toString());
    Actor itemActor = new TextureSprite(item, 35, 35);
    // The kind is stored as the user object so that removeIcon can find the icon by colour with a
    // reference comparison.
    itemActor.setUserObject(kind);
    // Centres the 35×35 item inside its scaled circle.
    itemActor.setPosition(circleActor.getX() + (circleActor.getWidth() - itemActor.getWidth()) / 2, circleActor.getY() + (circleActor.getHeight() - itemActor.getHeight()) / 2);
    ring.addActor(itemActor);
    icons.add(itemActor);

  }

  /**
   * Searches from the last-added icon backwards and takes the first match out of the list only.
   * The actor stays in the ring for the caller to move or animate. Returns null when the list is
   * empty or nothing matches.
   */
  public Actor removeIcon(Tile.CellKind kind) {
    if(icons.size() > 0) {
      for(int i = icons.size() - 1; i >= 0; i--) {
        if(kind == icons.get(i).getUserObject()) {
          Actor actor = icons.get(i);
          icons.remove(i);
          return actor;
        }
      }
    }
    return null;
  }


  public void flyOut() {
    setOrigin(Align.center);
    // Nine full turns, a 7× scale-up and a fade run together for 1.5 s (the fade takes 1.4 s).
    // Only then is the parent removed.
    addAction(Actions.sequence(
        Actions.parallel(
            Actions.rotateBy(360 * 9, 1.5f),
            Actions.scaleTo(7, 7, 1.5f),
            Actions.alpha(0, 1.4f)
        ),
        Actions.run(new Runnable() {
          @Override
          public void run() {
            // Removes the parent rather than the wheel, so the wheel must still be inside a
            // container when the animation ends.
            getParent().remove();
          }
        })
    ));
    // The sound starts at once, not when the animation finishes.
    SoundManager.getInstance().play(SoundManager.SoundEvent.MagicRingFlyOut);
  }
}
