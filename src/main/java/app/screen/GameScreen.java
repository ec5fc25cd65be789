package app.screen;

import v1.i_2;
import v1.q_2;

import w1.e_2;

import y2.a_2;

import screens.BaseStage;
import screens.StageCache;

import com.cyrira.jewelsancient2.JewelsApp;

/**
 * Subclasses supply the stage through createScene(), or by setting scene before show() runs.
 */
public abstract class GameScreen implements q_2 {
    protected BaseStage scene = null;
    private boolean needsSetup = true, introPlayed = false;
    private e_2 loader = ((JewelsApp) i_2.a.n()).getAssetManager();

    @Override
    public void a(float delta) {
        i_2.g.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        // 16384 is GL_COLOR_BUFFER_BIT (0x4000), so only the colour buffer is cleared.
        i_2.g.glClear(16384);

        if (scene == null) return;

        // show() clears needsSetup, and setting it back here makes this block run at most once per
        // show().
        if (!needsSetup && loader.e0()) {
            this.needsSetup = true;
            scene.onAssetsLoaded();
            scene.createContent();
            scene.e0().w().d = 0.3F;
            scene.onContentReady();
            scene.e0().k(a_2.c(1.0F, 0.3F));
            introPlayed = true;
        }
        this.scene.N(delta);
        if (scene != null) this.scene.X();
    }

    @Override
    public void b(int width, int height) {
        if (scene != null) scene.f0().n(width, height, true);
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
        // The stage is built once and reused on later show() calls until c() sets it to null.
        if (scene == null) scene = createScene();
        scene.prepare();
        scene.onShow();
        needsSetup = false;
        i_2.d.d(scene);
        // key code 4 is the back key
        i_2.d.h(4, true);
    }

    @Override
    public void c() {
        StageCache.cache.clear();
        if (scene != null) {
            scene.V();
            scene.cleanUp();
            scene = null;
        }
        i_2.d.d(null);
        // Reverses the h(4, true) call made in show().
        i_2.d.h(4, false);
    }

    protected BaseStage createScene() {
        return new BaseStage();
    }
}
