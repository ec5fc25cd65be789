/*
 * Shows a coin shop and a one-time offer of 100 free coins for watching a rewarded video, then
 * plays a short animation of coins flying into the coin bar. Both the shop panel's purchase
 * callback and the video reward pass the coin bar's stage position to spawnCoins. That animation
 * refreshes the bar from SaveData and notifies the optional purchaseListener. coinCounter is
 * assigned at the very end of buildLayout, but the callbacks that read it only run later, after a
 * tap.
 */
package game.winscreen;

import app.ui.GameAssets;
import app.ui.UiFactory;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import game.board.ActionButton;
import game.board.CoinBar;
import game.board.CoinShopPanel;
import game.board.TextLabel;
import game.board.TextureActor;
import game.board.TextureSprite;
import levels.BoardHost;
import levels.SaveData;
import managers.Localization;
import managers.ServiceLocator;
import managers.SoundManager;

public class BuyCoinDialog extends BaseScreen {
    /**
     * Notified once per coin burst, after the last coin has landed; may stay null, in which case
     * nothing is told.
     */
    private BoardHost.Callback purchaseListener;
    /**
     * Both the flight target of the coins and the display refreshed after they land; its plus
     * button is hidden so the dialog offers no way to open another shop.
     */
    private CoinBar coinCounter;

