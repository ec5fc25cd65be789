/*
 * Draws a tile-sized torch from a scaled unlit sprite. When active, it adds a fire effect that
 * starts at once but stays hidden for half a second.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.ui.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class TorchWidget extends Group {

	public TorchWidget(boolean active) {
		setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
		setOrigin(Align.center);
		TextureSprite bg = new TextureSprite(GameAssets.getMainIcon().findRegion("Torch_off"));
		bg.setAlign(Align.bottom);
		bg.setScale(0.7777777777777778f);
		// Centers horizontally using the sprite's unscaled width.
		bg.setPosition((BoardScene.TILE_SIZE - bg.getWidth()) / 2, 0);
		addActor(bg);
		if(active)
			startFire();
	}

	public void startFire() {
		// effectPlaying makes repeat calls add no second effect.
		if (effectPlaying == false) {
			effectPlaying = true;
			EffectActor effectFire = new EffectActor("effects/torch_fire.xml", GameAssets.getDialogScreen());
			effectFire.setPosition(35, 25);
			addActor(effectFire);
			effectFire.setVisible(false);
			effectFire.start();

			// The effect runs hidden for 0.5 s and then becomes visible.
			effectFire.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {

				@Override
				public void run() {
					effectFire.setVisible(true);

				}
			})));
		}
	}

	private boolean effectPlaying = false;
}
