/*
 * Base class of the modal dialogs, run in a fixed order. The first act with a stage calls
 * buildLayout, takes the keyboard focus and calls enter. enter's slide ends in afterEnter, which
 * sets Active, and onBack runs exit and then finish. finish removes the group, hands the focus
 * back and calls onClose and the callback. state records the phase, and subclasses hook in by
 * overriding these methods.
 */
package game.winscreen;

import app.ui.GameAssets;
import app.ui.UiFactory;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import game.board.TextureActor;
import levels.BoardHost;

/**
 * A dialog over the whole stage: a backdrop that takes the touches behind it, and the content in
 * root, a panel 640 wide centred on the stage. The dialog builds itself on the first act after it
 * reaches a stage (buildLayout), then slides in (enter); exit slides it out and finish removes it
 * and calls the close callback. While it is shown it has the keyboard focus, so the back key goes
 * to onBack.
 */
public class BaseScreen extends Group {
	public enum State {
		None, Init, Active, Out, IncreasePoint
	}

	/** Width of the dialog panel, and the height it takes when setPanelPosition is not called. */
	protected static final float PANEL_WIDTH = 640, PANEL_HEIGHT = 1066;

	protected Group root;
	protected Actor touchArea;
	protected State state = State.None;
	private BoardHost.Callback callback;
	private Actor previousFocus;

	public BaseScreen() {
		addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE) return false;
				// A dialog under this one does not get the key too.
				event.stop();
				onBack();
				return true;
			}
		});
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Building waits for a stage because buildLayout sizes everything from it. The state
		// change makes this happen only once.
		if (state == State.None && getStage() != null) {
			state = State.Init;
			// The focus held before the dialog is kept so that finish can give it back, which
			// returns the back key to a dialog this one was opened over.
			previousFocus = getStage().getKeyboardFocus();
			buildLayout();
			getStage().setKeyboardFocus(this);
			enter();
		}
	}

	/** Builds the backdrop and the empty panel; subclasses call it first, then fill root. */
	protected void buildLayout() {
		Stage stage = getStage();
		setSize(stage.getWidth(), stage.getHeight());
		touchArea = new TextureActor(GameAssets.getDialogScreen().findRegion("blur"));
		touchArea.setSize(stage.getWidth(), stage.getHeight());
		// The backdrop dims what is behind the dialog and takes its touches.
		touchArea.getColor().a = 0.7f;
		addActor(touchArea);
		root = new Group();
		root.setSize(PANEL_WIDTH, PANEL_HEIGHT);
		root.setPosition((stage.getWidth() - PANEL_WIDTH) / 2, (stage.getHeight() - PANEL_HEIGHT) / 2);
		addActor(root);
	}

	/** Slides the panel in from the left, then afterEnter. */
	protected void enter() {
		UiFactory.slideInFromLeft(root, Actions.run(new Runnable() {
			@Override
			public void run() {
				afterEnter();
			}
		}));
	}

	/** The panel is in: the dialog is active and makes its offer. */
	protected void afterEnter() {
		state = State.Active;
		offerVideoReward();
	}

	/** Slides the panel out to the right, then runs onDone. */
	protected void exit(RunnableAction onDone) {
		state = State.Out;
		UiFactory.slideOutRight(root, onDone);
	}

	/** Removes the dialog, gives the keyboard focus back, and calls onClose and the callback. */
	protected void finish() {
		// The stage is read before remove, which takes the group off it.
		Stage stage = getStage();
		remove();
		// Focus goes back only to an actor still on the same stage, so an actor already removed
		// from it does not get the focus again.
		if (stage != null && previousFocus != null && previousFocus.getStage() == stage)
			stage.setKeyboardFocus(previousFocus);
		onClose();
		// onClose runs before the callback, so a subclass's own clean-up comes first.
		if (callback != null) callback.onComplete();
	}

	/** The back key: closes the dialog. */
	protected void onBack() {
		exit(Actions.run(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}));
	}

	/** Called once the dialog is closed. */
	protected void onClose() {
	}

	/** A tap on the backdrop counts as the back key. */
	protected void onTouched() {
		onBack();
	}

	/**
	 * The panel is height units tall, placed on the stage as align says (top, bottom, or centred).
	 */
	protected void setPanelPosition(float height, int align) {
		// Needs both the stage and root, so it works only from buildLayout on, after
		// super.buildLayout.
		root.setHeight(height);
		float stageHeight = getStage().getHeight();
		// Top wins when both top and bottom are set. With neither, the panel is centred: a
		// 600-tall panel on a 1280-tall stage sits at y = 340.
		if ((align & Align.top) != 0) root.setY(stageHeight - height);
		else if ((align & Align.bottom) != 0) root.setY(0);
		else root.setY((stageHeight - height) / 2);
	}

	/** Called when the dialog is closed. */
	public void setCallback(BoardHost.Callback callback) {
		this.callback = callback;
	}

	/** What the dialog offers once it is in; nothing here. */
	protected void offerVideoReward() {
	}

	/** Pays what the dialog still owes (nothing here), slides the panel out, then runs onDone. */
	protected void awardPendingCoins(RunnableAction onDone) {
		// Subclasses that owe a reward override this; here it only slides the panel out.
		exit(onDone);
	}
}
