/*
 * Shows the saved coin total as a bar with a background, a coin icon, a number label and a plus
 * sign, and opens a BuyCoinDialog when the bar is touched. Every child is made untouchable, so the
 * group's own listener gets each touch inside the group's bounds. After a purchase the label is
 * read again from SaveData. setCoinCount lets callers push a new total, and hidePlusButton turns
 * the bar into a display that cannot be tapped.
 */
package game.board;

import app.ui.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import game.winscreen.BuyCoinDialog;
import levels.BoardHost.Callback;
import levels.SaveData;
import com.badlogic.gdx.utils.Align;

public class CoinBar extends Group {
    private TextureSprite plusButton;
    private int coinCount = 0;
    private TextLabel coinLabel;

    public CoinBar() {
        buildUi();
    }

    public void buildUi() {
        Actor bg = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin_bg2"));
        bg.setOrigin(Align.center);
        bg.setPosition(3, 1);
        // Children ignore touches so hits reach the group listener added below.
        bg.setTouchable(Touchable.disabled);
        addActor(bg);
        // The group takes the background's size, so only these bounds take taps; children placed
        // outside them, such as the icon at x -14, still draw there.
        setSize(bg.getWidth(), bg.getHeight());

        Actor coinIcon = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin"));
        coinIcon.setOrigin(Align.center);
        coinIcon.setTouchable(Touchable.disabled);
        coinIcon.setPosition(-14, 1);
        addActor(coinIcon);

        // The label starts from the persisted total, and coinCount keeps that value.
        coinCount = SaveData.getCoins();
        coinLabel = new TextLabel(coinCount + "", "button");
        coinLabel.setTouchable(Touchable.disabled);
        coinLabel.setPosition(coinIcon.getX() + coinIcon.getWidth() + 3f, 8f);
        addActor(coinLabel);

        plusButton = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin_plus"));
        plusButton.setOrigin(Align.center);
        plusButton.setTouchable(Touchable.disabled);
        plusButton.setScale(1.1f);
        plusButton.setPosition(114f, 1f);
        addActor(plusButton);

        // The anonymous listener needs the group itself to reach its stage.
        final CoinBar _this = this;
        // opens the coin shop and refreshes the label once a purchase is done
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                BuyCoinDialog dlg = new BuyCoinDialog();
                // The dialog goes onto the bar's stage, so the bar must already be on a stage when
                // it is touched.
                _this.getStage().addActor(dlg);
                dlg.setPurchaseListener(new Callback() {
                    @Override
                    public void onComplete() {
                        coinLabel.setText(SaveData.getCoins() + "");
                    }
                });
                // Returning true claims the touch for this listener.
                return true;
            }
        });
    }

    /**
     * Shows the given total without saving it; a purchase through the dialog later sets the label
     * from SaveData instead.
     */
    public void setCoinCount(int num) {
        coinCount = num;
        coinLabel.setText(num + "");
    }

    public void hidePlusButton() {
        // Turning off touch for the whole group stops the purchase listener from firing.
        setTouchable(Touchable.disabled);
        if (plusButton != null) plusButton.setVisible(false);
    }
}
