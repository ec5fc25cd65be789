/*
 * A BaseScreen dialog with a question and two buttons side by side. Quit calls Gdx.app.exit at
 * once, with no slide out. Stay goes through onBack, so it slides out and closes the way the back
 * key does.
 */
package dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import app.ui.GameAssets;
import app.ui.UiFactory;
import game.board.ActionButton;
import game.board.TextLabel;
import game.winscreen.BaseScreen;
import managers.Localization;

/**
 * Asks before leaving the game (the back key on the level map): quit ends the application, stay
 * (or the back key again) closes the dialog.
 */
public class ExitDialog extends BaseScreen {
	@Override
	protected void buildLayout() {
		super.buildLayout();
		Actor panel = UiFactory.createDialogPanel(root, Localization.getInstance().getString("exit"));
		TextLabel question = new TextLabel(Localization.getInstance().getString("title_ask_exit"), "dialog_text");
		question.setWrap(true);
		question.setAlignment(Align.center);
		// The font scale is read from Localization under the same key as the text, so each
		// language sets its own size for the question.
		question.setFontScale(Localization.getInstance().getFloat("title_ask_exit"));
		question.setBounds(panel.getX() + 30, panel.getY() + 130, panel.getWidth() - 60, 260);
		root.addActor(question);

		ActionButton quit = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_gray_medium"));
		quit.setPosition(panel.getX() + 44, panel.getY() + 25);
		quit.setLabel(Localization.getInstance().getString("quit"), "button", 0);
		quit.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				Gdx.app.exit();
			}
		}));
		root.addActor(quit);

		ActionButton stay = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_green_medium"));
		// Stay takes quit's height, and the two left offsets set the buttons side by side on the
		// 640-wide panel.
		stay.setPosition(panel.getX() + 269, quit.getY());
		stay.setLabel(Localization.getInstance().getString("stay"), "button", 0);
		stay.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				onBack();
			}
		}));
		root.addActor(stay);
	}
}
