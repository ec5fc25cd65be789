/*
 * Builds a titled coin-shop dialog on a standard background, with three gold packs scaled to 0.8,
 * and connects each buy button to the platform purchase manager. Billing is installed first. After
 * the store installs, the dialog requests restored purchases and loads local prices, which are
 * cached in SaveData and posted into labels named by product id. A purchased or restored
 * transaction credits coins, saves, and then shows a message, logs and runs the optional callback
 * on the render thread.
 */
package game.board;

import app.ui.GameAssets;
import app.ui.GameConstants;
import app.ui.UiFactory;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.InformationFinder;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

public class GoldShopDialog extends Group {
	/**
	 * Optional listener run after each credited transaction; null is allowed.
	 */
	private BoardHost.Callback purchaseCallback;
	/**
	 * Price labels keyed by their name, the product id; read by refreshPrices.
	 */
	private List<TextLabel> buttons;

	public GoldShopDialog(boolean low) {
		initBilling();

		Actor background = UiFactory.createWinBackgroundTop();
		background.setPosition(0, 0);
		addActor(background);
		// This sets a width from the background, so the width check in addPackRow applies only
		// when the background width is zero.
		setSize(background.getWidth(), background.getHeight());

		Actor titleBg = new TextureActor(GameAssets.getDialogScreen().findRegion("dlg_title"));
		// The title bar is centered horizontally and sits 25 units above the background's top. Its
		// label is inset 15 units on each side.
		titleBg.setPosition((background.getWidth() - titleBg.getWidth()) / 2, background.getHeight() + 25);
		addActor(titleBg);

		TextLabel titleLabel = new TextLabel(Localization.getInstance().getString("buy_coin_title_dlg"), "fntTitle");
		titleLabel.setWidth(titleBg.getWidth() - 30);

		titleLabel.setPosition(titleBg.getX() + 15, titleBg.getY() + 15);
		titleLabel.setAlignment(Align.center);
		// Per-language font scale taken from the localized "shop_title" value.
		titleLabel.setFontScale(Localization.getInstance().getFloat("shop_title"));
		addActor(titleLabel);

		buttons = new ArrayList<>(3);
		// Rows are 85 units apart at y 10, 95 and 180, from the largest pack to the smallest. The
		// dollar strings are fallbacks replaced by cached prices.
		addPackRow(55f, 10f, 3000, "gold_3000", "3$", GameAssets.getDialogScreen().findRegion("gold_box2"));
		addPackRow(55f, 95f, 1200, "gold_1200", "2$", GameAssets.getDialogScreen().findRegion("gold_box1"));
		addPackRow(55f, 180f, 500, "gold_500", "1$", GameAssets.getDialogScreen().findRegion("gold_box0"));

		// Overrides the background height with 270, which leaves the title bar outside the group's
		// bounds.
		setHeight(270);

	}

	/**
	 * Adds one row at (x, y) with a scaled icon, an optional badge, the coin amount and a buy
	 * button. Its centered price label is registered in buttons under productId, and a click
	 * requests a purchase of that id.
	 */
	private void addPackRow(float x, float y, int gold, String productId, String price, TextureRegion icon) {
		Group row = new Group();
		row.setPosition(x, y);
		addActor(row);

		Actor goldIcon = new TextureSprite(icon);
		// A bottom-left origin makes the 0.8 scale shrink toward the row origin, so the icon stays
		// anchored where it is placed.
		goldIcon.setOrigin(Align.bottomLeft);
		goldIcon.setScale(0.8f);
		row.addActor(goldIcon);
		if (productId.equals("gold_1200")) {
			Actor badge = new TextureSprite(GameAssets.getDialogScreen().findRegion("sale"));
			badge.setOrigin(Align.bottomLeft);
			badge.setScale(0.8f);
			// With x 55 this gives -58 in row coordinates, which puts the badge 3 units left of
			// the dialog's edge.
			badge.setPosition(-x - 3, 25);
			row.addActor(badge);

		} else if (productId.equals("gold_3000")) {
			Actor badge = new TextureSprite(GameAssets.getDialogScreen().findRegion("best"));
			badge.setOrigin(Align.bottomLeft);
			badge.setScale(0.8f);
			badge.setPosition(-x - 3, 25);
			row.addActor(badge);
		}
		TextLabel goldCount = new TextLabel(gold + " ", "dialog_text");
		// getWidth returns the unscaled width. The drawn icon is 0.8 as wide, so the real gap to
		// the text is 0.2 of the icon width plus 10.
		goldCount.setPosition(goldIcon.getX() + goldIcon.getWidth() + 10, 15);
		goldCount.setFontScale(0.65f);
		row.addActor(goldCount);
		ActionButton buyButton = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_video_free"));
		buyButton.setOrigin(Align.bottomLeft);
		buyButton.setScale(0.8f);
		// 270 units right of the icon and 10 up; the button also scales from its bottom-left
		// corner.
		buyButton.setPosition(goldIcon.getX() + 270, goldIcon.getY() + 10);
		row.addActor(buyButton);
		if (getWidth() == 0)
			setWidth(buyButton.getX() + buyButton.getWidth());
		// A non-empty cached price replaces the fallback text.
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
		row.addActor(buyButton);
	}

