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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;
import java.util.List;
import levels.BoardHost;
import levels.SaveData;
import managers.Localization;
import managers.ServiceLocator;
import managers.SoundManager;

public class ComboBundle4 extends Group {
    CoinCounter bombIcon;
    CoinCounter thunderIcon;
    CoinCounter harvestIcon;
    private TextureSprite background;
    private BoardHost.Callback purchaseListener;
    private final String productId = "combo_4";
    private List<TextLabel> purchaseButtons;


    public ComboBundle4() {
        initBilling();
        background = new TextureSprite(GameAssets.getLevel().findRegion("iap_bg"));
        this.setSize(background.getWidth(), background.getHeight());
        this.addActor(background);

        Actor left = new TextureSprite(GameAssets.getDialogScreen().findRegion("hot"));
        left.setPosition(-left.getWidth() + 34, (getHeight()-left.getHeight())/2);
        this.addActor(left);

        purchaseButtons = new ArrayList<>(3);
        buildContent(10, 10, "combo_4", "20$");
    }

    private void buildContent(float X, float Y, String id, String defaultLabel) {

        Group group = new Group();
        group.setPosition(X, Y + 66);
        this.addActor(group);

        Actor actor = new TextureSprite(GameAssets.getDialogScreen().findRegion("gold_box2"));
        actor.setOrigin(Align.center);
        actor.setScale(1.1f);
        actor.setPosition(70, 0);
        group.addActor(actor);

        EffectActor smoke2 = new EffectActor("effects/level_bubble2.xml", GameAssets.getLevel());
        smoke2.setY(actor.getHeight() - 15);
        smoke2.setPosition(actor.getWidth()/2 + 27, 25);
        group.addActor(smoke2);
        smoke2.start();

        TextLabel label = new TextLabel("30000","dialog_text");
        label.setPosition(actor.getX() + actor.getWidth() + 6, 12);
        label.setFontScale(0.7f);
        group.addActor(label);

        Group group2 = new Group();
        group2.setPosition(X, Y - 8);
        this.addActor(group2);

        bombIcon = new CoinCounter(GameAssets.getDialogScreen().findRegion("bomb"));
        bombIcon.setPosition(0, 5);
        bombIcon.setOrigin(Align.center);
        bombIcon.setScale(0.75f);
        group2.addActor(bombIcon);

        TextLabel label2 = new TextLabel("x5","dialog_text");
        label2.setPosition(bombIcon.getX() + 62, 12);
        label2.setFontScale(0.5f);
        group2.addActor(label2);

        thunderIcon = new CoinCounter(GameAssets.getDialogScreen().findRegion("thunder"));
        thunderIcon.setPosition(bombIcon.getX() + 98, 5);
        thunderIcon.setOrigin(Align.center);
        thunderIcon.setScale(0.75f);
        group2.addActor(thunderIcon);

        TextLabel label3 = new TextLabel("x5","dialog_text");
        label3.setPosition(thunderIcon.getX() + 62, 12);
        label3.setFontScale(0.6f);
        group2.addActor(label3);

        harvestIcon = new CoinCounter(GameAssets.getDialogScreen().findRegion("harvest"));
        harvestIcon.setPosition(thunderIcon.getX() + 98 , 7);
        harvestIcon.setOrigin(Align.center);
        harvestIcon.setScale(0.75f);
        group2.addActor(harvestIcon);

        TextLabel label4 = new TextLabel("x5","dialog_text");
        label4.setPosition(harvestIcon.getX() + 62, 12);
        label4.setFontScale(0.6f);
        group2.addActor(label4);

        updateIconCounts();

        Actor hot = new TextureSprite(GameAssets.getDialogScreen().findRegion("luxury"));
        hot.setPosition(getWidth() - hot.getWidth() - 25, group.getY() + 35);
        this.addActor(hot);

        ActionButton button = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_video_free"));
        button.setOrigin(Align.center);
        button.setPosition(getWidth()-button.getWidth()-25,20);

        String price = SaveData.getPrice(id);
        if (price.equals("")){
            price = defaultLabel;
        }
        TextLabel priceLabel = new TextLabel(price, "button");
        priceLabel.setName(id);
        priceLabel.setWidth(button.getWidth()-20);
        priceLabel.setPosition(10, 20);
        priceLabel.setAlignment(Align.center);
        button.addActor(priceLabel);
        purchaseButtons.add(priceLabel);

        button.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                startPurchase(id);
            }
        }));
        this.addActor(button);

        Actor bg2 = new TextureSprite(GameAssets.getDialogScreen().findRegion("luxury_jewel"));
        bg2.setPosition(button.getX() + 0, button.getY() - 10);
        bg2.setTouchable(Touchable.disabled);
        bg2.setOrigin(Align.bottom);
        bg2.setScale(1.1f);

        this.addActor(bg2);
    }

    private void refreshPrices() {
        InformationFinder client = ServiceLocator.getInstance().getPlatform().store;
        if (client != null) {
            for (final String sku : GameConstants.productIds) {
                Information details = client.getInformation(sku);

                if (details != null && !details.equals(Information.UNAVAILABLE)) {

                    SaveData.putPrice(sku, details.getLocalPricing());
                    final String price = details.getLocalPricing();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            if (purchaseButtons != null) {
                                for (TextLabel priceLabel : purchaseButtons) {
                                    if (priceLabel.hasParent() && priceLabel.getName() != null) {
                                        if (priceLabel.getName().toString().equals(sku))
                                            priceLabel.setText(price);
                                    }
                                }
                            }

                        }
                    });

                }
            }
            SaveData.save();
        }
    }

    private void grantPurchase(String sku) {
        if ("combo_4".equals(sku)) {
            SaveData.addCoins(30000);
            SaveData.putInt("Boom", SaveData.getInt("Boom", 0) + 5);
            SaveData.putInt("Thunder", SaveData.getInt("Thunder", 0) + 5);
            SaveData.putInt("Color", SaveData.getInt("Color", 0) + 5);
            SaveData.save();
            updateIconCounts();

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ServiceLocator.getInstance().getPlatform().showMessage(Localization.getInstance().getString("purchase_success"));
                    SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                    ServiceLocator.getInstance().getPlatform().logEvent("my_game","buy_coin", sku);

                    if (purchaseListener != null) purchaseListener.onComplete();
                }
            });
        }
    }

    private void startPurchase(String sku) {
        PurchaseManager client = ServiceLocator.getInstance().getPlatform().store;
        if (client != null) {
            client.purchase(sku);
        }
    }

    private void updateIconCounts() {
        bombIcon.setCount(SaveData.getInt("Boom", 0));
        thunderIcon.setCount(SaveData.getInt("Thunder", 0));
        harvestIcon.setCount(SaveData.getInt("Color", 0));
    }

    private void restorePurchases() {
        PurchaseManager client = ServiceLocator.getInstance().getPlatform().store;
        if (client != null) {
            client.purchaseRestore();
        }
    }

    public void initBilling(){
        PurchaseManagerConfig config = new PurchaseManagerConfig();

        config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("combo_4"));

        config.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_LICENSE_KEY");

        ServiceLocator.getInstance().getPlatform().store.install(new PurchaseObserver() {
            @Override
            public void handleInstall() {
                restorePurchases();
                refreshPrices();
            }

            @Override
            public void handlePurchase(Transaction p) {

                if (!p.isPurchased()) {
                    return;
                }
                String sku = p.getIdentifier();

                grantPurchase(sku);
            }

            @Override
            public void handleRestore(Transaction[] purchases) {
                if (purchases != null) {
                    for (Transaction p : purchases) {
                        if (p == null || !p.isPurchased()) {
                            continue;
                        }
                        String sku = p.getIdentifier();

                        grantPurchase(sku);
                    }
                }
            }

            @Override
            public void handleInstallError(Throwable e) {
            }
            @Override
            public void handleRestoreError(Throwable e) {
            }
            @Override
            public void handlePurchaseError(Throwable e) {
            }
            @Override
            public void handlePurchaseCanceled() {
            }
        }, config, true);
    }

    public void setPurchaseListener(BoardHost.Callback callback) {
        this.purchaseListener = callback;
    }
}
