/*
 * Shows one combo offer on a background image: 1200 coins plus five each of three boosters. Live
 * counters show how many boosters the player already owns, and there is a single buy button. As in
 * the gold panels, the constructor installs a purchase observer with a one-offer catalog before
 * building the UI. On install, the dialog requests restored purchases and refreshes cached local
 * prices into the price label. A purchased or restored "combo_1" adds the coins and boosters to
 * SaveData, saves and refreshes the counters. It then shows a message, plays a sound, logs and
 * fires the optional callback on the render thread.
 */
package game.board;

import app.ui.GameAssets;
import app.ui.GameConstants;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.InformationFinder;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;
import java.util.List;
import levels.BoardHost;
import levels.SaveData;
import managers.Localization;
import managers.ServiceLocator;
import managers.SoundManager;

public class ComboPackDialog extends Group {
	/**
	 * Optional listener run after a credited combo purchase; null is allowed.
	 */
	private BoardHost.Callback purchaseCallback;
	/**
	 * Holds the single price label, named "combo_1", for refreshPrices to find.
	 */
	private List<TextLabel> buttons;
	/**
	 * These counters show the saved "Boom", "Thunder" and "Color" totals. They are assigned in
	 * addComboRow and read by updateIconCounts.
	 */
	CoinCounter bombIcon;
	CoinCounter thunderIcon;
	CoinCounter harvestIcon;
	private TextureSprite background;

	public ComboPackDialog() {
		initBilling();
		// The dialog takes its size from this background. The right-aligned deal badge and buy
		// button later read that size through getWidth.
		background = new TextureSprite(GameAssets.getLevel().findRegion("iap_bg"));
		setSize(background.getWidth(), background.getHeight());
		addActor(background);
		Actor badge = new TextureSprite(GameAssets.getDialogScreen().findRegion("best"));
		// The badge hangs off the left side, overlapping the dialog by 34 units, and is centered
		// vertically on it.
		badge.setPosition(-badge.getWidth() + 34, (getHeight() - badge.getHeight()) / 2);
		addActor(badge);

		buttons = new ArrayList<>(3);
		// With (10, 10) the top row sits at y 70 and the bottom row at y 4.
		addComboRow(10f, 10f, "combo_1", "2$");

	}

