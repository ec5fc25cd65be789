package screens;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.ui.GameAssets;
import game.board.EffectActor;

/**
 * The gameplay stage. So far it holds only what the level map needs: createDecoration.
 */
public class GameState extends BaseStage {
	/** Bubbles rising from the point (x, y) of the parent; the level map puts four behind its levels. */
	public static Actor createDecoration(float x, float y) {
		EffectActor decoration = new EffectActor("effects/level_bubble.xml", GameAssets.getLevel());
		decoration.setPosition(x, y);
		decoration.start();
		return decoration;
	}
}
