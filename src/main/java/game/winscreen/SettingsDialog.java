/*
 * Builds the settings panel over the level map: a language heading, two language buttons, a sound
 * toggle and an OK that goes back. Each language button carries its code. A press sets that
 * language, saves it under CurrentLanguage, reloads the language assets and recolours both buttons
 * through showLanguage. showLanguage reads the language in force, not the button that was pressed.
 */
package game.winscreen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import app.ui.GameAssets;
import app.ui.UiFactory;
import game.board.ActionButton;
import game.board.TextLabel;
import game.board.ToggleButton;
import levels.SaveData;
import managers.Localization;
import managers.ServiceLocator;

/**
 * The level map's settings: the language and the sound. The choice is English or the device's
 * language, and the start keeps the one saved; the language in force is the green button. A change
 * is saved and the language pictures are re-read.
 */
public class SettingsDialog extends BaseScreen {
	/**
	 * Both are kept so showLanguage can swap their pictures after any press.
	 */
	private ActionButton englishButton;
	private ActionButton deviceButton;

	@Override
	protected void buildLayout() {
		super.buildLayout();
		Actor panel = UiFactory.createDialogPanel(root, Localization.getInstance().getString("settings"));
		TextLabel language = new TextLabel(Localization.getInstance().getString("language"), "dialog_text");
		language.setWidth(panel.getWidth());
		language.setAlignment(Align.center);
		language.setPosition(panel.getX(), panel.getY() + 345);
		root.addActor(language);
		englishButton = addLanguage("en", "language_en", panel.getX() + 44, panel.getY() + 245);
		// The device button shares the English row, 225 to the right. When the device's language
		// is English, both buttons set en.
		deviceButton = addLanguage(ServiceLocator.getInstance().getPlatform().getLanguageCode(), "language_device",
				panel.getX() + 269, englishButton.getY());
		// Called only after both buttons exist, because it retextures both.
		showLanguage();

		ToggleButton sound = new ToggleButton(GameAssets.getDialogScreen().findRegion("btn_sound"),
				GameAssets.getDialogScreen().findRegion("btn_sound_off"));
		sound.setPosition(panel.getX() + (panel.getWidth() - sound.getWidth()) / 2, panel.getY() + 135);
		root.addActor(sound);

		ActionButton ok = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_green_medium"));
		ok.setPosition(panel.getX() + (panel.getWidth() - ok.getWidth()) / 2, panel.getY() + 25);
		ok.setLabel(Localization.getInstance().getString("ok"), "button", 0);
		ok.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				onBack();
			}
		}));
		root.addActor(ok);
	}

	private ActionButton addLanguage(final String code, String textKey, float x, float y) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_gray_medium"));
		button.setPosition(x, y);
		button.setLabel(Localization.getInstance().getString(textKey), "button", 0);
		button.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// setLanguage must come first, because showLanguage reads the code back from
				// Localization and not from this button.
				Localization.getInstance().setLanguage(code);
				SaveData.putString("CurrentLanguage", code);
				SaveData.save();
				GameAssets.reloadLanguage();
				showLanguage();
			}
		}));
		root.addActor(button);
		return button;
	}

	/** Green for the language in force; English wins when the device speaks it too. */
	private void showLanguage() {
		// The test uses the code in force, so every code other than en lights the device button.
		boolean english = Localization.getInstance().getLanguageCode().equals("en");
		englishButton.setTexture(GameAssets.getDialogScreen().findRegion(english ? "btn_green_medium" : "btn_gray_medium"));
		deviceButton.setTexture(GameAssets.getDialogScreen().findRegion(english ? "btn_gray_medium" : "btn_green_medium"));
	}
}
