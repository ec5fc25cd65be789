package game.board;

import app.ui.GameAssets;
import levels.Tile;

/**
 * Shows the super chain count over its icon.
 */
public class SuperChainView extends x2.e_2 {
    private int score = 0;
    private TextLabel scoreLabel;
    private boolean scoring = false;

    public SuperChainView(Tile tile) {
        s0(70f, 70f);
        e2.n_2 r = GameAssets.getMainIcon().findRegion("super_chain");
        x2.b_2 iv = new TextureSprite(r, r.c() * 0.7777778f, r.b() * 0.7777778f);
        G0(iv);
        z2.d_2 sv;
        // Starts from the tile's count at build time.
        scoreLabel = new TextLabel(tile.superChain + "", "fntScore");
        scoreLabel.setFontScale(0.5f);
        scoreLabel.setAlignment(1);
        sv = new z2.d_2<TextLabel>(scoreLabel);
        sv.s0(scoreLabel.getWidth(), scoreLabel.getHeight());
        sv.n0(22f, 12f);
        sv.c1(true);
        sv.l0(1);
        G0(sv);
    }

    /**
     * The text changes at once, before the scale animation. setScore always animates, even when
     * the value is unchanged.
     */
    private void animateScore(final int _score) {
        scoreLabel.setText(_score + "");
        scoreLabel.getActor().k(y2.a_2.C(
                y2.a_2.y(1.5f, 1.5f, 0.3f),
                y2.a_2.x(1, 1)
        ));
    }

    public void setScore(int _score) {
        animateScore(_score);
    }
}
