/*
 * Screen whose stage is a newly created OneMissionStage, run through GameScreen.
 */
package app.screen;

import screens.BaseStage;
import screens.OneMissionStage;

public class OptionsScreen extends GameScreen {    
    @Override
    protected BaseStage createScene() {
        return new OneMissionStage();
    }
}
