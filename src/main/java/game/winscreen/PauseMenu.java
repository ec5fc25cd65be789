package game.winscreen;

import app.ui.GameAssets;
import app.ui.UiFactory;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.board.ActionButton;
import game.board.BackgroundPicker;
import game.board.MusicToggle;
import game.board.TextLabel;
import game.board.TextureSprite;
import game.board.ToggleButton;
import levels.Level;
import levels.SaveData;
import managers.Localization;
import managers.ServiceLocator;
import screens.GameState;

import java.util.ArrayList;

/**
 * Pause screen with four buttons stacked 122 px apart from y = 250: shop, home, replay and
 * continue. Sound and music toggles sit at the left, and after 0.2 s there may be a button for a
 * random unused background. Home, replay and continue each slide the menu out first and do their
 * work only in the completion action. A tap on the touch area calls onTouched, the back key
 * resumes the game, and closing hides the banner.
 */
public class PauseMenu extends BaseScreen {
    private GameState game;
    private Level level;

    public PauseMenu(GameState game) {
        this.game = game;
    }

    /**
     * Builds an icon plus label row and centres it on the button, raised 9 px. The row is icon
     * width + 5 + label preferred width wide; a 60 px icon and a 100 px label give 165 px.
     */
    private void addButton(ActionButton button, TextureRegion img, String label) {
        Group content = new Group();
        Actor icon = new TextureSprite(img);
        content.addActor(icon);
        TextLabel text = new TextLabel(label, "button");
        text.setPosition(icon.getWidth() + 5, (icon.getHeight() - text.getHeight()) / 2);
        text.setFontScale(Localization.getInstance().getFloat("pause_button"));
        content.addActor(text);
        content.setSize(text.getX() + text.getPrefWidth(), text.getHeight());
        content.setPosition((button.getWidth() - content.getWidth()) / 2, (button.getHeight() - content.getHeight()) / 2 + 9);
        button.addActor(content);
    }

    private int coins = 0;

