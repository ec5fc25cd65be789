package game.board;

public class TextureActor extends x2.b_2 {

  protected e2.n_2 region;

  public TextureActor(e2.n_2 region) {
    
    // A null region gives a 0x0 actor that draws nothing.
    float width = 0, height = 0;
    if(region != null) {
      width= region.c();
      height= region.b();
    }
    setRegionSize(region, width, height);
  }

  /**
   * Keeps the current size; setRegionSize also resizes.
   */
  public void setRegion(e2.n_2 region) {
    this.region = region;
  }
  
  public void setRegionSize(e2.n_2 region, float width, float height) {
    this.region = region;
    super.s0(width, height);
  }

  public TextureActor(e2.n_2 region, float width, float height) {
  
    setRegionSize(region, width, height);
  }

  @Override
  public void s(e2.b_2 b, float parentAlpha) {
    b.J(
            w().a,
            w().b,
            w().c,
            w().d > parentAlpha ? parentAlpha : w().d);
    if(region != null)
      b.z(region, K(), M(), A(), B(), J(), y(), 1, 1, D());
  }
}
