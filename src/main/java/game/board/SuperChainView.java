package game.board;

import app.ui.GameAssets;
import levels.Tile;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;

/**
 * Shows the super chain count over its icon.
 */
public class SuperChainView extends Group {
    private int score = 0;
    private TextLabel scoreLabel;
    private boolean scoring = false;

    public SuperChainView(Tile tile) {
        setSize(70f, 70f);
        TextureRegion r = GameAssets.getMainIcon().findRegion("super_chain");
        Actor iv = new TextureSprite(r, r.getRegionWidth() * 0.7777778f, r.getRegionHeight() * 0.7777778f);
        addActor(iv);
        Container sv;
        // Starts from the tile's count at build time.
        scoreLabel = new TextLabel(tile.superChain + "", "fntScore");
        scoreLabel.setFontScale(0.5f);
        scoreLabel.setAlignment(1);
        sv = new Container<TextLabel>(scoreLabel);
        sv.setSize(scoreLabel.getWidth(), scoreLabel.getHeight());
        sv.setPosition(22f, 12f);
        sv.setTransform(true);
        sv.setOrigin(1);
        addActor(sv);
    }

    /**
     * The text changes at once, before the scale animation. setScore always animates, even when
     * the value is unchanged.
     */
    private void animateScore(final int _score) {
        scoreLabel.setText(_score + "");
        scoreLabel.getParent().addAction(Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, 0.3f),
                Actions.scaleTo(1, 1)
        ));
    }

    public void setScore(int _score) {
        animateScore(_score);
    }
}