	/**
	 * Looks up every id in GameConstants.productIds. Each available entry is cached and then
	 * posted to the render thread, where attached labels with that name are updated. There is one
	 * save after the loop, and none when there is no store.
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
								// Labels whose button no longer holds them are skipped.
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
	 * Credits 500, 1200 or 3000 coins by id. An unknown id adds nothing but still saves, notifies,
	 * logs and runs the callback.
	 */
	private void completePurchase(String id) {
		switch (id) {
		case "gold_500":
			SaveData.addCoins(500);
			break;
		case "gold_1200":
			SaveData.addCoins(1200);
			break;
		case "gold_3000":
			SaveData.addCoins(3000);
			break;
		}
		SaveData.save();
		// The UI message, event log and callback are posted to run after the save.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				ServiceLocator.getInstance().getPlatform().showMessage(Localization.getInstance().getString("purchase_success"));
				ServiceLocator.getInstance().getPlatform().logEvent("my_game", "buy_coin", id);
				if (purchaseCallback != null)
					purchaseCallback.onComplete();

			}

		});

	}

	/**
	 * Does nothing without a store; the result arrives through handlePurchase.
	 */
	private void requestPurchase(String productId) {
		PurchaseManager billing = ServiceLocator.getInstance().getPlatform().store;
		if (billing == null) {
			return;
		}
		billing.purchase(productId);
	}

	/**
	 * Replayed purchases come back through handleRestore.
	 */
	private void restorePurchases() {
		PurchaseManager billing = ServiceLocator.getInstance().getPlatform().store;
		if (billing == null) {
			return;
		}
		billing.purchaseRestore();
	}

	/**
	 * Declares the three gold ids as consumable offers and installs the observer. The store is not
	 * checked for null here.
	 */
	public void initBilling() {
		PurchaseManagerConfig catalog = new PurchaseManagerConfig();
		catalog.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gold_500"));
		catalog.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gold_1200"));
		catalog.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gold_3000"));

		catalog.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_LICENSE_KEY");

		ServiceLocator.getInstance().getPlatform().store.install(new PurchaseObserver() {

			@Override
			public void handleInstall() {
				// Restore comes before the price lookup, and both only follow a successful
				// install.
				restorePurchases();
				refreshPrices();

			}

			@Override
			public void handlePurchaseError(Throwable error) {

			}

			@Override
			public void handlePurchase(Transaction purchase) {
				// Transactions not marked as purchased are ignored.
				if (!purchase.isPurchased()) {
					return;
				}
				String id = purchase.getIdentifier();
				completePurchase(id);
			}

			@Override
			public void handleRestore(Transaction[] purchases) {
				// Each restored transaction is credited separately through completePurchase.
				if (purchases != null && purchases.length > 0) {
					for (int i = 0; i < purchases.length; i++) {
						String id = purchases[i].getIdentifier();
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