    /**
     * x and y are stage coordinates of the point the coins fly to. If the dialog is not on a
     * stage, this returns after adding an empty layer, so no coins fly and the listener is not
     * called.
     */
    private void spawnCoins(final float x, final float y) {
        final Group layer = new Group();
        addActor(layer);
        if (getStage() == null) return;
        Actor blur = new TextureSprite(GameAssets.getDialogScreen().findRegion("blur"));
        // The blur fills the whole stage and is the layer's first child. The completion check
        // below counts on it being the one child that stays behind.
        blur.setSize(getStage().getWidth(), getStage().getHeight());
        layer.addActor(blur);

        float cx = getStage().getWidth() / 2;
        float cy = getStage().getHeight() / 2;

        for (int i = 0; i < 10; i++) {
            final TextureSprite coin = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin"));
            coin.setOrigin(Align.center);
            coin.setScale(0.1f);
            // Each coin starts on a 50 px grid within 150 px of the stage centre, since random(-3,
            // 3) is inclusive; a draw of 2 and -1 gives an offset of (+100, -50).
            coin.setPosition(cx + MathUtils.random(-3, 3) * 50, cy + MathUtils.random(-3, 3) * 50);
            layer.addActor(coin);

            // Each coin grows from 0.1 to 1.2 in 0.5 s, waits 0.5 s, then moves its bottom-left
            // corner to (x, y) in 0.4 s, so a burst lasts about 1.4 s.
            coin.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn),
                    Actions.delay(0.5f), Actions.moveTo(x, y, 0.4f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Removing the coin before the child count is checked is what lets the
                            // count fall to 1 after the tenth coin.
                            coin.remove();
                            SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                            // only the blur remains once the last coin has arrived
                            if (layer.getChildren().size == 1) {
                                layer.remove();
                                // The bar is set from the saved total rather than increased by an
                                // amount, so it shows whatever SaveData holds once the purchase or
                                // reward has been stored.
                                coinCounter.setCoinCount(SaveData.getCoins());
                                if (purchaseListener != null) {
                                    purchaseListener.onComplete();
                                }
                            }
                        }
                    })));
        }
    }

    /**
     * Lays everything out at fixed pixel positions anchored on the title image at (139, 600). The
     * background sits 22 px below the title, the free-coin strip 20 px below the background, and
     * the back button 25 px above the title.
     */
    @Override
    protected void buildLayout() {
        super.buildLayout();
        Actor titleBg = new TextureActor(GameAssets.getDialogScreen().findRegion("dlg_title"));
        titleBg.setPosition(139, 600);
        root.addActor(titleBg);
        TextLabel text = new TextLabel(Localization.getInstance().getString("buy_coin_title_dlg"), "fntTitle");
        text.setWidth(titleBg.getWidth() - 30);
        text.setPosition(titleBg.getX() + 15, titleBg.getY() + 20);
        text.setAlignment(Align.center);
        text.setFontScale(Localization.getInstance().getFloat("shop_title"));
        root.addActor(text);

        Actor bg = UiFactory.createWinBackground();
        // The background's top edge ends up 22 px under the title; for a height H its y is 600 -
        // 22 - H.
        bg.setPosition(77, titleBg.getY() - 22 - bg.getHeight());
        root.addActor(bg);

        CoinShopPanel shopPanel = new CoinShopPanel(true);
        shopPanel.setPosition(bg.getX() + 30, bg.getY() + 50);
        // The purchase callback only starts the animation. The target is the coin bar's local (0,
        // 0), its bottom-left corner, converted to stage coordinates.
        shopPanel.setPurchaseCallback(new BoardHost.Callback() {
            @Override
            public void onComplete() {
                Vector2 v = coinCounter.localToStageCoordinates(new Vector2(0, 0));
                spawnCoins(v.x, v.y);
            }
        });
        root.addActor(shopPanel);

        final Actor freeCoinBg = new TextureActor(GameAssets.getDialogScreen().findRegion("free_coin_bg"));

        // The strip is its own group so that the whole offer can slide out and be removed in one
        // step; its children are positioned relative to it.
        final Group freeCoinGroup = new Group();
        freeCoinGroup.setSize(freeCoinBg.getWidth(), freeCoinBg.getHeight());
        freeCoinGroup.setPosition(76, bg.getY() - freeCoinGroup.getHeight() - 20);
        root.addActor(freeCoinGroup);

        freeCoinGroup.addActor(freeCoinBg);

        Actor freeTxtBg = new TextureActor(GameAssets.getDialogScreen().findRegion("free_coin_text"));
        freeTxtBg.setPosition(30, 29);
        freeCoinGroup.addActor(freeTxtBg);

        TextLabel freeLabel = new TextLabel(Localization.getInstance().getString("free_coins"), "fntScore");
        freeLabel.setPosition(freeTxtBg.getX() + 80, freeTxtBg.getY() - 10);
        freeLabel.setFontScale(Localization.getInstance().getFloat("free_coins"));
        freeCoinGroup.addActor(freeLabel);

        ActionButton btnVideo = UiFactory.createFreeVideoButton();
        btnVideo.setPosition(300, 21);
        freeCoinGroup.addActor(btnVideo);

        Actor spinner = new TextureSprite(GameAssets.getMainIconEffect().findRegion("win_item2"));
        spinner.setOrigin(Align.center);
        spinner.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(10, 0.15f)));
        // Centred on the video button and lifted 9 px, the same 9 px lift the pause menu gives its
        // button content.
        spinner.setPosition(btnVideo.getX() + (btnVideo.getWidth() - spinner.getWidth()) / 2, btnVideo.getY() + (btnVideo.getHeight() - spinner.getHeight()) / 2 + 9);
        spinner.setScale(.8f);
        freeCoinGroup.addActorAfter(btnVideo, spinner);

        // Moving the button to the end of the group's children makes it draw over spinner and take
        // the taps there (adding it again to the same group would leave it where it is).
        btnVideo.toFront();
        // A tap logs the event and requests a rewarded video. Dismissing it does nothing, so the
        // button stays and can be tried again. A reward credits 100 coins, animates them, and
        // slides the strip out and removes it, so the offer is used at most once per dialog.
        btnVideo.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.getInstance().getPlatform().logEvent("my_ads", "video_reward", "purchase_100_coin");
                ServiceLocator.getInstance().getPlatform().showRewardedVideo(new BoardHost.RewardCallback() {
                    @Override
                    public void onRewarded() {
                        SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                        SaveData.addCoins(100);
                        // Saved before spawnCoins so the bar refresh at the end of the animation
                        // reads the new total.
                        SaveData.save();
                        Vector2 v = coinCounter.localToStageCoordinates(new Vector2(0, 0));
                        spawnCoins(v.x, v.y);
                        UiFactory.slideOutRight(freeCoinGroup, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                freeCoinGroup.remove();
                            }
                        }));
                    }

                    @Override
                    public void onDismissed() {
                    }
                });


            }
        }));
        ActionButton btnBack = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_back"));
        btnBack.setPosition(17, titleBg.getY() + titleBg.getHeight() + 25);
        root.addActor(btnBack);
        // Back slides the dialog out and finishes it only when the slide ends; the purchase
        // listener is not called on this path.
        btnBack.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                exit(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }));
            }
        }));

        coinCounter = new CoinBar();
        // Vertically centred on the back button, at a fixed x of 475.
        coinCounter.setPosition(475, btnBack.getY() + (btnBack.getHeight() - coinCounter.getHeight()) / 2);
        coinCounter.hidePlusButton();
        root.addActor(coinCounter);

    }

    /**
     * Replaces any earlier listener. It only takes effect for coin bursts that finish after it is
     * set.
     */
    public void setPurchaseListener(BoardHost.Callback listener) {
        this.purchaseListener = listener;
    }
}