    @Override
    protected void buildLayout() {
        super.buildLayout();

        this.level = game.getLevel();
        coins = SaveData.getCoins();
        // The numeric mode index, used both in the fail-count key and as the interstitial
        // argument.
        final int mode = Level.GameMode.toIndex(level.mode);

        float cy = 250;
        ActionButton shopButton = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_button_bg_green"));
        shopButton.setOrigin(Align.center);
        addButton(shopButton, GameAssets.getDialogScreen().findRegion("shop_icon"), Localization.getInstance().getString("btn_shop"));
        shopButton.setPosition(196, cy);
        root.addActor(shopButton);
        shopButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {

                // The shop opens as a child actor on top of this menu, which stays in place
                // underneath.
                addActor(new ShopScreen(game));

            }
        }));

        cy += 122;
        ActionButton btnHome = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_button_bg"));
        btnHome.setOrigin(Align.center);
        addButton(btnHome, GameAssets.getDialogScreen().findRegion("home_icon"), Localization.getInstance().getString("btn_home"));
        btnHome.setPosition(shopButton.getX(), cy);
        root.addActor(btnHome);

        btnHome.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Slides out, finishes, then asks the ServiceLocator to show the LEVEL screen.
                exit(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL);
                    }
                }));
            }

        }));
        cy += 122;

        ActionButton btnReplay = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_button_bg"));
        btnReplay.setOrigin(Align.center);
        addButton(btnReplay, GameAssets.getDialogScreen().findRegion("replay_icon"), Localization.getInstance().getString("btn_replay"));
        btnReplay.setPosition(btnHome.getX(), cy);
        root.addActor(btnReplay);

        btnReplay.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                exit(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The fail count is recorded only when level.movesUsed is above 10. The
                        // key is the mode index, "_Fail" and the level number, for example
                        // "2_Fail15".
                        if (level.movesUsed > 10) {
                            // A level's first counted failure stores 1, since the default read is
                            // 0.
                            int failCount = SaveData.getInt(mode + "_Fail" + level.levelNumber, 0) + 1;
                            SaveData.putInt(mode + "_Fail" + level.levelNumber, failCount);
                            SaveData.save();
                        }
                        finish();
                        ServiceLocator.getInstance().getPlatform().logEvent("level_process", "process", "Retry");
                        game.restartLevel();
                    }
                }));
                // The interstitial is requested right at the tap, while the slide-out is still
                // running, not after restartLevel.
                ServiceLocator.getInstance().getPlatform().showInterstitial(Level.GameMode.toIndex(level.mode));
            }
        }));

        cy += 122;
        ActionButton btnContinue = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_button_bg_green"));
        btnContinue.setOrigin(Align.center);
        addButton(btnContinue, GameAssets.getDialogScreen().findRegion("continue_icon"), Localization.getInstance().getString("btn_continue"));
        btnContinue.setPosition(shopButton.getX(), cy);
        root.addActor(btnContinue);

        btnContinue.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Continue slides out, then finishes and resumes the game.
                exit(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        game.resume();
                    }
                }));
            }
        }));

        ToggleButton btnSound = new ToggleButton(GameAssets.getDialogScreen().findRegion("btn_sound"), GameAssets.getDialogScreen().findRegion("btn_sound_off"));
        // Each toggle sits at x = 20, level with the shop row and the home row (250 + 122).
        btnSound.setPosition(20, shopButton.getY());
        root.addActor(btnSound);
        MusicToggle btnMusic = new MusicToggle(GameAssets.getDialogScreen().findRegion("btn_music"), GameAssets.getDialogScreen().findRegion("btn_music_off"));
        btnMusic.setPosition(20, shopButton.getY() + 122);
        root.addActor(btnMusic);

        // The background offer is built 0.2 s later, through an action on this screen, not while
        // the layout is being built.
        addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (BackgroundPicker.getPackages().size() > 0) {
                    // A random index into a copy of the package list. Rejected names are removed
                    // from the copy, so each one is tried at most once.
                    int n = MathUtils.random(0, BackgroundPicker.getPackages().size() - 1);
                    ArrayList<String> list = new ArrayList<>(BackgroundPicker.getPackages());
                    // A candidate whose image file is missing or that is already marked used is
                    // dropped. If no candidates remain, the menu shows no background button.
                    while (!UiFactory.assetExists("backgrounds/pr_" + list.get(n) + ".jpg")
                            || SaveData.isBackgroundUsed(list.get(n))) {
                        list.remove(n);
                        if (list.size() == 0) {
                            return;
                        }
                        n = MathUtils.random(0, list.size() - 1);
                    }
                    final String name = list.get(n);
                    final ActionButton btnBackground = new ActionButton(GameAssets.loadTexture("backgrounds/pr_" + list.get(n) + ".jpg"), 550, 210);
                    // Centred in the panel width, with its top 30 px below the shop row's y of
                    // 250.
                    btnBackground.setPosition((PANEL_WIDTH - btnBackground.getWidth()) / 2, 250 - btnBackground.getHeight() - 30);
                    btnBackground.setClickAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Hands the chosen name to the platform; the menu itself does not
                            // close or change.
                            ServiceLocator.getInstance().getPlatform().saveBackground(name);
                        }
                    }));
                    root.addActor(btnBackground);
                }
            }
        })));

        // The full-screen touch area is made tappable, so any tap on it reaches onTouched.
        touchArea.setTouchable(Touchable.enabled);
        touchArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onTouched();
            }
        });

        // Passes the top of the continue button plus 30 px as the panel position, with centre
        // alignment.
        setPanelPosition(btnContinue.getY() + btnContinue.getHeight() + 30, Align.center);
    }

    /**
     * Resumes at once, without the slide-out the continue button plays.
     */
    @Override
    protected void onBack() {
        if (game != null) {
            game.resume();
        }
    }

    @Override
    protected void onClose() {
        ServiceLocator.getInstance().getPlatform().hideBanner();
    }

}
