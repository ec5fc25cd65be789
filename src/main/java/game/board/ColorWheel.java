package game.board;

import java.util.ArrayList;
import java.util.List;

import levels.Tile;
import managers.SoundManager;
import app.ui.GameAssets;

/**
 * Spinning ring of five blocker-colour icons; removed icons are handed to the caller.
 */
public class ColorWheel extends x2.e_2 {
  private List<x2.b_2> icons;

  public ColorWheel(Tile t) {
    
    TextureSprite wheel = new TextureSprite(GameAssets.getMainIcon().j("color_blocker_bg"), 140, 140);
    G0(wheel);

    x2.e_2 group = new x2.e_2();
    group.s0(140, 140);
    group.l0(1);
    G0(group);

    icons = new ArrayList<>();

    // blockerColors needs at least five entries. Positions are on a 180 layout scaled to 140, e.g.
    // (121, 76) becomes about (94.1, 59.1).
    addIcon(group, t.blockerColors.get(0), 63, 119);
    addIcon(group, t.blockerColors.get(1), 121, 76);
    addIcon(group, t.blockerColors.get(2), 96, 4);
    addIcon(group, t.blockerColors.get(3), 21, 4);
    addIcon(group, t.blockerColors.get(4), 1, 76);

    // One full turn every 15 seconds on the inner group, while the background stays still.
    group.k(y2.a_2.g(
            y2.a_2.q(360, 15)
    ));

    s0(140, 140);
  }

  private void addIcon(x2.e_2 wheel, Tile.CellKind ct, float x, float y) {
    e2.n_2 circle = GameAssets.getMainIcon().j("color_blocker_circle");
    x2.b_2 circleActor = new TextureSprite(circle, circle.c() * 0.7777778f, circle.b() * 0.7777778f);
    circleActor.n0(x * 0.7777778f, y * 0.7777778f);
    wheel.G0(circleActor);

    e2.m_2.a_2 item = GameAssets.getMainIcon().j(ct.toString());
    x2.b_2 itemActor = new TextureSprite(item, 35, 35);
    // removeIcon compares the given kind against the value set here.
    itemActor.v0(ct);
    itemActor.n0(circleActor.K() + (circleActor.J() - itemActor.J()) / 2, circleActor.M() + (circleActor.y() - itemActor.y()) / 2);
    wheel.G0(itemActor);
    icons.add(itemActor);

  }

  /**
   * Searches from the end, so with duplicate kinds the last one added is taken first. The actor is
   * taken only off the list, not off the wheel. Returns null when there is no match.
   */
  public x2.b_2 removeIcon(Tile.CellKind ct) {
    if(icons.size() > 0) {
      for(int i = icons.size() - 1; i >= 0; i--) {
        if(ct == icons.get(i).I()) {
          x2.b_2 actor = icons.get(i);
          icons.remove(i);
          return actor;
        }
      }
    }
    return null;
  }


  public void flyOut() {
    l0(1);
    // 3240 degrees, a 7x scale and a fade run together over 1.5 s; the final step runs after them.
    k(y2.a_2.C(
        y2.a_2.o(
            y2.a_2.q(360 * 9, 1.5f),
            y2.a_2.y(7, 7, 1.5f),
            y2.a_2.c(0, 1.4f)
        ),
        y2.a_2.u(new Runnable() {
          @Override
          public void run() {
            C().b0();
          }
        })
    ));
    // Plays at once, not when the fly-out ends.
    SoundManager.getInstance().playSound(SoundManager.SoundEvent.MagicRingFlyOut);
  }
}
