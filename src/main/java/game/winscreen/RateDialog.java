package game.winscreen;

import sprites.LionBanner;
import app.ui.GameAssets;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import game.board.ActionButton;
import game.board.TextLabel;
import levels.SaveData;
import managers.Localization;
import managers.ServiceLocator;

public class RateDialog extends BaseScreen {
    public RateDialog() {
        // Every construction overwrites the stored "date_firstlaunch" with the current time and
        // saves at once.
        SaveData.putLong("date_firstlaunch", System.currentTimeMillis());
        SaveData.save();
    }

    @Override
    protected void enter() {
        UiFactory.slideInFromBottom(root, Actions.run(new Runnable() {
            @Override
            public void run() {
                afterEnter();
            }
        }));
    }

    @Override
    protected void exit(RunnableAction complete) {
        UiFactory.slideOutToBottom(root, complete);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Actor sp = UiFactory.createWinBackground();
        sp.setPosition(77, 262);
        root.addActor(sp);

        LionBanner sp2 = UiFactory.createSpriteFromPak("lion_congra", "win_congra");
        // Centered horizontally on the background. The bottom origin keeps the banner anchored
        // when it is scaled to 0.9.
        sp2.setPosition(sp.getX() + sp.getWidth() / 2, sp.getY() + 107);
        sp2.setAnimation("rate");
        sp2.setOrigin(Align.bottom);
        sp2.setScale(0.9f);
        root.addActor(sp2);

        // The game title is passed as the format argument into the localized "rate_us" text.
        TextLabel text2 = new TextLabel(String.format(Localization.getInstance().getString("rate_us"), "Jewel Ancient 2"), "dialog_text");
        text2.setWidth(sp.getWidth() - 30);
        text2.setPosition(sp.getX() + 15, sp.getY() + 315);
        text2.setAlignment(Align.center);
        text2.setWrap(true);
        text2.setFontScale(Localization.getInstance().getFloat("rate_dialog_content"));
        root.addActor(text2);

        final ActionButton btnRate = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_green_medium"));
        btnRate.setPosition(sp.getX() + 269, sp.getY() + 25);
        TextLabel text3 = new TextLabel(Localization.getInstance().getString("rate_now"), "button");
        text3.setFontScale(Localization.getInstance().getFloat("rate_dialog_rate_now"));
        // Centered after the font scale is set, using the preferred width.
        text3.setPosition((btnRate.getWidth() - text3.getPrefWidth()) / 2, 22);
        btnRate.addActor(text3);
        root.addActor(btnRate);
        btnRate.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "yes");
                // The choice is kept: "dontshowagain" (SaveData.isRated) stops the offers.
                SaveData.putBoolean("dontshowagain", true);
                SaveData.save();
                // The store page opens only after the slide-out completes and the dialog is
                // finished.
                exit(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        ServiceLocator.getInstance().getPlatform().rateApp();
                    }
                }));
            }
        }));

        final ActionButton btnLater = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_gray_medium"));
        btnLater.setPosition(sp.getX() + 44, btnRate.getY());
        TextLabel text4 = new TextLabel(Localization.getInstance().getString("later"), "button");
        text4.setFontScale(Localization.getInstance().getFloat("rate_dialog_rate_now"));
        text4.setPosition((btnRate.getWidth() - text4.getPrefWidth()) / 2, 22);
        btnLater.addActor(text4);
        root.addActor(btnLater);
        btnLater.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "no");
                // Later only closes the dialog; nothing else is stored here.
                exit(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }));
            }
        }));
    }

}
