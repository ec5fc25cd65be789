/*
 * Builds a shop panel for the "combo_3" bundle (12000 coins plus five each of the "Boom",
 * "Thunder" and "Color" boosters) and connects it to the gdx-pay store. The constructor first
 * installs a PurchaseObserver, then builds the layout. A tap on the buy button starts
 * store.purchase, and the store answers later through handlePurchase or handleRestore, both of
 * which call grantPurchase. SaveData holds the coins, booster counts and cached localized prices
 * that the panel reads and writes. After a grant, feedback and an optional callback run on the
 * render thread.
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

public class ComboBundle3 extends Group {
    CoinCounter bombIcon;
    CoinCounter thunderIcon;
    CoinCounter harvestIcon;
    private TextureSprite background;
    /**
     * Called on the render thread after each successful grant; null until setPurchaseListener
     * assigns it, and skipped while null.
     */
    private BoardHost.Callback purchaseListener;
    private final String productId = "combo_3";
    /**
     * Holds the price labels, found by actor name (the product id) when refreshPrices gets store
     * pricing.
     */
    private List<TextLabel> purchaseButtons;

    public ComboBundle3() {

        // Runs before the layout, so purchaseButtons can still be null when price callbacks
        // arrive; the posted runnables in refreshPrices guard against that.
        initBilling();

        background = new TextureSprite(GameAssets.getLevel().findRegion("iap_bg"));
        this.setSize(background.getWidth(), background.getHeight());
        this.addActor(background);

        Actor badge = new TextureSprite(GameAssets.getDialogScreen().findRegion("hot"));
        // Places the badge so that 34 units of it overlap the panel's left edge, centred
        // vertically; with a badge 80 wide, x = -46.
        badge.setPosition(-badge.getWidth() + 34, (getHeight()-badge.getHeight())/2);
        this.addActor(badge);

        purchaseButtons = new ArrayList<>(3);
        // With offsets (10, 10) the top row sits at y = 76 and the bottom row at y = 2; "10$" is
        // used only while no cached price exists.
        buildContent(10, 10, "combo_3", "10$");
    }

    /**
     * Builds the gold row, the booster row, the deal badge and the buy button. id is used both as
     * the price label's name and as the SKU sent to the store, so it must equal the product id.
     */
    private void buildContent(float x, float y, String id, String defaultPrice) {

        Group topRow = new Group();
        topRow.setPosition(x, y + 66);
        this.addActor(topRow);

        Actor goldIcon = new TextureSprite(GameAssets.getDialogScreen().findRegion("gold_box2"));
        goldIcon.setOrigin(Align.center);
        goldIcon.setScale(1.1f);
        goldIcon.setPosition(70, 0);
        topRow.addActor(goldIcon);

        EffectActor bubbles = new EffectActor("effects/level_bubble2.xml", GameAssets.getLevel());
        bubbles.setY(goldIcon.getHeight() - 15);
        bubbles.setPosition(goldIcon.getWidth()/2 + 27, 25);
        topRow.addActor(bubbles);
        bubbles.start();

        TextLabel goldCount = new TextLabel("12000","dialog_text");
        goldCount.setPosition(goldIcon.getX() + goldIcon.getWidth() + 6, 12);
        goldCount.setFontScale(0.7f);
        topRow.addActor(goldCount);

        Group bottomRow = new Group();
        bottomRow.setPosition(x, y - 8);
        this.addActor(bottomRow);

        bombIcon = new CoinCounter(GameAssets.getDialogScreen().findRegion("bomb"));
        bombIcon.setPosition(0, 5);
        bombIcon.setOrigin(Align.center);
        bombIcon.setScale(0.75f);
        bottomRow.addActor(bombIcon);

        TextLabel bombCount = new TextLabel("x5","dialog_text");
        bombCount.setPosition(bombIcon.getX() + 62, 12);
        bombCount.setFontScale(0.5f);
        bottomRow.addActor(bombCount);

        thunderIcon = new CoinCounter(GameAssets.getDialogScreen().findRegion("thunder"));
        // Each icon is 98 to the right of the previous one (0, 98, 196), and each "x5" label sits
        // 62 to the right of its icon (62, 160, 258).
        thunderIcon.setPosition(bombIcon.getX() + 98, 5);
        thunderIcon.setOrigin(Align.center);
        thunderIcon.setScale(0.75f);
        bottomRow.addActor(thunderIcon);

        TextLabel thunderCount = new TextLabel("x5","dialog_text");
        thunderCount.setPosition(thunderIcon.getX() + 62, 12);
        thunderCount.setFontScale(0.6f);
        bottomRow.addActor(thunderCount);

        harvestIcon = new CoinCounter(GameAssets.getDialogScreen().findRegion("harvest"));
        harvestIcon.setPosition(thunderIcon.getX() + 98 , 7);
        harvestIcon.setOrigin(Align.center);
        harvestIcon.setScale(0.75f);
        bottomRow.addActor(harvestIcon);

        TextLabel harvestCount = new TextLabel("x5","dialog_text");
        harvestCount.setPosition(harvestIcon.getX() + 62, 12);
        harvestCount.setFontScale(0.6f);
        bottomRow.addActor(harvestCount);

        // Must come after all three icons are created, since it sets a count on each from the
        // saved "Boom", "Thunder" and "Color" values.
        updateIconCounts();

        Actor dealBadge = new TextureSprite(GameAssets.getDialogScreen().findRegion("premium"));
        // Right edge 25 inside the panel, 35 above the top row, so y = 111 with the default
        // offsets.
        dealBadge.setPosition(getWidth() - dealBadge.getWidth() - 25, topRow.getY() + 35);
        this.addActor(dealBadge);

        ActionButton buyButton = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_video_free"));
        buyButton.setOrigin(Align.center);
        buyButton.setPosition(getWidth()-buyButton.getWidth()-25,20);
        String price = SaveData.getPrice(id);

        // Falls back to defaultPrice when the cached price is empty; refreshPrices replaces it
        // once the store answers.
        if (price.equals("")){
            price = defaultPrice;
        }
        TextLabel priceLabel = new TextLabel(price, "button");
        priceLabel.setName(id);
        // 20 narrower than the button and offset by 10, so the centred text keeps a 10-unit margin
        // on each side.
        priceLabel.setWidth(buyButton.getWidth()-20);
        priceLabel.setPosition(10, 20);
        priceLabel.setAlignment(Align.center);
        buyButton.addActor(priceLabel);
        purchaseButtons.add(priceLabel);

        // Only starts the store flow; the reward is applied when handlePurchase receives the
        // purchased transaction.
        buyButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                startPurchase(id);
            }
        }));
        this.addActor(buyButton);

        // Drawn above the button because it is added after it; it is made untouchable so taps on
        // it pass through to the button beneath. With the bottom origin, the 1.1 scale grows it
        // upward from y = 4 (button y 20 minus 16).
        Actor buttonBadge = new TextureSprite(GameAssets.getDialogScreen().findRegion("premium_coin"));
        buttonBadge.setPosition(buyButton.getX() + 4, buyButton.getY() - 16);
        buttonBadge.setTouchable(Touchable.disabled);
        buttonBadge.setOrigin(Align.bottom);
        buttonBadge.setScale(1.1f);

        this.addActor(buttonBadge);
    }

    /**
     * Reads pricing for every id in GameConstants.productIds and caches each one in SaveData, so
     * other bundle panels built later show real prices; one save follows the loop.
     */
    private void refreshPrices() {
        InformationFinder client = ServiceLocator.getInstance().getPlatform().store;
        if (client != null) {
            for (final String sku : GameConstants.productIds) {
                Information details = client.getInformation(sku);

                // Unknown or unavailable products leave their cached price and label as they are.
                if (details != null && !details.equals(Information.UNAVAILABLE)) {

                    SaveData.putPrice(sku, details.getLocalPricing());
                    final String price = details.getLocalPricing();
                    // The label update is posted to the render thread because store callbacks may
                    // come from another thread; sku and price are captured for each product.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            if (purchaseButtons != null) {
                                for (TextLabel priceLabel : purchaseButtons) {
                                    // Skips labels without a parent and updates only the one named
                                    // after this sku.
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
            // A single save covers all prices written in the loop.
            SaveData.save();
        }
    }

    /**
     * Only "combo_3" is granted here; other SKUs delivered to this observer are ignored. With 3
     * saved bombs, for example, the total becomes 8. Persistence and counter refresh happen before
     * the feedback is posted.
     */
    private void grantPurchase(String sku) {
        if ("combo_3".equals(sku)) {
            SaveData.addCoins(12000);
            SaveData.putInt("Boom", SaveData.getInt("Boom", 0) + 5);
            SaveData.putInt("Thunder", SaveData.getInt("Thunder", 0) + 5);
            SaveData.putInt("Color", SaveData.getInt("Color", 0) + 5);
            SaveData.save();
            updateIconCounts();

            // Message, sound, analytics event and the optional callback run on the render thread,
            // because this method is reached from store callbacks.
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

    /**
     * A missing store makes the tap do nothing.
     */
    private void startPurchase(String sku) {
        PurchaseManager client = ServiceLocator.getInstance().getPlatform().store;
        if (client != null) {
            client.purchase(sku);
        }
    }

    /**
     * Missing keys read as 0, so a new save shows zero boosters.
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
        PurchaseManager client = ServiceLocator.getInstance().getPlatform().store;
        if (client != null) {
            client.purchaseRestore();
        }
    }

    /**
     * Registers "combo_3" as a consumable and installs the observer; the true argument has gdx-pay
     * fetch product information during install, which refreshPrices relies on.
     */
    public void initBilling(){
        PurchaseManagerConfig config = new PurchaseManagerConfig();

        config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("combo_3"));

        config.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_LICENSE_KEY");

        ServiceLocator.getInstance().getPlatform().store.install(new PurchaseObserver() {
            // After install completes, restore is requested first and then prices are read.
            @Override
            public void handleInstall() {
                restorePurchases();
                refreshPrices();
            }

            @Override
            public void handlePurchase(Transaction p) {

                // Only transactions in the purchased state reach grantPurchase.
                if (!p.isPurchased()) {
                    return;
                }
                String sku = p.getIdentifier();

                grantPurchase(sku);
            }

            @Override
            public void handleRestore(Transaction[] purchases) {
                // Each restored transaction that is purchased goes through the same grant as a new
                // purchase; null or unpurchased entries are skipped.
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

    /**
     * Replaces any earlier callback; it runs after each grant of this panel's bundle.
     */
    public void setPurchaseListener(BoardHost.Callback callback) {
        this.purchaseListener = callback;
    }
}
