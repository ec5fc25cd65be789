package app.ui;

import codec.Unpacker;

import e2.m_2;
import e2.n_2;

import game.board.ActionButton;
import game.board.TextLabel;
import game.board.TextureActor;
import game.board.TextureSprite;

import locale.Localization;

import motion.MoveFactory;

import s2.f_2;

import sprite.LionBanner;

import v1.i_2;

import x2.b_2;
import x2.e_2;

import y2.a_2;
import y2.l_2;

public class UiFactory {

	public static LionBanner createSprite(String spriteName, m_2 atlas) {
		return new LionBanner("sprite/" + spriteName + ".xml", atlas);
	}

	public static LionBanner createSpriteFromPak(String spriteName, String pakName) {
		return new LionBanner("sprite/" + spriteName + ".xml", GameAssets.loadPak("sprite/" + pakName + ".pak"));
	}

	/**
	 * Pieces stack bottom to top, and each offset comes from the piece below, so creation order
	 * matters.
	 */
	public static e_2 createWinBackground() {
		e_2 background = new e_2();

		b_2 bottom = new TextureActor(GameAssets.getDialogScreen().j("win_bg_bottom"));
		background.G0(bottom);

		b_2 center = new TextureActor(GameAssets.getDialogScreen().j("win_bg_center"));
		center.n0(0, bottom.y());
		background.G0(center);

		b_2 top = new TextureActor(GameAssets.getDialogScreen().j("win_bg_top"));
		top.n0(0, center.y() + center.M());
		background.G0(top);

		background.s0(bottom.J(), bottom.y() + center.y() + top.y());

		return background;
	}

