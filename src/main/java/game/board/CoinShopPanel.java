package game.board;

import actions.Actions;
import app.ui.GameAssets;
import app.ui.GameConstants;
import billing.Billing;
import billing.BillingListener;
import billing.Inventory;
import billing.Product;
import billing.ProductCatalog;
import billing.ProductType;
import billing.Purchase;
import billing.SkuDetails;
import graphics.BrickTile;
import java.util.ArrayList;
import java.util.List;
import levels.BoardHost;
import levels.SaveData;
import platform.MainThread;
import scene.Actor;
import scene.Group;
import services.Localization;
import services.ServiceLocator;

public class CoinShopPanel extends Group {
	private BoardHost.Callback purchaseCallback;
	private List<TextLabel> buttons;

	public CoinShopPanel(boolean low) {
		initBilling();
		float gap;
		if (low) {
			gap = 130;
		} else
			gap = 100;
		buttons = new ArrayList<>(3);
		addPackRow(30f, 20f + -40, 3000, "gold_3000", "3$", GameAssets.getDialogScreen().loadPak("gold_box2"));
		addPackRow(30f, 20 + gap - 40, 1200, "gold_1200", "2$", GameAssets.getDialogScreen().loadPak("gold_box1"));
		addPackRow(30f, 20 + gap * 2 - 40, 500, "gold_500", "1$", GameAssets.getDialogScreen().loadPak("gold_box0"));

		setHeight(100 + gap * 2);

	}

	private void addPackRow(float x, float y, int gold, String productId, String price, BrickTile icon) {
		Group scoreBg = new Group();
		scoreBg.setPosition(x, y);
		addActor(scoreBg);

		Actor goldIcon = new TextureSprite(icon);
		scoreBg.addActor(goldIcon);
		if (productId.equals("gold_1200")) {
			Actor sale = new TextureSprite(GameAssets.getDialogScreen().loadPak("sale"));
			sale.setOrigin(12);
			sale.setPosition(-x - 35, 25);
			scoreBg.addActor(sale);

		} else if (productId.equals("gold_3000")) {
			Actor sale = new TextureSprite(GameAssets.getDialogScreen().loadPak("best"));
			sale.setOrigin(12);
			sale.setPosition(-x - 35, 25);
			scoreBg.addActor(sale);
		}
		TextLabel goldCount = new TextLabel(gold + " ", "dialog_text");
		goldCount.setPosition(goldIcon.getX() + goldIcon.getWidth() + 10, 22);
		goldCount.setFontScale(0.75f);
		scoreBg.addActor(goldCount);
		ActionButton playVideoBuy = new ActionButton(GameAssets.getDialogScreen().loadPak("btn_video_free"));
		playVideoBuy.setOrigin(1);
		playVideoBuy.setPosition(goldIcon.getX() + 240, goldIcon.getY() + 17);
		scoreBg.addActor(playVideoBuy);
		if (getWidth() == 0)
			setWidth(playVideoBuy.getX() + playVideoBuy.getWidth());
		String priceSaved = SaveData.getPrice(productId);
		if (!priceSaved.equals(""))
			price = priceSaved;
		TextLabel buyBtnText = new TextLabel(price, "button");
		buyBtnText.setName(productId);
		buyBtnText.setWidth(playVideoBuy.getWidth() - 20);
		buyBtnText.setPosition(10, 20);
		buyBtnText.setAlignment(1);
		playVideoBuy.addActor(buyBtnText);
		buttons.add(buyBtnText);
		playVideoBuy.setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				requestPurchase(productId);

			}

		}));
		scoreBg.addActor(playVideoBuy);
	}

	private void refreshPrices() {
		Inventory inventory = ServiceLocator.instance().services().store;
		if (inventory == null) {
			return;
		}

		for (String productId : GameConstants.productIds) {
			SkuDetails details = inventory.getDetails(productId);
			if (details != null && !details.equals(SkuDetails.EMPTY)) {
				SaveData.putPrice(productId, details.getPrice());
				String price = details.getPrice();

				MainThread.handler.post(new Runnable() {

					@Override
					public void run() {
						if (buttons != null) {
							for (TextLabel button : buttons) {
								if (button.text() && button.getName() != null && button.getName().toString().equals(productId)) {
									button.updateText(price);
								}
							}
						}

					}
				});

			}
		}
		SaveData.save();
	}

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
		MainThread.handler.post(new Runnable() {

			@Override
			public void run() {
				ServiceLocator.instance().services().showMessage(Localization.instance().get("purchase_success"));
				ServiceLocator.instance().services().trackEvent("my_game", "buy_coin", id);
				if (purchaseCallback != null)
					purchaseCallback.onComplete();

			}

		});

	}

	private void requestPurchase(String productId) {
		Billing billing = ServiceLocator.instance().services().store;
		if (billing == null) {
			return;
		}
		billing.purchase(productId);
	}

	private void restorePurchases() {
		Billing billing = ServiceLocator.instance().services().store;
		if (billing == null) {
			return;
		}
		billing.restore();
	}

	public void initBilling() {
		ProductCatalog catalog = new ProductCatalog();
		catalog.add(new Product().type(ProductType.CONSUMABLE).id("gold_500"));
		catalog.add(new Product().type(ProductType.CONSUMABLE).id("gold_1200"));
		catalog.add(new Product().type(ProductType.CONSUMABLE).id("gold_3000"));

		catalog.addStore("GooglePlay", "YOUR_GOOGLE_PLAY_LICENSE_KEY");

		ServiceLocator.instance().services().store.setup(new BillingListener() {

			@Override
			public void onReady() {
				restorePurchases();
				refreshPrices();

			}

			@Override
			public void onPurchaseFailed(Throwable error) {

			}

			@Override
			public void onPurchased(Purchase purchase) {
				if (!purchase.isSuccessful()) {
					return;
				}
				String id = purchase.getProductId();
				completePurchase(id);
			}

			@Override
			public void onRestored(Purchase[] purchases) {
				if (purchases != null && purchases.length > 0) {
					for (int i = 0; i < purchases.length; i++) {
						String id = purchases[i].getProductId();
						completePurchase(id);
					}
				}

			}

			@Override
			public void onRestoreFailed(Throwable error) {
			}

			@Override
			public void onError(Throwable error) {
			}

			@Override
			public void onDismissed() {
			}

		}, catalog, true);

	}

	public void setPurchaseCallback(BoardHost.Callback callback) {
		purchaseCallback = callback;
	}

}