	/**
	 * Builds two rows of reward icons with fixed amount labels, then the deal badge and the buy
	 * button. The button's price label is registered in buttons under productId. Only the counters
	 * reflect saved data; the "1200" and "x5" texts are fixed.
	 */
	private void addComboRow(float x, float y, String productId, String price) {
		Group topRow = new Group();
		topRow.setPosition(x, y + 60);
		addActor(topRow);
		
		Actor goldIcon = new TextureSprite(GameAssets.getDialogScreen().findRegion("gold_box1"));
		goldIcon.setOrigin(Align.center);
		goldIcon.setScale(0.83f);

		topRow.addActor(goldIcon);
			
		// This text must match the 1200 coins that completePurchase credits; the "x5" labels
		// likewise match the +5 per booster.
		TextLabel goldCount = new TextLabel("1200", "dialog_text");
		goldCount.setPosition(80, 12);
		goldCount.setFontScale(0.55f);
		topRow.addActor(goldCount);

		// Each amount label sits 75 units right of its icon's x position.
		bombIcon = new CoinCounter( GameAssets.getDialogScreen().findRegion("bomb"));
		bombIcon.setPosition(170, 5);
		bombIcon.setOrigin(Align.center);
		bombIcon.setScale(0.83f);
		topRow.addActor(bombIcon);
		
		TextLabel bombCount = new TextLabel("x5", "dialog_text");
		bombCount.setPosition(bombIcon.getX() + 75, 12);
		bombCount.setFontScale(0.6f);
		topRow.addActor(bombCount);

		Group bottomRow = new Group();
		bottomRow.setPosition(x, y - 6);
		addActor(bottomRow);
		
		thunderIcon = new CoinCounter( GameAssets.getDialogScreen().findRegion("thunder"));
		thunderIcon.setPosition(10, 5);
		thunderIcon.setOrigin(Align.center);
		thunderIcon.setScale(0.83f);
		bottomRow.addActor(thunderIcon);
			
		TextLabel thunderCount = new TextLabel("x5", "dialog_text");
		thunderCount.setPosition(thunderIcon.getX() + 75, 12);
		thunderCount.setFontScale(0.6f);
		bottomRow.addActor(thunderCount);

		harvestIcon = new CoinCounter( GameAssets.getDialogScreen().findRegion("harvest"));
		harvestIcon.setPosition(170, 7);
		
		harvestIcon.setOrigin(Align.center);
		harvestIcon.setScale(0.83f);
		bottomRow.addActor(harvestIcon);
		
		TextLabel harvestCount = new TextLabel("x5", "dialog_text");
		harvestCount.setPosition(harvestIcon.getX() + 75, 12);
		harvestCount.setFontScale(0.6f);
		bottomRow.addActor(harvestCount);
		// This call needs all three counters built, so it follows the last one.
		updateIconCounts();
		Actor dealBadge = new TextureSprite(GameAssets.getDialogScreen().findRegion("best_deal"));
		// Placed 25 units in from the dialog's right edge and 35 above the top row.
		dealBadge.setPosition(getWidth() - dealBadge.getWidth() - 25, topRow.getY() + 35);
		addActor(dealBadge);

		ActionButton buyButton = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_video_free"));
		buyButton.setOrigin(Align.center);
		// Right-aligned 25 units inside the dialog and 20 above its bottom.
		buyButton.setPosition(getWidth() - buyButton.getWidth() - 25, 20);

		// A non-empty cached store price replaces the "2$" fallback.
		String priceSaved = SaveData.getPrice(productId);
		if (!priceSaved.equals(""))
			price = priceSaved;
		TextLabel priceLabel = new TextLabel(price, "button");
		priceLabel.setName(productId);
		priceLabel.setWidth(buyButton.getWidth() - 20);
		priceLabel.setPosition(10, 20);
		priceLabel.setAlignment(Align.center);
		buyButton.addActor(priceLabel);
		buttons.add(priceLabel);
		buyButton.setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				requestPurchase(productId);

			}

		}));
		addActor(buyButton);
	}

	/**
	 * Looks up every id in GameConstants.productIds. Only a label named "combo_1" exists here, so
	 * other ids just refresh the cache. The save runs once after the loop, and not at all when
	 * there is no store.
	 */
	private void refreshPrices() {
		InformationFinder inventory = ServiceLocator.getInstance().getPlatform().store;
		if (inventory == null) {
			return;
		}

		for (String productId : GameConstants.productIds) {
			Information details = inventory.getInformation(productId);
			if (details != null && !details.equals(Information.UNAVAILABLE)) {
				SaveData.putPrice(productId, details.getLocalPricing());
				String price = details.getLocalPricing();

				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						if (buttons != null) {
							for (TextLabel button : buttons) {
								// Skips labels whose button no longer holds them.
								if (button.hasParent() && button.getName() != null && button.getName().toString().equals(productId)) {
									button.setText(price);
								}
							}
						}

					}
				});

			}
		}
		SaveData.save();
	}

	/**
	 * Only "combo_1" has an effect; any other id is ignored without saving or notifying. Each
	 * booster key gains 5 from a default of 0, so 2 saved bombs become 7.
	 */
	private void completePurchase(String id) {
		if ("combo_1".equals(id)) {
			SaveData.addCoins(1200);
			SaveData.putInt("Boom", SaveData.getInt("Boom", 0) + 5);
			SaveData.putInt("Thunder", SaveData.getInt("Thunder", 0) + 5);
			SaveData.putInt("Color", SaveData.getInt("Color", 0) + 5);
			SaveData.save();
			// Counters are refreshed right away on the calling thread; only the message, sound,
			// log and callback are posted to the render thread.
			updateIconCounts();
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					ServiceLocator.getInstance().getPlatform().showMessage(Localization.getInstance().getString("purchase_success"));
					SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
					ServiceLocator.getInstance().getPlatform().logEvent("my_game", "buy_coin", id);
					if (purchaseCallback != null)
						purchaseCallback.onComplete();

				}

			});
		}

	}

	/**
	 * Does nothing without a store; the outcome comes back through handlePurchase.
	 */
	private void requestPurchase(String productId) {
		PurchaseManager billing = ServiceLocator.getInstance().getPlatform().store;
		if (billing == null) {
			return;
		}
		billing.purchase(productId);
	}

	/**
	 * Copies saved booster totals into the counters, reading 0 for keys that were never written.
	 */
	private void updateIconCounts() {
		bombIcon.setCount(SaveData.getInt("Boom", 0));
		thunderIcon.setCount(SaveData.getInt("Thunder", 0));
		harvestIcon.setCount(SaveData.getInt("Color", 0));
		
	}

	/**
	 * Restored transactions come back through handleRestore.
	 */
	private void restorePurchases() {
		PurchaseManager billing = ServiceLocator.getInstance().getPlatform().store;
		if (billing == null) {
			return;
		}
		billing.purchaseRestore();
	}

	/**
	 * The catalog holds only the "combo_1" consumable. The store is used without a null check
	 * here, unlike in the other store calls.
	 */
	public void initBilling() {
		PurchaseManagerConfig catalog = new PurchaseManagerConfig();

		catalog.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("combo_1"));
		catalog.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_LICENSE_KEY");

		ServiceLocator.getInstance().getPlatform().store.install(new PurchaseObserver() {

			@Override
			public void handleInstall() {
				// Restore is requested before prices, and both wait for a successful install.
				restorePurchases();
				refreshPrices();

			}

			@Override
			public void handlePurchaseError(Throwable error) {

			}

			@Override
			public void handlePurchase(Transaction purchase) {
				// Transactions not marked as purchased are skipped.
				if (!purchase.isPurchased()) {
					return;
				}
				String id = purchase.getIdentifier();
				completePurchase(id);
			}

			@Override
			public void handleRestore(Transaction[] purchases) {
				// An empty array loops zero times. Each restored transaction is credited
				// separately through completePurchase.
				if (purchases != null) {
					for (Transaction purchase : purchases) {
						String id = purchase.getIdentifier();
						completePurchase(id);
					}
				}

			}

			@Override
			public void handleRestoreError(Throwable error) {
			}

			@Override
			public void handleInstallError(Throwable error) {
			}

			@Override
			public void handlePurchaseCanceled() {
			}

		}, catalog, true);

	}

	/**
	 * Replaces any earlier callback; null stops notifications.
	 */
	public void setPurchaseCallback(BoardHost.Callback callback) {
		purchaseCallback = callback;
	}

}
