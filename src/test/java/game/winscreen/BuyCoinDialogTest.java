/*
 * Tests the buy-coin dialog reached from a CoinBar, on a fresh headless app for each test. The
 * platform records messages instead of showing them, and showScreen only sets a flag. Setup waits
 * for that flag, then builds a BaseStage holding the bar. openAndTap taps the bar, finds a button
 * by its label's name or text anywhere in the stage, taps it, and acts the stage long enough for
 * the dialog and the coin flight to finish. The tests compare saved coins, the bar's text and the
 * recorded messages.
 */
package game.winscreen;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.cyrira.jewelsancient2.JewelsApp;

import game.board.CoinBar;
import game.board.TextLabel;
import levels.SaveData;
import managers.Platform;
import managers.ServiceLocator;
import screens.BaseStage;
import store.BillingStandIn;
import testsupport.Headless;

public class BuyCoinDialogTest {
	/**
	 * Every message the platform was asked to show, in order.
	 */
	private final List<String> messages = new ArrayList<String>();
	private HeadlessApplication app;
	private Stage stage;
	private CoinBar bar;

	@Before
	public void start() {
		// Set by the first showScreen call; the override does nothing else, so no screen is really
		// shown.
		final boolean[] loaded = new boolean[1];
		app = Headless.start(new JewelsApp(new Platform() {
			@Override
			public void showMessage(String message) {
				messages.add(message);
			}
		}) {
			@Override
			public void showScreen(ServiceLocator.ScreenType type) {
				loaded[0] = true;
			}
		});
		// The stage is built only after the app has reached its first showScreen call.
		Headless.waitFor(() -> loaded[0]);
		Headless.onGdx(() -> {
			stage = new BaseStage();
			bar = new CoinBar();
			stage.addActor(bar);
		});
	}

	@After
	public void stop() {
		Headless.stop(app);
	}

	/** Opens the buy-coin dialog from the coin bar and taps the button that holds the label. */
	private void openAndTap(String label) {
		Headless.onGdx(() -> {
			Headless.tap(bar);
			// Two seconds for the dialog to open before its labels are searched.
			run(2);
			// The tap goes to the label's parent, the button that holds it.
			Headless.tap(find(stage.getRoot(), label).getParent());
			run(1);
		});
		// What the purchase posted to the game thread has run: the coins fly to the counter.
		Headless.onGdx(() -> run(2));
	}

	private void run(float seconds) {
		// Steps of 0.05 s; two seconds take about 40 steps, since float sums can add one more.
		for (float t = 0; t < seconds; t += 0.05f) stage.act(0.05f);
	}

	private static TextLabel find(Group group, String text) {
		for (Actor child : group.getChildren()) {
			// Matches by actor name or by shown text, depth first; the first match wins.
			if (child instanceof TextLabel && (text.equals(child.getName()) || text.equals(((TextLabel) child).getText().toString())))
				return (TextLabel) child;
			TextLabel found = child instanceof Group ? find((Group) child, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	private String barText() {
		// Returns "stale" unless some label under the bar shows the saved total, so a bar that was
		// not updated fails the test.
		return find(bar, SaveData.getCoins() + "") == null ? "stale" : "" + SaveData.getCoins();
	}

	@Test
	public void unpaidPacksAddNothingAndTheVideoAddsAHundredToSaveDataAndTheBar() {
		openAndTap("gold_1200");
		// With no paid answer set, tapping the gold_1200 pack leaves the coins at zero.
		Headless.onGdx(() -> assertEquals(0, SaveData.getCoins()));
		openAndTap("Free");
		Headless.onGdx(() -> {
			assertEquals(100, SaveData.getCoins());
			assertEquals("100", barText());
			assertEquals(List.of(), messages);
		});
	}

	@Test
	public void aPaidGold1200AddsItsCoinsOnceAndARestoreFindsNothing() {
		// answerPaid is called on the platform's BillingStandIn store before any tap.
		Headless.onGdx(() -> ((BillingStandIn) ServiceLocator.getInstance().getPlatform().store).answerPaid());
		openAndTap("gold_1200");
		// The next dialog installs the store again, which restores: nothing comes back.
		openAndTap("gold_500");
		Headless.onGdx(() -> {
			// 1200 from the first pack plus 500 from the second makes 1700, with one success
			// message each and nothing more from the restore.
			assertEquals(1700, SaveData.getCoins());
			assertEquals("1700", barText());
			assertEquals(List.of("Purchase successful!", "Purchase successful!"), messages);
		});
	}
}
