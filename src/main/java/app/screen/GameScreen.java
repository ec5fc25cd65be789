package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import screens.BaseStage;
import screens.StageCache;

import com.cyrira.jewelsancient2.JewelsApp;

/**
 * Subclasses supply the stage through createScene(), or by setting scene before show() runs.
 */
public abstract class GameScreen implements Screen {
    protected BaseStage scene = null;
    private boolean setupDone = true, introPlayed = false;
    private AssetManager loader = ((JewelsApp) Gdx.app.getApplicationListener()).getAssetManager();

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        // Only the colour buffer is cleared.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (scene == null) return;

        // show() clears setupDone, and setting it back here makes this block run at most once per
        // show().
        if (!setupDone && loader.update()) {
            this.setupDone = true;
            scene.onAssetsLoaded();
            scene.createContent();
            scene.getRoot().getColor().a = 0.3F;
            scene.onContentReady();
            scene.getRoot().addAction(Actions.alpha(1.0F, 0.3F));
            introPlayed = true;
        }
        this.scene.act(delta);
        if (scene != null) this.scene.draw();
    }

    @Override
    public void resize(int width, int height) {
        if (scene != null) scene.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
        if (scene != null) scene.onPause();
    }

    @Override
    public void resume() {
        if (scene != null) scene.onResume();
    }

    @Override
    public void show() {
        // The stage is built once and reused on later show() calls until hide() sets it to null.
        if (scene == null) scene = createScene();
        scene.prepare();
        scene.onShow();
        setupDone = false;
        Gdx.input.setInputProcessor(scene);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void hide() {
        StageCache.cache.clear();
        if (scene != null) {
            scene.clear();
            scene.cleanUp();
            scene = null;
        }
        Gdx.input.setInputProcessor(null);
        // Reverses the setCatchKey(Input.Keys.BACK, true) call made in show().
        Gdx.input.setCatchKey(Input.Keys.BACK, false);
    }

    @Override
    public void dispose() {
    }

    protected BaseStage createScene() {
        return new BaseStage();
    }
}
