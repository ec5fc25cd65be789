/*
 * A one-button notice built on BaseScreen. The title and text are kept until the first act on a
 * stage, when buildLayout puts them on the panel. OK runs onBack, so the panel slides out and
 * BaseScreen.finish then calls onClose.
 */
package dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import app.ui.GameAssets;
import app.ui.UiFactory;
import game.board.ActionButton;
import game.board.TextLabel;
import game.winscreen.BaseScreen;
import levels.BoardHost;
import managers.Localization;

/**
 * A notice: a title, a text and an OK button that closes it; onClose (may be null) is called once
 * it is closed.
 */
public class InfoDialog extends BaseScreen {
	private final String title;
	private final String text;
	/** The panel, and its OK button that closes the dialog. */
	protected Actor panel;
	/**
	 * Both are set only in buildLayout, so they stay null until the dialog has first acted on a
	 * stage.
	 */
	protected ActionButton ok;

	public InfoDialog(String title, String text, BoardHost.Callback onClose) {
		this.title = title;
		this.text = text;
		setCallback(onClose);
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		panel = UiFactory.createDialogPanel(root, title);
		TextLabel label = new TextLabel(text, "dialog_text");
		label.setWrap(true);
		label.setAlignment(Align.center);
		label.setBounds(panel.getX() + 30, panel.getY() + 130, panel.getWidth() - 60, 260);
		root.addActor(label);
		ok = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_green_medium"));
		// Centred across the panel. The label above it is inset 30 units on each side and wraps
		// within that width.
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
}
