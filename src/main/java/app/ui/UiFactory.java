/*
 * Builds scene2d widgets and animations for the game's screens from regions in the dialog-screen
 * atlas, and reads text assets from internal files. Builder methods create an ActionButton or
 * Group and add TextureActor, TextureSprite and TextLabel children at fixed offsets; most return
 * the result for the caller to place. Animation helpers attach action sequences to an existing
 * actor and run the caller's RunnableAction last, so follow-up work waits for the animation to
 * end. The fly helpers share one timing rule: duration grows with centre-to-target distance, with
 * a floor of 0.085 seconds. Text reading follows GameConstants.compiledAssets and unpacks .asq
 * files through Unpacker when it is false.
 */
package app.ui;

import codec.Unpacker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;

import game.board.ActionButton;
import game.board.TextLabel;
import game.board.TextureActor;
import game.board.TextureSprite;

import managers.Localization;

import sprites.LionBanner;

public class UiFactory {

	public static LionBanner createSprite(String spriteName, TextureAtlas atlas) {
		return new LionBanner("sprite/" + spriteName + ".xml", atlas);
	}

	/**
	 * The atlas comes through loadPak, so a repeated pak name reuses the atlas already held in the
	 * asset store.
	 */
	public static LionBanner createSpriteFromPak(String spriteName, String pakName) {
		return new LionBanner("sprite/" + spriteName + ".xml", GameAssets.loadPak("sprite/" + pakName + ".pak"));
	}

	/**
	 * Stacks three slices bottom-up, each placed on the previous one: with heights 100, 200 and
	 * 100 they sit at y 0, 100 and 300, and the group is 400 tall and as wide as the bottom slice.
	 */
	public static Group createWinBackground() {
		Group background = new Group();

		Actor bottom = new TextureActor(GameAssets.getDialogScreen().findRegion("win_bg_bottom"));
		background.addActor(bottom);

		Actor center = new TextureActor(GameAssets.getDialogScreen().findRegion("win_bg_center"));
		center.setPosition(0, bottom.getHeight());
		background.addActor(center);

		Actor top = new TextureActor(GameAssets.getDialogScreen().findRegion("win_bg_top"));
		top.setPosition(0, center.getHeight() + center.getY());
		background.addActor(top);

		background.setSize(bottom.getWidth(), bottom.getHeight() + center.getHeight() + top.getHeight());

		return background;
	}

	/**
	 * The panel of the level map's dialogs: the win background at (77, 262) of root with the
	 * title strip 22 above it. Returns the background.
	 */
	public static Group createDialogPanel(Group root, String title) {
		Group panel = createWinBackground();
		panel.setPosition(77, 262);
		root.addActor(panel);
		Actor strip = new TextureActor(GameAssets.getDialogScreen().findRegion("dlg_title"));
		strip.setPosition(139, panel.getY() + panel.getHeight() + 22);
		root.addActor(strip);
		TextLabel label = new TextLabel(title, "fntTitle");
		// The label is inset 15 on each side of the strip (width minus 30), raised 20, and its
		// text is centred in that span.
		label.setWidth(strip.getWidth() - 30);
		label.setPosition(strip.getX() + 15, strip.getY() + 20);
		label.setAlignment(Align.center);
		root.addActor(label);
		return panel;
	}

	public static ActionButton createWoodButtonWithImage(TextureRegion image) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_wood_button"));

		Actor img = new TextureSprite(image);
		// Centres the image in the button: a 100-wide button and a 40-wide image put the image at
		// x 30.
		img.setPosition((button.getWidth() - img.getWidth()) / 2f, (button.getHeight() - img.getHeight()) / 2f);

		button.addActor(img);

