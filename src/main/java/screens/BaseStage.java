/*
 * Base stage for every screen. The lifecycle hooks are empty for subclasses to override. cleanUp
 * runs onHide before disposing the stage. keyDown offers the back key (or Escape) first to the
 * actor with keyboard focus, then to onBackPressed, and always consumes it.
 */
package screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * The stage each GameScreen runs: 800 x 1344 world units, stretched along the longer side. The back
 * key (Escape on a desktop) calls onBackPressed, unless the actor with the keyboard focus takes it.
 */
public class BaseStage extends Stage {
	public BaseStage() {
		// ExtendViewport keeps the 800 x 1344 world visible and lengthens the world along the
		// screen's longer side instead of adding bars.
		super(new ExtendViewport(800, 1344));
	}

	public void prepare() {
	}

	public void onShow() {
	}

	public void onAssetsLoaded() {
	}

	public void createContent() {
	}

	public void onContentReady() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void cleanUp() {
		// onHide runs while the stage and its actors still exist; dispose follows.
		onHide();
		dispose();
	}

	protected void onBackPressed() {
	}

	protected void onHide() {
	}

	@Override
	public boolean keyDown(int keyCode) {
		if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
			// A dialog with the keyboard focus takes the key first.
			if (super.keyDown(keyCode)) return true;
			onBackPressed();
			// Consumed even when onBackPressed does nothing, so the key never goes past the stage.
			return true;
		}
		return super.keyDown(keyCode);
	}
}
