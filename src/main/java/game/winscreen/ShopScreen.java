/*
 * Lays out the gold shop over a paused level: GoldShopDialog centred in the panel, a back button
 * above it and a coin bar on the same row. Each purchase refreshes the coin bar from the saved
 * coin count. Back plays the exit and then finishes this screen.
 */
package game.winscreen;

import app.ui.GameAssets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.board.ActionButton;
import game.board.CoinBar;
import game.board.GoldShopDialog;
import levels.SaveData;
import screens.GameState;

/**
 * The shop the pause menu opens over a level: the gold packs of GoldShopDialog with the coin
 * counter above them. Back closes it and leaves the pause menu open.
 */
public class ShopScreen extends BaseScreen {
    /** game is the level under the shop; the pause menu keeps it paused. */
    public ShopScreen(GameState game) {
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        GoldShopDialog shop = new GoldShopDialog(false);
        shop.setPosition((PANEL_WIDTH - shop.getWidth()) / 2, (root.getHeight() - shop.getHeight()) / 2);
        root.addActor(shop);

        ActionButton btnBack = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_back"));
        // The back button sits at the left, 130 above the shop's top edge.
        btnBack.setPosition(17, shop.getY() + shop.getHeight() + 130);
        root.addActor(btnBack);
        btnBack.setClickAction(Actions.run(() -> exit(Actions.run(this::finish))));

        final CoinBar coinCounter = new CoinBar();
        coinCounter.setPosition(475, btnBack.getY() + (btnBack.getHeight() - coinCounter.getHeight()) / 2);
        coinCounter.hidePlusButton();
        root.addActor(coinCounter);
        // The shop reports each purchase through this callback. The counter rereads SaveData
        // rather than adding the amount bought.
        shop.setPurchaseCallback(() -> coinCounter.setCoinCount(SaveData.getCoins()));
    }
}
