/*
 * Screen whose stage is a newly created LevelSelectStage, run through GameScreen.
 */
package app.screen;

import screens.BaseStage;
import screens.LevelSelectStage;

public class BonusScreen extends GameScreen {    
    @Override
    protected BaseStage createScene() {
        return new LevelSelectStage();
    }
}
