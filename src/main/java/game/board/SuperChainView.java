/*
 * Draws a super-chain marker for a tile: the super_chain icon at 0.7777778 of its region size,
 * with the tile's superChain count as a half-size label. The label sits in a Container that can be
 * transformed, so the count can be scaled around its centre. setScore changes the text and plays a
 * short pop on that container.
 */
package game.board;

import app.ui.GameAssets;
import levels.Tile;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class SuperChainView extends Group {
    private int score = 0;
    private TextLabel scoreLabel;
    private boolean scoring = false;

    public SuperChainView(Tile tile) {
        setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
        TextureRegion region = GameAssets.getMainIcon().findRegion("super_chain");
        Actor icon = new TextureSprite(region, region.getRegionWidth() * 0.7777778f, region.getRegionHeight() * 0.7777778f);
        addActor(icon);
        Container wrapper;
        scoreLabel = new TextLabel(tile.superChain + "", "fntScore");
        scoreLabel.setFontScale(0.5f);
        scoreLabel.setAlignment(Align.center);
        wrapper = new Container<TextLabel>(scoreLabel);
        wrapper.setSize(scoreLabel.getWidth(), scoreLabel.getHeight());
        wrapper.setPosition(22f, 12f);
        // The Container draws its child at its own scale only when transform is on; without it the
        // pop in animateScore would not show.
        wrapper.setTransform(true);
        wrapper.setOrigin(Align.center);
        addActor(wrapper);
    }

    private void animateScore(final int newScore) {
        scoreLabel.setText(newScore + "");
        // The label's parent is the centred Container, which grows to 1.5 over 0.3 s and then
        // snaps back to 1.
        scoreLabel.getParent().addAction(Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, 0.3f),
                Actions.scaleTo(1, 1)
        ));
    }

    public void setScore(int newScore) {
        animateScore(newScore);
    }
}