	public static ActionButton createWoodButtonWithImage(n_2 image) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().j("btn_wood_button"));

		b_2 img = new TextureSprite(image);
		// Centers the image on both axes: a 200-wide button and a 100-wide image give x 50.
		img.n0((button.J() - img.J()) / 2f, (button.y() - img.y()) / 2f);

		button.G0(img);

		return button;
	}

	public static ActionButton createWoodButtonWithText(String fontName) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().j("btn_wood_button"));

		TextLabel txt = new TextLabel(fontName, "fntTitle");
		txt.N0(Localization.getInstance().getScale("wood_button"));
		// Horizontally centered by the label's c() width, with a fixed y of 20.
		txt.n0((button.J() - txt.c()) / 2f, 20f);

		button.G0(txt);

		return button;
	}

	/**
	 * Any exception becomes null, so callers must handle a null result.
	 */
	public static String tryUnpackText(String text) {
		try {
			return Unpacker.unpackText(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static String tryUnpackData(String text) {
		try {
			return Unpacker.unpackData(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Alpha is set to 0 first, so the label stays invisible until the queued actions run; the
	 * runnable calls b0 on the label once the sequence reaches it.
	 */
	public static void animateLabelIn(final TextLabel label, float targetY, float startY) {
		float fadeDuration = 0.15f;

		label.h0(1, 1, 1, 0);
		label.k(a_2.D(
				a_2.n(
						a_2.c(1f, fadeDuration),
						a_2.h(0, startY, targetY)
				),
				a_2.c(0f, fadeDuration),
				a_2.u(new Runnable() {
					@Override
					public void run() {
						label.b0();
					}
				})));
	}

	public static String readAssetText(String fileName) {
		String text;
		// Packed assets ship as encoded .asq files next to the .xml names
		if (!GameConstants.compiledAssets) {
			// String.replace swaps every ".xml" in the path, not only the extension. The unpack
			// step may return null here, while the other branch has no catch.
			String packedName = fileName.replace(".xml", ".asq");
			text = UiFactory.tryUnpackText(i_2.e.a(packedName).p("UTF-8"));
		} else {
			text = i_2.e.a(fileName).p("UTF-8");
		}
		return text;
	}

	public static String readAssetTextRaw(String fileName) {
		return i_2.e.a(fileName).p("UTF-8");
	}

	public static void pulseActor(b_2 actor, float duration) {
		actor.k(a_2.g(
				a_2.E(
						a_2.c(0.3f, duration),
						a_2.e(0.02f),
						a_2.c(1.0f, duration),
						a_2.e(0.02f))));
	}

	public static void fadeSlideIn(b_2 actor, float targetX, float startY, l_2 finalAction) {
		float fadeDuration = 0.5f;
		float moveDuration = 0.5f;
		float holdDuration = 0.1f;

		actor.h0(1, 1, 1, 0);
		actor.k(a_2.n(
				a_2.c(1f, holdDuration),
				a_2.D(
						a_2.n(
								a_2.k(targetX, startY + actor.y(), 1),
								a_2.x(moveDuration, fadeDuration)),
						a_2.c(0f, holdDuration),
						finalAction)));
	}

	public static void scaleIn(b_2 actor, l_2 finalAction) {
		float holdDuration = 0.1f;

		actor.h0(1, 1, 1, 0);
		actor.k(a_2.n(
				a_2.c(1f, holdDuration),
				a_2.D(
						a_2.i(0.0f, 50f, 0.9f, f_2.a),
						a_2.c(0f, holdDuration),
						finalAction)));
	}

	/**
	 * Duration is distance × 0.003, clamped to at least 0.085: 500 units takes 1.5, anything under
	 * about 28.3 uses the minimum. If actor.J() is 0, the float division gives Infinity or NaN for
	 * endScale.
	 */
	public static void flyToPoint(b_2 actor, float targetX, float targetY, float size, float startSize, l_2 finalAction) {
		float minDuration = 0.085f;
		float flyDuration;

		float actorCenterX = actor.K() + actor.J() / 2;
		float actorCenterY = actor.M() + actor.y() / 2;

		double distance = Math.sqrt((actorCenterX - targetX) * (actorCenterX - targetX)
				+ (actorCenterY - targetY) * (actorCenterY - targetY));

		// Flight time grows with distance but never drops below the minimum
		flyDuration = (float) distance * 0.3f / 100f;
		if (flyDuration < minDuration) {
			flyDuration = minDuration;
		}

		// Subtracting half the actor's size lands its center, not its corner, on the target.
		float destX = targetX - actor.J() / 2;
		float destY = targetY - actor.y() / 2;

		float endScale = size / actor.J();

		actor.k(a_2.C(
				a_2.n(
						a_2.y(endScale, endScale, flyDuration),
						a_2.k(destX, destY, flyDuration)),
				finalAction));
	}

	public static void flyToActor(b_2 actor, b_2 target, l_2 finalAction) {
		float minDuration = 0.085f;
		float flyDuration;

		s2.m_2 targetPos = target.W(new s2.m_2(target.J() / 2f, target.y() / 2f));

		float actorCenterX = actor.K() + actor.J() / 2;
		float actorCenterY = actor.M() + actor.y() / 2;

		double distance = Math.sqrt(
				(actorCenterX - targetPos.a) * (actorCenterX - targetPos.a) +
				(actorCenterY - targetPos.b) * (actorCenterY - targetPos.b));

		// Flight time grows with distance but never drops below the minimum
		flyDuration = (float) distance * 0.3f / 100f;
		if (flyDuration < minDuration) {
			flyDuration = minDuration;
		}

		float destX = targetPos.a - actor.J() / 2;
		float destY = targetPos.b - actor.y() / 2;

		// Matches the target's scaled J(): target J 100 with E 0.5 and actor J 200 gives 0.25.
		float endScale = (target.E() * target.J()) / actor.J();

		actor.k(a_2.C(
				a_2.n(
						a_2.y(endScale, endScale, flyDuration),
						a_2.k(destX, destY, flyDuration)),
				finalAction));
	}

	public static void flyToPointScaled(b_2 actor, float targetX, float targetY, float size, float startSize, l_2 finalAction) {
		float minDuration = 0.085f;
		float flyDuration;

		float actorCenterX = actor.K() + actor.J() / 2;
		float actorCenterY = actor.M() + actor.y() / 2;

		double distance = Math.sqrt((actorCenterX - targetX) * (actorCenterX - targetX)
				+ (actorCenterY - targetY) * (actorCenterY - targetY));

		flyDuration = (float) distance * 0.3f / 100f;
		if (flyDuration < minDuration) {
			flyDuration = minDuration;
		}

		float destX = targetX - actor.J() / 2;
		float destY = targetY - actor.y() / 2;

		float s = size / actor.J();

		// Only the scale step uses flyDuration; the move step takes no duration from here.
		actor.k(a_2.C(
				a_2.n(
						a_2.y(s, s, flyDuration),
						MoveFactory.moveTo(destX, destY)),
				finalAction));
	}

	public static void flyToActorScaled(b_2 actor, b_2 target, l_2 finalAction) {
		float minDuration = 0.085f;
		float flyDuration;

		s2.m_2 targetPos = target.W(new s2.m_2(target.J() / 2f, target.y() / 2f));

		float actorCenterX = actor.K() + actor.J() / 2;
		float actorCenterY = actor.M() + actor.y() / 2;

		double distance = Math.sqrt(
				(actorCenterX - targetPos.a) * (actorCenterX - targetPos.a) +
				(actorCenterY - targetPos.b) * (actorCenterY - targetPos.b));

		flyDuration = (float) distance * 0.3f / 100f;
		if (flyDuration < minDuration) {
			flyDuration = minDuration;
		}

		float destX = targetPos.a - actor.J() / 2;
		float destY = targetPos.b - actor.y() / 2;

		float s = (target.E() * target.J()) / actor.J();

		actor.k(a_2.C(
				a_2.n(
						a_2.y(s, s, flyDuration),
						MoveFactory.moveTo(destX, destY)),
				finalAction));
	}

	public static void fadeInVisible(b_2 actor, l_2 finalAction) {
		float fadeDuration = 0.4f;

		actor.h0(1, 1, 1, 0);
		actor.w0(true);

		actor.k(a_2.D(
				a_2.b(0.0f),
				a_2.c(1f, fadeDuration),
				finalAction));
	}

	public static void fadeOut(b_2 actor, l_2 finalAction) {
		float duration = 0.3f;

		actor.k(a_2.C(
				a_2.c(0.0f, duration),
				finalAction));
	}

	public static void slideInFromLeft(b_2 actor, l_2 finalAction) {
		// With g0() at 800, the actor starts at x -800 and ends at 80.
		float startX = -actor.G().g0();
		float targetX = (actor.G().g0() - 640) / 2;
		float duration = 0.4f;

		actor.n0(startX, actor.M());
		actor.w0(true);

		actor.k(a_2.C(
				a_2.k(targetX, actor.M(), duration),
				finalAction));
	}

	public static void slideInFromBottom(b_2 actor, l_2 finalAction) {
		// The resting y is read before n0 moves the actor to 1344; reordering would make it slide
		// back to 1344.
		float targetY = actor.M();

		float startY = 1344;
		float moveDuration = 0.4f;
		float holdDuration = 0.10f;

		actor.n0(actor.K(), startY);
		actor.w0(true);

		actor.k(a_2.D(
				a_2.b(0.0f),
				a_2.n(
						a_2.c(1f, holdDuration),
						a_2.l(actor.K(), targetY, moveDuration, f_2.Q)),
				finalAction));
	}

	public static void slideOutToBottom(b_2 actor, l_2 finalAction) {
		float targetY = -1344;
		float moveDuration = 0.40f;
		float holdDuration = 0.40f;

		actor.k(a_2.C(
				a_2.n(
						a_2.c(0f, holdDuration),
						a_2.k(actor.K(), targetY, moveDuration)),
				finalAction));
	}

	public static void slideOutRight(b_2 actor, l_2 finalAction) {
		float targetX = 800;
		float duration = 0.3f;

		actor.k(a_2.C(
				a_2.h(targetX, 0, duration),
				finalAction));
	}

	/**
	 * From (0,0) to (300,400) is 500 pixels, giving 1.640625.
	 */
	public static float distanceScaled(float fromX, float fromY, float toX, float toY) {
		return (float) Math.sqrt((fromX - toX) * (fromX - toX) + (fromY - toY) * (fromY - toY)) * GameConstants.unitScale;
	}

	public static boolean assetExists(String name) {
		return i_2.e.a(name).c();
	}

	public static boolean assetExistsXml(String name) {
		// Applies the same .xml to .asq renaming as readAssetText, so both agree on which file is
		// checked.
		String fileName = !GameConstants.compiledAssets ? name.replace(".xml", ".asq") : name;
		return i_2.e.a(fileName).c();
	}

	public static e_2 createMissionBox() {
		e_2 missionBox = new e_2();

		n_2 backTile = GameAssets.getDialogScreen().j("box_mission");
		b_2 leftBox = new TextureActor(backTile);
		missionBox.G0(leftBox);

		// Mirrored copy forms the right half of the box
		n_2 frontTile = new n_2(backTile);
		frontTile.a(true, false);

		b_2 rightBox = new TextureActor(frontTile);
		rightBox.n0(backTile.c(), 0);
		missionBox.G0(rightBox);

		missionBox.s0(leftBox.J() * 2, leftBox.y());

		return missionBox;
	}

	public static ActionButton createFreeCoinButton(int coinCount) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().j("btn_video_free"));
		button.l0(1);

		b_2 coinImage = new TextureSprite(GameAssets.getDialogScreen().j("coin"), 37, 35);
		coinImage.n0(18, 20);
		button.G0(coinImage);

		b_2 coinCountText = new TextLabel("" + coinCount, "button");
		coinCountText.n0(65, 20);
		button.G0(coinCountText);

		return button;
	}

	public static ActionButton createVideoButton(String bgTexture) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().j("btn_video_free"));
		button.l0(1);

		b_2 video = new TextureSprite(GameAssets.getDialogScreen().j("video"));
		video.n0(17, 16);
		button.G0(video);

		b_2 x1 = new TextLabel("x1", "button");
		x1.n0(54, 13);
		button.G0(x1);

		b_2 bg = new TextureSprite(GameAssets.getDialogScreen().j(bgTexture));
		bg.n0(84, 8);
		bg.l0(12);
		bg.q0(0.7f);
		button.G0(bg);

		return button;
	}

	public static ActionButton createCoinButton(int coinCount) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().j("btn_green_medium"));
		button.l0(1);

		b_2 video = new TextureSprite(GameAssets.getDialogScreen().j("video"));
		video.n0(17, 16);
		button.G0(video);

		b_2 coinValue = new TextLabel("x" + coinCount, "button");
		coinValue.n0(55, 20);
		button.G0(coinValue);

		b_2 coin = new TextureSprite(GameAssets.getDialogScreen().j("coin"), 37, 35);
		// The coin sits 8 past the label's right edge, so the label must be positioned and sized
		// first; longer counts push it right.
		coin.n0(coinValue.K() + coinValue.J() + 8, 20);
		button.G0(coin);

		return button;
	}

	public static ActionButton createFreeVideoButton() {
		return createVideoButtonWithLabel(Localization.getInstance().getText("free"));
	}

	public static ActionButton createVideoButtonWithLabel(String labelText) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().j("btn_video_free"));
		button.l0(1);

		b_2 video = new TextureSprite(GameAssets.getDialogScreen().j("video"));
		video.n0(17, 16);
		button.G0(video);

		// The label starts at the icon's right edge and gets the rest of the button width, minus
		// 3.
		float textStart = video.K() + video.J();

		TextLabel free = new TextLabel(labelText, "button");
		free.n0(textStart, 20);
		free.x0(button.J() - textStart - 3);
		free.L0(1);
		free.N0(Localization.getInstance().getScale("free_button"));
		button.G0(free);

		return button;
	}

	public static x2.a_2 createRepeatingAction(float pauseDuration, int repeatCount) {
		// The three shifts add to 0 (-20 + 40 - 20), so the actor ends where it started. Their
		// times, 1/4, 1/2 and 1/4 of pauseDuration, sum to pauseDuration; with 1 they are 0.25,
		// 0.5 and 0.25.
		float d = pauseDuration / 2;

		y2.o_2 pause = a_2.C(a_2.c(0.6f, d), a_2.c(1f, d));

		x2.a_2 moveBack = a_2.D(
				a_2.r(-20, pauseDuration / 4, f_2.a),
				a_2.r(40, pauseDuration / 2, f_2.a),
				a_2.r(-20, pauseDuration / 4, f_2.a));

		return a_2.p(repeatCount, a_2.n(pause, moveBack));
	}

	public static ActionButton createLongWoodButton(n_2 image, String text, float textSize) {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().j("btn_wood_long"));

		e_2 content = new e_2();

		b_2 img = new TextureSprite(image);
		img.n0(0, (button.y() - img.y()) / 2);
		content.G0(img);

		TextLabel label = new TextLabel(text, "fntTitle");
		label.n0(img.J() + 5, 20);
		label.N0(textSize);
		content.G0(label);

		// Content width ends at the label's right edge, so icon and text are centered as one
		// block.
		content.s0(label.K() + label.c(), button.y());
		content.n0((button.J() - content.J()) / 2, 0);

		button.G0(content);
		return button;
	}

	public static e_2 createWinBackgroundTop() {
		e_2 background = new e_2();

		b_2 bottom = new TextureActor(GameAssets.getDialogScreen().j("win_bg_bottom"));
		background.G0(bottom);

		b_2 top = new TextureActor(GameAssets.getDialogScreen().j("win_bg_top"));
		top.n0(0, bottom.y());
		background.G0(top);

		background.s0(bottom.J(), bottom.y() + top.y());

		return background;
	}

	public static ActionButton createSkipButton() {
		ActionButton button = new ActionButton(GameAssets.getDialogScreen().j("btn_video_free"));
		button.l0(1);

		// With no icon, the label is inset 5 on the left and gets the button width minus 10.
		float textStart = 0;

		TextLabel free = new TextLabel(Localization.getInstance().getText("skip"), "button");
		free.n0(textStart + 5, 20);
		free.x0(button.J() - textStart - 10);
		free.L0(1);
		free.N0(Localization.getInstance().getScale("free_button"));
		button.G0(free);

		return button;
	}
}
