package game.board;

public class TiledStrip extends ClippedGroup{
	public TiledStrip(e2.n_2 rowTile, e2.n_2 bgTile, float duration, int size, float height){
		buildStrip(rowTile, bgTile, duration, size, height);
	}

	private void buildStrip(e2.n_2 rowTile, e2.n_2 bgTile, float duration, int size, float height){
		// The scroll step is 70. The loop is seamless only when cellWidth is also 70, e.g. a
		// 90-wide tile times 0.7777778.
		float rowWidth = 70;
		float cellWidth = rowTile.c() * 0.7777778f;
		float cellHeight = rowTile.b() * 0.7777778f;
		float bgHeight = height - cellHeight;
		G0(new TextureActor(bgTile, (size+1) * rowWidth, bgHeight));

		x2.e_2 rowGroup = new x2.e_2();
		G0(rowGroup);
		// Builds size+1 cells, so one extra cell covers the gap during each shift.
		for(int i = 0; i <= size; i++){
			x2.b_2 cell = new TextureSprite(rowTile, cellWidth, cellHeight);
			cell.n0(i * cellWidth, 0);
			rowGroup.G0(cell);
		}
		rowGroup.s0((size + 1) * cellWidth, cellHeight);
		rowGroup.n0(0, bgHeight);
		s0(size * rowWidth, height);
		// The reset keeps the row's vertical offset of bgHeight.
		rowGroup.k(y2.a_2.g(y2.a_2.C(y2.a_2.h(-rowWidth, 0, duration), y2.a_2.j(0, rowGroup.M()))));
	}
}
