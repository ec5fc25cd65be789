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
import java.util.ArrayList;
import java.util.List;
import levels.BoardHost;
import levels.SaveData;
import platform.MainThread;
import scene.Actor;
import scene.Group;
import services.Localization;
import services.ServiceLocator;
import services.SoundManager;

public class ComboPackDialog extends Group {
	private BoardHost.Callback purchaseCallback;
	private List<TextLabel> buttons;
	CoinCounter bombIcon;
	CoinCounter thunderIcon;
	CoinCounter harvestIcon;
	private TextureSprite background;

	public ComboPackDialog() {
		initBilling();
		background = new TextureSprite(GameAssets.getLevel().loadPak("iap_bg"));
		setSize(background.getWidth(), background.getHeight());
		addActor(background);
		Actor small = new TextureSprite(GameAssets.getDialogScreen().loadPak("best"));
		small.setPosition(-small.getWidth() + 34, (getHeight() - small.getHeight()) / 2);
		addActor(small);

		buttons = new ArrayList<>(3);
		addComboRow(10f, 10f, "combo_1", "2$");

	}

	private void addComboRow(float x, float y, String productId, String price) {
		Group scoreBg = new Group();
		scoreBg.setPosition(x, y + 60);
		addActor(scoreBg);
		
		Actor goldIcon = new TextureSprite(GameAssets.getDialogScreen().loadPak("gold_box1"));
		goldIcon.setOrigin(1);
		goldIcon.setScale(0.83f);

		scoreBg.addActor(goldIcon);
			
		TextLabel goldCount = new TextLabel("1200", "dialog_text");
		goldCount.setPosition(80, 12);
		goldCount.setFontScale(0.55f);
		scoreBg.addActor(goldCount);

		bombIcon = new CoinCounter( GameAssets.getDialogScreen().loadPak("bomb"));
		bombIcon.setPosition(170, 5);
		bombIcon.setOrigin(1);
		bombIcon.setScale(0.83f);
		scoreBg.addActor(bombIcon);
		
		TextLabel bombCount = new TextLabel("x5", "dialog_text");
		bombCount.setPosition(bombIcon.getX() + 75, 12);
		bombCount.setFontScale(0.6f);
		scoreBg.addActor(bombCount);

		Group scoreBg2 = new Group();
		scoreBg2.setPosition(x, y - 6);
		addActor(scoreBg2);
		
		thunderIcon = new CoinCounter( GameAssets.getDialogScreen().loadPak("thunder"));
		thunderIcon.setPosition(10, 5);
		thunderIcon.setOrigin(1);
		thunderIcon.setScale(0.83f);
		scoreBg2.addActor(thunderIcon);
			
		TextLabel thunderCount = new TextLabel("x5", "dialog_text");
		thunderCount.setPosition(thunderIcon.getX() + 75, 12);
		thunderCount.setFontScale(0.6f);
		scoreBg2.addActor(thunderCount);

		harvestIcon = new CoinCounter( GameAssets.getDialogScreen().loadPak("harvest"));
		harvestIcon.setPosition(170, 7);
		
		harvestIcon.setOrigin(1);
		harvestIcon.setScale(0.83f);
		scoreBg2.addActor(harvestIcon);
		
		TextLabel harvestCount = new TextLabel("x5", "dialog_text");
		harvestCount.setPosition(harvestIcon.getX() + 75, 12);
		harvestCount.setFontScale(0.6f);
		scoreBg2.addActor(harvestCount);
		updateIconCounts();
		Actor small = new TextureSprite(GameAssets.getDialogScreen().loadPak("best_deal"));
		small.setPosition(getWidth() - small.getWidth() - 25, scoreBg.getY() + 35);
		addActor(small);

		ActionButton playVideoBuy = new ActionButton(GameAssets.getDialogScreen().loadPak("btn_video_free"));
		playVideoBuy.setOrigin(1);
		playVideoBuy.setPosition(getWidth() - playVideoBuy.getWidth() - 25, 20);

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
		addActor(playVideoBuy);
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
		if ("combo_1".equals(id)) {
			SaveData.addCoins(1200);
			SaveData.putInt("Boom", SaveData.getInt("Boom", 0) + 5);
			SaveData.putInt("Thunder", SaveData.getInt("Thunder", 0) + 5);
			SaveData.putInt("Color", SaveData.getInt("Color", 0) + 5);
			SaveData.save();
			updateIconCounts();
			MainThread.handler.post(new Runnable() {

				@Override
				public void run() {
					ServiceLocator.instance().services().showMessage(Localization.instance().get("purchase_success"));
					SoundManager.instance().play(SoundManager.SoundEvent.GetCoin);
					ServiceLocator.instance().services().trackEvent("my_game", "buy_coin", id);
					if (purchaseCallback != null)
						purchaseCallback.onComplete();

				}

			});
		}

	}

	private void requestPurchase(String productId) {
		Billing billing = ServiceLocator.instance().services().store;
		if (billing == null) {
			return;
		}
		billing.purchase(productId);
	}

	private void updateIconCounts() {
		bombIcon.setCount(SaveData.getInt("Boom", 0));
		thunderIcon.setCount(SaveData.getInt("Thunder", 0));
		harvestIcon.setCount(SaveData.getInt("Color", 0));
		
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

		catalog.add(new Product().type(ProductType.CONSUMABLE).id("combo_1"));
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
				if (purchases != null) {
					for (Purchase purchase : purchases) {
						String id = purchase.getProductId();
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
