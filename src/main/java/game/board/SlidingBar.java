package game.board;

/**
 * Endless horizontal scroll of one texture, clipped to width x height.
 */
public class SlidingBar extends ClippedGroup{
	public SlidingBar(e2.n_2 barIcon, float duration, float width, float height){
		buildBar(barIcon, duration, width, height);
	}

	private void buildBar(e2.n_2 barIcon, float duration, float width, float height){
		x2.e_2 bgGroup = new x2.e_2();
		G0(bgGroup);
		bgGroup.G0(new TextureSprite(barIcon, width, height));
		x2.b_2 bar = new TextureSprite(barIcon, width, height);
		// A second copy sits one width to the right and fills the gap while the first slides out.
		bar.n0(width, 0);
		bgGroup.G0(bar);
		bgGroup.s0(2 * width, 2 * height);
		// Visible size is one width, while the scrolling group is two widths.
		s0(width, height);
		// scroll left by one width, then jump back for a seamless loop
		bgGroup.k(y2.a_2.g(y2.a_2.C(y2.a_2.h(-width, 0, duration), y2.a_2.j(0, 0))));

	}
}
