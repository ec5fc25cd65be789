/*
 * A prompt asking the player to rate the app. It slides up from the bottom with an animated lion
 * banner, a message and Rate and Later buttons. Creating the dialog stores the current time under
 * "date_firstlaunch". Rate logs a "yes", stores the "dontshowagain" flag, slides out, finishes and
 * then asks the platform to open its rating page. Later logs a "no", slides out and finishes
 * without storing anything.
 */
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
        // Each new dialog overwrites "date_firstlaunch" with the current time in milliseconds and
        // saves at once.
        SaveData.putLong("date_firstlaunch", System.currentTimeMillis());
        SaveData.save();
    }

    /**
     * afterEnter runs only once the slide-in has finished.
     */
    @Override
    protected void enter() {
        UiFactory.slideInFromBottom(root, Actions.run(new Runnable() {
            @Override
            public void run() {
                afterEnter();
            }
        }));
    }

    /**
     * Unlike the mission screen, leaving plays no sound and does not set a state here.
     */
    @Override
    protected void exit(RunnableAction complete) {
        UiFactory.slideOutToBottom(root, complete);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Actor bg = UiFactory.createWinBackground();
        bg.setPosition(77, 262);
        root.addActor(bg);

        // Its x is the background's horizontal centre. The bottom origin makes the 0.9 scale
        // shrink it toward its base, so it stays on the background's top.
        LionBanner banner = UiFactory.createSpriteFromPak("lion_congra", "win_congra");
        banner.setPosition(bg.getX() + bg.getWidth() / 2, bg.getY() + 107);
        banner.setAnimation("rate");
        banner.setOrigin(Align.bottom);
        banner.setScale(0.9f);
        root.addActor(banner);

        // The localized "rate_us" string is used as a format with one string placeholder, which
        // receives a fixed app name.
        TextLabel message = new TextLabel(String.format(Localization.getInstance().getString("rate_us"), "Jewel Ancient 2"), "dialog_text");
        message.setWidth(bg.getWidth() - 30);
        message.setPosition(bg.getX() + 15, bg.getY() + 315);
        message.setAlignment(Align.center);
        message.setWrap(true);
        message.setFontScale(Localization.getInstance().getFloat("rate_dialog_content"));
        root.addActor(message);

        final ActionButton btnRate = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_green_medium"));
        btnRate.setPosition(bg.getX() + 269, bg.getY() + 25);
        TextLabel rateLabel = new TextLabel(Localization.getInstance().getString("rate_now"), "button");
        rateLabel.setFontScale(Localization.getInstance().getFloat("rate_dialog_rate_now"));
        // Centred horizontally on the button by the label's preferred width, 22 px above the
        // button's bottom.
        rateLabel.setPosition((btnRate.getWidth() - rateLabel.getPrefWidth()) / 2, 22);
        btnRate.addActor(rateLabel);
        root.addActor(btnRate);
        btnRate.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "yes");
                // The choice is kept: "dontshowagain" (SaveData.isRated) stops the offers.
                SaveData.putBoolean("dontshowagain", true);
                SaveData.save();
                exit(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // Runs after finish, so the rating page is requested only once the dialog
                        // is gone.
                        ServiceLocator.getInstance().getPlatform().rateApp();
                    }
                }));
            }
        }));

        final ActionButton btnLater = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_gray_medium"));
        btnLater.setPosition(bg.getX() + 44, btnRate.getY());
        TextLabel laterLabel = new TextLabel(Localization.getInstance().getString("later"), "button");
        laterLabel.setFontScale(Localization.getInstance().getFloat("rate_dialog_rate_now"));
        laterLabel.setPosition((btnRate.getWidth() - laterLabel.getPrefWidth()) / 2, 22);
        btnLater.addActor(laterLabel);
        root.addActor(btnLater);
        // Later logs the refusal and closes the dialog; no flag is saved, so this choice alone
        // does not stop later offers.
        btnLater.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "no");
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
