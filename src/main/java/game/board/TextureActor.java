/*
 * Draws one TextureRegion at the actor's size, origin and rotation. A null region gives zero size
 * and nothing is drawn.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextureActor extends Actor {

  protected TextureRegion region;

  public TextureActor(TextureRegion region) {
    
    float width = 0, height = 0;
    if(region != null) {
      width= region.getRegionWidth();
      height= region.getRegionHeight();
    }
    // A null region falls through with 0×0 size.
    setRegionSize(region, width, height);
  }

  /**
   * Swaps the region without resizing the actor.
   */
  public void setRegion(TextureRegion region) {
    this.region = region;
  }
  
  public void setRegionSize(TextureRegion region, float width, float height) {
    this.region = region;
    super.setSize(width, height);
  }

  public TextureActor(TextureRegion region, float width, float height) {
  
    setRegionSize(region, width, height);
  }

  @Override
  public void draw(Batch b, float parentAlpha) {
    // Alpha is the smaller of the actor's alpha and parentAlpha, not their product; for example,
    // 0.5 and 0.8 give 0.5.
    b.setColor(
            getColor().r,
            getColor().g,
            getColor().b,
            getColor().a > parentAlpha ? parentAlpha : getColor().a);
    // Scale is passed as 1, so setScale has no effect on how the region is drawn.
    if(region != null)
      b.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1, 1, getRotation());
  }
}