		return button;
	}

	public static ActionButton createWoodButtonWithText(String text) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_wood_button"));

		TextLabel txt = new TextLabel(text, "fntTitle");
		// The scale is set before the position is computed, so any effect it has on getPrefWidth
		// is part of the centring.
		txt.setFontScale(Localization.getInstance().getFloat("wood_button"));
		// Horizontally centered by the label's getPrefWidth() width, with a fixed y of 20.
		txt.setPosition((button.getWidth() - txt.getPrefWidth()) / 2f, 20f);

		button.addActor(txt);

		return button;
	}

	/**
	 * Any exception from Unpacker is caught and turned into null, so callers must handle a null
	 * result.
	 */
	public static String tryUnpackText(String text) {
		try {
			return Unpacker.unpackText(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same null-on-failure rule as tryUnpackText, for the data variant of Unpacker.
	 */
	public static String tryUnpackData(String text) {
		try {
			return Unpacker.unpackData(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Alpha is set to 0 first, so the label stays invisible until the queued actions run; the
	 * runnable calls remove() on the label once the sequence reaches it.
	 */
	public static void animateLabelIn(final TextLabel label, float moveDuration, float moveDistanceY) {
		float fadeDuration = 0.15f;

		label.setColor(1, 1, 1, 0);
		// Total run time is max(moveDuration, 0.15) plus 0.15: with moveDuration 1 the label fades
		// in over 0.15, keeps rising until 1, then fades out until 1.15 and is removed.
		label.addAction(Actions.sequence(
				Actions.parallel(
						Actions.alpha(1f, fadeDuration),
						Actions.moveBy(0, moveDistanceY, moveDuration)
				),
				Actions.alpha(0f, fadeDuration),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						label.remove();
					}
				})));
	}

	public static String readAssetText(String fileName) {
		String text;
		// Packed assets ship as encoded .asq files next to the .xml names
		if (!GameConstants.compiledAssets) {
			// Only this branch can return null, because tryUnpackText maps any unpack failure to
			// null; a missing file makes readString throw in either branch.
			String packedName = fileName.replace(".xml", ".asq");
			text = UiFactory.tryUnpackText(Gdx.files.internal(packedName).readString("UTF-8"));
		} else {
			text = Gdx.files.internal(fileName).readString("UTF-8");
		}
		return text;
	}

	/**
	 * Reads the named file as UTF-8 with no .asq substitution, whatever compiledAssets says.
	 */
	public static String readAssetTextRaw(String fileName) {
		return Gdx.files.internal(fileName).readString("UTF-8");
	}

	public static void pulseActor(Actor actor, float duration) {
		// One cycle takes 2 × duration + 0.04 and repeats until the action is removed; with
		// duration 0.5 the actor dims to 0.3 alpha and back every 1.04 seconds.
		actor.addAction(Actions.forever(
				Actions.sequence(
						Actions.alpha(0.3f, duration),
						Actions.delay(0.02f),
						Actions.alpha(1.0f, duration),
						Actions.delay(0.02f))));
	}

	public static void fadeSlideIn(Actor actor, float targetX, float startY, RunnableAction finalAction) {
		float endScaleY = 0.5f;
		float endScaleX = 0.5f;
		float fadeDuration = 0.1f;

		actor.setColor(1, 1, 1, 0);
		// The fade-in runs beside the move sequence. The move to targetX, one actor height above
		// startY, takes 1 second, while scaleTo with no duration snaps the scale to 0.5 at once.
		// The fade-out therefore starts at 1 and finalAction runs at 1.1.
		actor.addAction(Actions.parallel(
				Actions.alpha(1f, fadeDuration),
				Actions.sequence(
						Actions.parallel(
								Actions.moveTo(targetX, startY + actor.getHeight(), 1),
								Actions.scaleTo(endScaleX, endScaleY)),
						Actions.alpha(0f, fadeDuration),
						finalAction)));
	}

	public static void scaleIn(Actor actor, RunnableAction finalAction) {
		float fadeDuration = 0.1f;

		actor.setColor(1, 1, 1, 0);
		// The actor rises 50 units over 0.9 while fading in over the first 0.1, then fades out for
		// 0.1, so finalAction runs after 1.0.
		actor.addAction(Actions.parallel(
				Actions.alpha(1f, fadeDuration),
				Actions.sequence(
						Actions.moveBy(0.0f, 50f, 0.9f, Interpolation.linear),
						Actions.alpha(0f, fadeDuration),
						finalAction)));
	}

	/**
	 * Duration is distance × 0.003, clamped to at least 0.085: 500 units takes 1.5, anything under
	 * about 28.3 uses the minimum. If actor.getWidth() is 0, the float division gives Infinity or NaN for
	 * endScale.
	 */
	public static void flyToPoint(Actor actor, float targetX, float targetY, float size, float startSize, RunnableAction finalAction) {
		float minDuration = 0.085f;
		float flyDuration;

		// Distance is measured from the actor's centre using its unscaled size, and destX/destY
		// subtract half that size so the centre, not the corner, lands on the point.
		float actorCenterX = actor.getX() + actor.getWidth() / 2;
		float actorCenterY = actor.getY() + actor.getHeight() / 2;

		double distance = Math.sqrt((actorCenterX - targetX) * (actorCenterX - targetX)
				+ (actorCenterY - targetY) * (actorCenterY - targetY));

		// Flight time grows with distance but never drops below the minimum
		flyDuration = (float) distance * 0.3f / 100f;
		if (flyDuration < minDuration) {
			flyDuration = minDuration;
		}

		float destX = targetX - actor.getWidth() / 2;
		float destY = targetY - actor.getHeight() / 2;

		// size is a target width: an actor 80 wide flying with size 40 ends at scale 0.5.
		float endScale = size / actor.getWidth();

		actor.addAction(Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(endScale, endScale, flyDuration),
						Actions.moveTo(destX, destY, flyDuration)),
				finalAction));
	}

	public static void flyToActor(Actor actor, Actor target, RunnableAction finalAction) {
		float minDuration = 0.085f;
		float flyDuration;

		// The target's centre is converted to stage coordinates while the actor's own x and y are
		// used as given, so the result lines up when the actor's parent shares the stage's
		// coordinate space.
		Vector2 targetPos = target.localToStageCoordinates(new Vector2(target.getWidth() / 2f, target.getHeight() / 2f));

		float actorCenterX = actor.getX() + actor.getWidth() / 2;
		float actorCenterY = actor.getY() + actor.getHeight() / 2;

		double distance = Math.sqrt(
				(actorCenterX - targetPos.x) * (actorCenterX - targetPos.x) +
				(actorCenterY - targetPos.y) * (actorCenterY - targetPos.y));

		// Flight time grows with distance but never drops below the minimum
		flyDuration = (float) distance * 0.3f / 100f;
		if (flyDuration < minDuration) {
			flyDuration = minDuration;
		}

		float destX = targetPos.x - actor.getWidth() / 2;
		float destY = targetPos.y - actor.getHeight() / 2;

		// Matches the target's scaled getWidth(): target getWidth() 100 with getScaleX() 0.5 and actor getWidth() 200 gives 0.25.
		float endScale = (target.getScaleX() * target.getWidth()) / actor.getWidth();

		actor.addAction(Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(endScale, endScale, flyDuration),
						Actions.moveTo(destX, destY, flyDuration)),
				finalAction));
	}

	/**
	 * Same timing and end scale as flyToPoint, but this moveTo has no duration, so the actor jumps
	 * to the destination at once and only the scaling takes flyDuration before finalAction runs.
	 */
	public static void flyToPointScaled(Actor actor, float targetX, float targetY, float size, float startSize, RunnableAction finalAction) {
		float minDuration = 0.085f;
		float flyDuration;

		float actorCenterX = actor.getX() + actor.getWidth() / 2;
		float actorCenterY = actor.getY() + actor.getHeight() / 2;

		double distance = Math.sqrt((actorCenterX - targetX) * (actorCenterX - targetX)
				+ (actorCenterY - targetY) * (actorCenterY - targetY));

		flyDuration = (float) distance * 0.3f / 100f;
		if (flyDuration < minDuration) {
			flyDuration = minDuration;
		}

		float destX = targetX - actor.getWidth() / 2;
		float destY = targetY - actor.getHeight() / 2;

		float endScale = size / actor.getWidth();

		actor.addAction(Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(endScale, endScale, flyDuration),
						Actions.moveTo(destX, destY)),
				finalAction));
	}

	/**
	 * Same as flyToActor except that the move is instant, as in flyToPointScaled; only the scaling
	 * runs over flyDuration.
	 */
	public static void flyToActorScaled(Actor actor, Actor target, RunnableAction finalAction) {
		float minDuration = 0.085f;
		float flyDuration;

		Vector2 targetPos = target.localToStageCoordinates(new Vector2(target.getWidth() / 2f, target.getHeight() / 2f));

		float actorCenterX = actor.getX() + actor.getWidth() / 2;
		float actorCenterY = actor.getY() + actor.getHeight() / 2;

		double distance = Math.sqrt(
				(actorCenterX - targetPos.x) * (actorCenterX - targetPos.x) +
				(actorCenterY - targetPos.y) * (actorCenterY - targetPos.y));

		flyDuration = (float) distance * 0.3f / 100f;
		if (flyDuration < minDuration) {
			flyDuration = minDuration;
		}

		float destX = targetPos.x - actor.getWidth() / 2;
		float destY = targetPos.y - actor.getHeight() / 2;

		float endScale = (target.getScaleX() * target.getWidth()) / actor.getWidth();

		actor.addAction(Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(endScale, endScale, flyDuration),
						Actions.moveTo(destX, destY)),
				finalAction));
	}

	public static void fadeInVisible(Actor actor, RunnableAction finalAction) {
		float fadeDuration = 0.4f;

		// setColor and the leading instant alpha(0) both zero the alpha, so the fade starts from
		// fully transparent; finalAction runs after 0.4.
		actor.setColor(1, 1, 1, 0);
		actor.setVisible(true);

		actor.addAction(Actions.sequence(
				Actions.alpha(0.0f),
				Actions.alpha(1f, fadeDuration),
				finalAction));
	}

	public static void fadeOut(Actor actor, RunnableAction finalAction) {
		float duration = 0.3f;

		// The fade starts from the current alpha, not from 1, so an already dim actor still takes
		// the full 0.3 seconds to reach 0.
		actor.addAction(Actions.sequence(
				Actions.alpha(0.0f, duration),
				finalAction));
	}

	public static void slideInFromLeft(Actor actor, RunnableAction finalAction) {
		// With the stage's getWidth() at 800, the actor starts at x -800 and ends at 80.
		float startX = -actor.getStage().getWidth();
		// targetX centres a 640-wide span on the stage; getStage() is dereferenced, so the actor
		// must already be on a stage before this call.
		float targetX = (actor.getStage().getWidth() - 640) / 2;
		float duration = 0.4f;

		actor.setPosition(startX, actor.getY());
		actor.setVisible(true);

		actor.addAction(Actions.sequence(
				Actions.moveTo(targetX, actor.getY(), duration),
				finalAction));
	}

	public static void slideInFromBottom(Actor actor, RunnableAction finalAction) {
		// The resting y is read before setPosition moves the actor to 1344; reordering would make it slide
		// back to 1344.
		float targetY = actor.getY();

		float startY = 1344;
		float moveDuration = 0.4f;
		float fadeDuration = 0.10f;

		actor.setPosition(actor.getX(), startY);
		actor.setVisible(true);

		// Alpha is zeroed instantly, then the actor fades in over 0.1 while dropping from 1344 to
		// its old y over 0.4 with bounceIn easing, so finalAction runs after 0.4.
		actor.addAction(Actions.sequence(
				Actions.alpha(0.0f),
				Actions.parallel(
						Actions.alpha(1f, fadeDuration),
						Actions.moveTo(actor.getX(), targetY, moveDuration, Interpolation.bounceIn)),
				finalAction));
	}

	public static void slideOutToBottom(Actor actor, RunnableAction finalAction) {
		float targetY = -1344;
		float moveDuration = 0.40f;
		float fadeDuration = 0.40f;

		// The fade and the fall both take 0.4 and finish together at y -1344; the actor is not
		// removed from its parent, only made transparent.
		actor.addAction(Actions.sequence(
				Actions.parallel(
						Actions.alpha(0f, fadeDuration),
						Actions.moveTo(actor.getX(), targetY, moveDuration)),
				finalAction));
	}

	public static void slideOutRight(Actor actor, RunnableAction finalAction) {
		float targetX = 800;
		float duration = 0.3f;

		// moveBy is relative: an actor at x 80 ends at 880, whatever the stage width.
		actor.addAction(Actions.sequence(
				Actions.moveBy(targetX, 0, duration),
				finalAction));
	}

	public static float distanceScaled(float fromX, float fromY, float toX, float toY) {
		// Euclidean distance converted by unitScale: points 320 apart give 320 × 0.00328125 =
		// 1.05.
		return (float) Math.sqrt((fromX - toX) * (fromX - toX) + (fromY - toY) * (fromY - toY)) * GameConstants.unitScale;
	}

	public static boolean assetExists(String name) {
		return Gdx.files.internal(name).exists();
	}

	public static boolean assetExistsXml(String name) {
		// Uses the same .xml to .asq swap as readAssetText, so the check matches the file that
		// would actually be read.
		String fileName = !GameConstants.compiledAssets ? name.replace(".xml", ".asq") : name;
		return Gdx.files.internal(fileName).exists();
	}

	public static Group createMissionBox() {
		Group missionBox = new Group();

		TextureRegion leftTile = GameAssets.getDialogScreen().findRegion("box_mission");
		Actor leftBox = new TextureActor(leftTile);
		missionBox.addActor(leftBox);

		// Mirrored copy forms the right half of the box
		TextureRegion rightTile = new TextureRegion(leftTile);
		rightTile.flip(true, false);

		Actor rightBox = new TextureActor(rightTile);
		// The mirrored half starts at x equal to the left tile's region width; the group's width
		// is twice the left actor's width and its height is the left actor's height.
		rightBox.setPosition(leftTile.getRegionWidth(), 0);
		missionBox.addActor(rightBox);

		missionBox.setSize(leftBox.getWidth() * 2, leftBox.getHeight());

		return missionBox;
	}

	public static ActionButton createFreeCoinButton(int coinCount) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_video_free"));
		button.setOrigin(Align.center);

		// The coin is drawn 37 by 35 at (18, 20), with the count label starting at x 65.
		Actor coinImage = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin"), 37, 35);
		coinImage.setPosition(18, 20);
		button.addActor(coinImage);

		Actor coinCountText = new TextLabel("" + coinCount, "button");
		coinCountText.setPosition(65, 20);
		button.addActor(coinCountText);

		return button;
	}

	public static ActionButton createVideoButton(String iconName) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_video_free"));
		button.setOrigin(Align.center);

		Actor video = new TextureSprite(GameAssets.getDialogScreen().findRegion("video"));
		video.setPosition(17, 16);
		button.addActor(video);

		// The count label always reads x1, whatever icon is shown.
		Actor countLabel = new TextLabel("x1", "button");
		countLabel.setPosition(54, 13);
		button.addActor(countLabel);

		Actor icon = new TextureSprite(GameAssets.getDialogScreen().findRegion(iconName));
		icon.setPosition(84, 8);
		// Scaling about the bottom-left keeps the icon's corner fixed at (84, 8) while it shrinks
		// to 0.7.
		icon.setOrigin(Align.bottomLeft);
		icon.setScale(0.7f);
		button.addActor(icon);

		return button;
	}

	public static ActionButton createCoinButton(int coinCount) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_green_medium"));
		button.setOrigin(Align.center);

		Actor video = new TextureSprite(GameAssets.getDialogScreen().findRegion("video"));
		video.setPosition(17, 16);
		button.addActor(video);

		Actor coinValue = new TextLabel("x" + coinCount, "button");
		coinValue.setPosition(55, 20);
		button.addActor(coinValue);

		Actor coin = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin"), 37, 35);
		// The coin follows the label's width plus an 8 gap: a label at x 55 that is 40 wide puts
		// the coin at x 103.
		coin.setPosition(coinValue.getX() + coinValue.getWidth() + 8, 20);
		button.addActor(coin);

		return button;
	}

	public static ActionButton createFreeVideoButton() {
		return createVideoButtonWithLabel(Localization.getInstance().getString("free"));
	}

	public static ActionButton createVideoButtonWithLabel(String labelText) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_video_free"));
		button.setOrigin(Align.center);

		Actor video = new TextureSprite(GameAssets.getDialogScreen().findRegion("video"));
		video.setPosition(17, 16);
		button.addActor(video);

		// The label spans from the video icon's right edge to 3 short of the button's right edge,
		// with text centred inside: an icon at 17 that is 40 wide, on a 200-wide button, gives x
		// 57 and width 140.
		float textStart = video.getX() + video.getWidth();

		TextLabel label = new TextLabel(labelText, "button");
		label.setPosition(textStart, 20);
		label.setWidth(button.getWidth() - textStart - 3);
		label.setAlignment(Align.center);
		label.setFontScale(Localization.getInstance().getFloat("free_button"));
		button.addActor(label);

		return button;
	}

	public static Action createRepeatingAction(float duration, int repeatCount) {
		// The three shifts add to 0 (-20 + 40 - 20), so the actor ends where it started. Their
		// times, 1/4, 1/2 and 1/4 of duration, sum to duration; with 1 they are 0.25,
		// 0.5 and 0.25.
		float halfDuration = duration / 2;

		// The two blink halves sum to duration, matching the wobble, so each repetition ends with
		// both finished and the whole action lasts repeatCount × duration.
		SequenceAction blink = Actions.sequence(Actions.alpha(0.6f, halfDuration), Actions.alpha(1f, halfDuration));

		Action wobble = Actions.sequence(
				Actions.rotateBy(-20, duration / 4, Interpolation.linear),
				Actions.rotateBy(40, duration / 2, Interpolation.linear),
				Actions.rotateBy(-20, duration / 4, Interpolation.linear));

		return Actions.repeat(repeatCount, Actions.parallel(blink, wobble));
	}

	public static ActionButton createLongWoodButton(TextureRegion image, String text, float textSize) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_wood_long"));

		Group content = new Group();

		Actor img = new TextureSprite(image);
		img.setPosition(0, (button.getHeight() - img.getHeight()) / 2);
		content.addActor(img);

		TextLabel label = new TextLabel(text, "fntTitle");
		label.setPosition(img.getWidth() + 5, 20);
		label.setFontScale(textSize);
		content.addActor(label);

		// The content group is as wide as the image, the 5 gap and the label together, then
		// centred in the button: a 30-wide image and a label pref width of 100 give 135, placed at
		// (200 − 135) / 2 = 32.5 on a 200-wide button.
		content.setSize(label.getX() + label.getPrefWidth(), button.getHeight());
		content.setPosition((button.getWidth() - content.getWidth()) / 2, 0);

		button.addActor(content);
		return button;
	}

	/**
	 * Two-slice version of createWinBackground with no centre slice, so the top slice sits
	 * directly on the bottom one.
	 */
	public static Group createWinBackgroundTop() {
		Group background = new Group();

		Actor bottom = new TextureActor(GameAssets.getDialogScreen().findRegion("win_bg_bottom"));
		background.addActor(bottom);

		Actor top = new TextureActor(GameAssets.getDialogScreen().findRegion("win_bg_top"));
		top.setPosition(0, bottom.getHeight());
		background.addActor(top);

		background.setSize(bottom.getWidth(), bottom.getHeight() + top.getHeight());

		return background;
	}

	public static ActionButton createSkipButton() {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_video_free"));
		button.setOrigin(Align.center);

		float textStart = 0;

		TextLabel label = new TextLabel(Localization.getInstance().getString("skip"), "button");
		// With textStart 0 the label sits 5 in from the left and is 10 narrower than the button,
		// leaving 5 on each side.
		label.setPosition(textStart + 5, 20);
		label.setWidth(button.getWidth() - textStart - 10);
		label.setAlignment(Align.center);
		label.setFontScale(Localization.getInstance().getFloat("free_button"));
		button.addActor(label);

		return button;
	}
}
