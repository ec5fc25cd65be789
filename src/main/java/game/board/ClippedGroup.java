package game.board;

public class ClippedGroup extends x2.e_2{
	@Override
	public void s(e2.b_2 b, float parentAlpha) {
		// Flushing on both sides keeps this group's children in a separate batch from what is
		// drawn before and after it.
		b.flush();
		// draw children only inside this group's bounds
		if (q(K(), M(), J(), y())) {
			super.s(b, parentAlpha);
			b.flush();
			r();
		}
	}
}
