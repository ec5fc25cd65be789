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
import java.util.ArrayList;
import java.util.List;
import levels.BoardHost;
import levels.SaveData;
import managers.Localization;
import managers.ServiceLocator;

public class GoldShopDialog extends Group {
	private BoardHost.Callback purchaseCallback;
	private List<TextLabel> buttons;

	public GoldShopDialog(boolean low) {
		initBilling();

		Actor itemBg = UiFactory.createWinBackgroundTop();
		itemBg.setPosition(0, 0);
		addActor(itemBg);
		setSize(itemBg.getWidth(), itemBg.getHeight());

		Actor scorePanel = new TextureActor(GameAssets.getDialogScreen().findRegion("dlg_title"));
		scorePanel.setPosition((itemBg.getWidth() - scorePanel.getWidth()) / 2, itemBg.getHeight() + 25);
		addActor(scorePanel);

		TextLabel scoreText = new TextLabel(Localization.getInstance().getString("buy_coin_title_dlg"), "fntTitle");
		scoreText.setWidth(scorePanel.getWidth() - 30);

		scoreText.setPosition(scorePanel.getX() + 15, scorePanel.getY() + 15);
		scoreText.setAlignment(1);
		scoreText.setFontScale(Localization.getInstance().getFloat("shop_title"));
		addActor(scoreText);

		buttons = new ArrayList<>(3);
		addPackRow(55f, 10f, 3000, "gold_3000", "3$", GameAssets.getDialogScreen().findRegion("gold_box2"));
		addPackRow(55f, 95f, 1200, "gold_1200", "2$", GameAssets.getDialogScreen().findRegion("gold_box1"));
		addPackRow(55f, 180f, 500, "gold_500", "1$", GameAssets.getDialogScreen().findRegion("gold_box0"));

		setHeight(270);

	}

	private void addPackRow(float x, float y, int gold, String productId, String price, TextureRegion icon) {
		Group scoreBg = new Group();
		scoreBg.setPosition(x, y);
		addActor(scoreBg);

		Actor goldIcon = new TextureSprite(icon);
		goldIcon.setOrigin(12);
		goldIcon.setScale(0.8f);
		scoreBg.addActor(goldIcon);
		if (productId.equals("gold_1200")) {
			Actor sale = new TextureSprite(GameAssets.getDialogScreen().findRegion("sale"));
			sale.setOrigin(12);
			sale.setScale(0.8f);
			sale.setPosition(-x - 3, 25);
			scoreBg.addActor(sale);

		} else if (productId.equals("gold_3000")) {
			Actor sale = new TextureSprite(GameAssets.getDialogScreen().findRegion("best"));
			sale.setOrigin(12);
			sale.setScale(0.8f);
			sale.setPosition(-x - 3, 25);
			scoreBg.addActor(sale);
		}
		TextLabel goldCount = new TextLabel(gold + " ", "dialog_text");
		goldCount.setPosition(goldIcon.getX() + goldIcon.getWidth() + 10, 15);
		goldCount.setFontScale(0.65f);
		scoreBg.addActor(goldCount);
		ActionButton playVideoBuy = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_video_free"));
		playVideoBuy.setOrigin(12);
		playVideoBuy.setScale(0.8f);
		playVideoBuy.setPosition(goldIcon.getX() + 270, goldIcon.getY() + 10);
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

	private void requestPurchase(String productId) {
		PurchaseManager billing = ServiceLocator.getInstance().getPlatform().store;
		if (billing == null) {
			return;
		}
		billing.purchase(productId);
	}

	private void restorePurchases() {
		PurchaseManager billing = ServiceLocator.getInstance().getPlatform().store;
		if (billing == null) {
			return;
		}
		billing.purchaseRestore();
	}

	public void initBilling() {
		PurchaseManagerConfig catalog = new PurchaseManagerConfig();
		catalog.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gold_500"));
		catalog.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gold_1200"));
		catalog.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gold_3000"));

		catalog.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_LICENSE_KEY");

		ServiceLocator.getInstance().getPlatform().store.install(new PurchaseObserver() {

			@Override
			public void handleInstall() {
				restorePurchases();
				refreshPrices();

			}

			@Override
			public void handlePurchaseError(Throwable error) {

			}

			@Override
			public void handlePurchase(Transaction purchase) {
				if (!purchase.isPurchased()) {
					return;
				}
				String id = purchase.getIdentifier();
				completePurchase(id);
			}

			@Override
			public void handleRestore(Transaction[] purchases) {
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

	public void setPurchaseCallback(BoardHost.Callback callback) {
		purchaseCallback = callback;
	}

}
