/*
 * A two-button dialog for the game mode. buildLayout reads SaveData.isChallengeMode once to colour
 * the buttons. A tap stores ChallengeMode, saves and closes through onBack; tapping the mode
 * already in force still saves and closes.
 */
package dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.ui.GameAssets;
import app.ui.UiFactory;
import game.board.ActionButton;
import game.winscreen.BaseScreen;
import levels.SaveData;
import managers.Localization;

/**
 * Chooses between normal and challenge mode (SaveData.isChallengeMode). The mode in force is the
 * green button; a tap on either saves that mode and closes the dialog.
 */
public class ModeDialog extends BaseScreen {
	@Override
	protected void buildLayout() {
		super.buildLayout();
		Actor panel = UiFactory.createDialogPanel(root, Localization.getInstance().getString("mode_title"));
		addChoice(false, "normal_mode", panel.getX() + 44, panel.getY() + 185);
		addChoice(true, "challenge_mode", panel.getX() + 269, panel.getY() + 185);
	}

	private void addChoice(final boolean challenge, String textKey, float x, float y) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion(
				challenge == SaveData.isChallengeMode() ? "btn_green_medium" : "btn_gray_medium"));
		button.setPosition(x, y);
		button.setLabel(Localization.getInstance().getString(textKey), "button", 0);
		button.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				SaveData.putBoolean("ChallengeMode", challenge);
				SaveData.save();
				onBack();
			}
		}));
		root.addActor(button);
	}
}
