/*
 * Screen whose stage is a newly created PuzzleStage, run through GameScreen.
 */
package app.screen;

import screens.BaseStage;
import screens.PuzzleStage;

public class PuzzleScreen extends GameScreen {
    @Override
    protected BaseStage createScene() {
        return new PuzzleStage();
    }
}
