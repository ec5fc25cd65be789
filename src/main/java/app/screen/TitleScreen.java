package app.screen;

import screens.MainMenuStage;

public class TitleScreen extends GameScreen {
    public TitleScreen() {
        // Because scene is set here, the first show() skips createScene(). After hide() sets it to
        // null, the next show() gets a plain BaseStage.
        scene = new MainMenuStage();
    }
}
