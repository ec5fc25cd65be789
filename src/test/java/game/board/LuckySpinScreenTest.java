/*
 * Plays the lucky spin screen through a headless app whose last-run time is saved as seven hours
 * back. The app shows the lucky screen first, and showScreen records every screen type. The test
 * polls for the spin screen, taps spin and waits for the reward group. It then works out the prize
 * from the wheel's final rotation and checks the saved count and the coin counter. Finally it taps
 * the double button and expects the count doubled and LEVEL to be the only screen shown after
 * LUCKY.
 */
package game.board;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.TimeUtils;
import com.cyrira.jewelsancient2.JewelsApp;

import levels.SaveData;
import managers.Platform;
import managers.ServiceLocator.ScreenType;
import testsupport.Headless;

public class LuckySpinScreenTest {
	/**
	 * Screen types in the order showScreen was asked for them.
	 */
	private final List<ScreenType> shown = new ArrayList<ScreenType>();
	private HeadlessApplication app;
	private LuckySpinScreen spin;

	@After
	public void stop() {
		Headless.stop(app);
	}

	private LuckySpinScreen findSpin() {
		// Looks among the current screen's stage actors for the spin screen; it returns null until
		// that screen appears, so waitFor keeps polling.
		for (Actor actor : Headless.stageOf(((JewelsApp) Gdx.app.getApplicationListener()).getScreen()).getActors())
			if (actor instanceof LuckySpinScreen) return (LuckySpinScreen) actor;
		return null;
	}

	@Test
	public void aSpinGrantsThePrizeTheWheelStopsOnAndTheVideoGrantsItAgain() {
		app = Headless.start(new JewelsApp(new Platform()) {
			@Override
			public void create() {
				// Seven hours in milliseconds, saved before super.create runs so the app reads it
				// at start.
				SaveData.putLong("LastDateRunGame", TimeUtils.millis() - 7 * 3600000L);
				super.create();
			}

			@Override
			public void showScreen(ScreenType type) {
				// Calls super so the screen really changes, then records the type.
				super.showScreen(type);
				shown.add(type);
			}
		});
		Headless.waitFor(() -> (spin = findSpin()) != null);
		Headless.onGdx(() -> Headless.tap(spin.spinButton));
		Headless.waitFor(() -> spin.rewardGroup != null);
		String[] slots = { "10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom" };
		String[] key = new String[1];
		int[] amount = new int[1];
		Headless.onGdx(() -> {
			// The wheel turned clockwise; the slot under the pointer is the one it turned to.
			String slot = slots[(int) (((-spin.wheel.getRotation()) % 360 + 360) % 360 / 45)];
			boolean coins = Character.isDigit(slot.charAt(0));
			// A slot starting with a digit is coins, counted by its number. Any other slot counts
			// 1 under its own name, except ThunderH, which is saved as Thunder.
			key[0] = coins ? "Coin" : slot.equals("ThunderH") ? "Thunder" : slot;
			amount[0] = coins ? Integer.parseInt(slot) : 1;
			assertEquals(amount[0], SaveData.getItemCount(key[0]));
			// The counter's third child shows the saved coin total.
			assertEquals(SaveData.getCoins() + "", ((TextLabel) spin.coinCounter.getChildren().get(2)).getText().toString());
			Headless.tap(spin.doubleButton);
		});
		Headless.waitFor(() -> shown.contains(ScreenType.LEVEL));
		Headless.onGdx(() -> assertEquals(2 * amount[0], SaveData.getItemCount(key[0])));
		assertEquals(List.of(ScreenType.LUCKY, ScreenType.LEVEL), shown);
	}
}
