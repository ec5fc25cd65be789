package game.board;

import app.ui.GameAssets;
import game.winscreen.BuyCoinDialog;
import levels.Callbacks.Callback;
import levels.SaveData;

/**
 * Shows the saved coin total, with a plus control that opens the coin shop.
 */
public class CoinBar extends x2.e_2 {
    private TextureSprite plusButton;
    private int coinCount = 0;
    private TextLabel coinLabel;

    public CoinBar() {
        buildUi();
    }

    public void buildUi() {
        x2.b_2 bg = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin_bg2"));
        bg.l0(1);
        bg.n0(3, 1);
        bg.u0(x2.i_2.disabled);
        G0(bg);
        s0(bg.J(), bg.y());

        x2.b_2 coinIcon = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin"));
        coinIcon.l0(1);
        coinIcon.u0(x2.i_2.disabled);
        coinIcon.n0(-14, 1);
        G0(coinIcon);

        // Seeded from saved data, so the label matches the stored total when the bar is built.
        coinCount = SaveData.getCoins();
        coinLabel = new TextLabel(coinCount + "", "button");
        coinLabel.u0(x2.i_2.disabled);
        coinLabel.n0(coinIcon.K() + coinIcon.J() + 3f, 8f);
        G0(coinLabel);

        plusButton = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin_plus"));
        plusButton.l0(1);
        plusButton.u0(x2.i_2.disabled);
        plusButton.q0(1.1f);
        plusButton.n0(114f, 1f);
        G0(plusButton);

        final CoinBar _this = this;
        // opens the coin shop and refreshes the label once a purchase is done
        l(new x2.g_2() {
            @Override
            public boolean i(x2.f_2 event, float x, float y, int pointer, int button) {
                BuyCoinDialog dlg = new BuyCoinDialog();
                _this.G().P(dlg);
                dlg.setPurchaseListener(new Callback() {
                    @Override
                    public void onDone() {
                        // Re-reads the saved total instead of using coinCount, so the label
                        // reflects what the purchase stored.
                        coinLabel.setNumber(SaveData.getCoins());
                    }
                });
                return true;
            }
        });
    }

    /**
     * Updates the field and label only; saved data is not written here.
     */
    public void setCoinCount(int num) {
        coinCount = num;
        coinLabel.setText(num + "");
    }

    public void hidePlusButton() {
        u0(x2.i_2.disabled);
        if (plusButton != null) plusButton.w0(false);
    }
}
