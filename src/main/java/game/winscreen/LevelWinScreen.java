/*
 * Shows the result of a won level, records it in SaveData and lets the player go home, replay or
 * move to the next level. buildLayout reads the previous best score and works out the stars. It
 * saves the score, stars and progress, sends analytics, and creates the title, score board,
 * free-coin offer, a combo pack, the coin counter and the bottom buttons. offerVideoReward sets
 * state to IncreasePoint. From then on, act counts the score label up each frame, and when it
 * reaches the target it lights the earned stars, may show a new-best banner and later checks for
 * the rate dialog. Each lit star flies a coin that pays 10 of pendingCoins, and the home, replay
 * and next-level buttons pass through awardPendingCoins so unpaid star coins are saved before the
 * screen closes.
 */
package game.winscreen;

import game.board.ActionButton;
import game.board.ComboBundle2;
import game.board.ComboBundle3;
import game.board.ComboBundle4;
import game.board.ComboPackDialog;
import game.board.CoinBar;
import game.board.EffectActor;
import game.board.TextLabel;
import game.board.TextureActor;
import game.board.TextureSprite;
import app.ui.GameAssets;
import app.ui.UiFactory;
import levels.Level;
import levels.BoardHost.Callback;
import levels.BoardHost.RewardCallback;
import levels.SaveData;
import screens.GameState;
import managers.Localization;
import managers.ServiceLocator;
import managers.ServiceLocator.ScreenType;
import managers.SoundManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class LevelWinScreen extends BaseScreen {
    /**
     * Null until offerVideoReward sets IncreasePoint, so act does no counting before that; the
     * count-up switches it to Active when it finishes.
     */
    private State state;

    // Layout
    private Group scoreBoard;
    /**
     * Holds the free-coin offer; a rewarded video slides it out and sets it to null, and the null
     * checks stop a second reward from animating a group that is already gone.
     */
    private Group freeCoinGroup;
    private Group shareGroup;
    private TextLabel scoreLabel;
    /**
     * Created late in buildLayout; the coin flights, bursts and purchase callbacks all read it,
     * and they only run after the build has finished.
     */
    private CoinBar coinCounter;

    // Score
    private int displayedPoints;
    /**
     * displayedPoints is what the label shows while counting up; targetPoints is this game's score
     * and is the value the count stops at.
     */
    private int targetPoints;
    /**
     * Holds the best score from before this game; buildLayout saves a higher score without
     * updating this field, so the label and the new-best check compare against the old value.
     */
    private int bestScore;
    /**
     * Always 1 to 3: one star for any win, more when the level's star2Score or star3Score is
     * reached.
     */
    private int starCount;
    /**
     * Index of the level's game mode, used in save keys and analytics; mode 1 never shows the
     * new-best banner, and mode 2 gets the hard-map dialog on the last level.
     */
    private int mode;

    // Coins
    private int coins;
    /**
     * Star coins not yet paid: set to starCount * 10, lowered by 10 for each coin that reaches the
     * counter, and set to 0 by awardPendingCoins once the rest is paid.
     */
    private int pendingCoins;

    private Level level;
    private boolean perfectBonus = false;
    /**
     * Set when the video-offer dialog is shown; it also stops the rate dialog from appearing on
     * the same screen.
     */
    private boolean videoShown = false;
    private GameState game;

    public LevelWinScreen(GameState game) {
        super();
        SoundManager.getInstance().play(SoundManager.SoundEvent.DailyReward);
        ServiceLocator.getInstance().getPlatform().logEvent("level_process", "process", "Win");
        this.game = game;
    }

    // ── Coin flight when a star lights up ─────────────────────────────────

    private void flyCoinToCounter(float fromX, float fromY) {
        // Starts invisible at the star, fades in over 0.1s, flies to just inside the counter over
        // 1s and fades out over 0.1s, so each coin lands about 1.2s after it starts.
        final TextureSprite coin = new TextureSprite(
                GameAssets.getDialogScreen().findRegion("coin"));
        coin.setPosition(fromX, fromY);
        coin.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        coin.setScale(1.25F);
        root.addActor(coin);
        SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
        coin.addAction(Actions.sequence(
                Actions.alpha(1.0F, 0.1F),
                Actions.moveTo(coinCounter.getX() + 5.0F, coinCounter.getY() + 5.0F, 1.0F),
                Actions.alpha(0F, 0.1F),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Pays only while star coins remain unpaid. If awardPendingCoins has
                        // already paid them, a coin still in the air lands without adding more, so
                        // no coin is counted twice.
                        if (pendingCoins > 0) {
                            SaveData.addCoins(10);
                            SaveData.save();
                            pendingCoins -= 10;
                        }
                        coin.remove();
                        // Refreshed from SaveData, so the counter shows the saved total even if
                        // nothing was added.
                        coinCounter.setCoinCount(SaveData.getCoins());
                    }
                })));
    }

    /**
     * Plays a ten-coin burst in the middle of the screen over a full-screen blur and pays the
     * whole reward once, when the last coin reaches (targetX, targetY). The group is added to the
     * screen itself, not to root.
     */
    private void burstCoins(final float targetX, final float targetY, final int reward) {
        final Group burstGroup = new Group();
        addActor(burstGroup);

        Actor overlay = new TextureSprite(GameAssets.getDialogScreen().findRegion("blur"));
        overlay.setSize(game.getWidth(), game.getHeight());
        burstGroup.addActor(overlay);

        float cx = game.getWidth() / 2F;
        float cy = game.getHeight() / 2F;

        for (int i = 0; i < 10; i++) {
            final TextureSprite coin = new TextureSprite(
                    GameAssets.getDialogScreen().findRegion("coin"));
            coin.setOrigin(Align.center);
            coin.setScale(0.1F);
            // Each coin lands on a 7×7 grid cell within ±150 px of the screen centre, in steps of
            // 50 px; two coins can share a cell.
            coin.setPosition(MathUtils.random(-3, 3) * 50 + cx, MathUtils.random(-3, 3) * 50 + cy);
            burstGroup.addActor(coin);
            // Each coin pops from 0.1 to 1.2 scale in 0.5s, holds for 0.5s and then flies to the
            // target in 0.4s, so the reward arrives about 1.4s after the burst starts.
            coin.addAction(Actions.sequence(
                    Actions.scaleTo(1.2F, 1.2F, 0.5F, Interpolation.bounceIn),
                    Actions.delay(0.5F),
                    Actions.moveTo(targetX, targetY, 0.4F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            coin.remove();
                            SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                            // Only the overlay is left once the last coin has arrived
                            if (burstGroup.getChildren().size == 1) {
                                // The group and overlay are removed only after the tenth coin, and
                                // the reward is added and saved at that point, so the payout
                                // happens once per burst.
                                burstGroup.remove();
                                SaveData.addCoins(reward);
                                SaveData.save();
                                coinCounter.setCoinCount(SaveData.getCoins());
                            }
                        }
                    })));
        }
    }

    /**
     * The star begins twelve times too large and invisible, and after delay it shrinks to normal
     * size with a bounce while fading in. When the animation ends it plays a sound, launches a
     * coin, starts the star background effect and fades in the lion overlay 0.2s later.
     */
    private void showStar(final float starCenterX, final float starCenterY,
                          final float delay, final float rotation) {
        Actor star = new TextureSprite(GameAssets.getDialogScreen().findRegion("win_star_star"));
        star.setTouchable(Touchable.disabled);
        star.setOrigin(star.getWidth() / 2F, star.getHeight() / 2F);
        star.rotateBy(rotation);
        // The passed point is the star slot's corner; offsets of 37/11 for the star, 56/63 for the
        // effect and 36/61 for the lion place the layers around the same slot.
        star.setPosition(starCenterX + 37F, starCenterY + 11F);
        star.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        star.setScale(12.0F, 12.0F);
        root.addActor(star);

        star.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.parallel(
                        Actions.alpha(1.0F, 0.2F),
                        Actions.scaleTo(1.0F, 1.0F, 0.4F, Interpolation.bounceOut)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().play(SoundManager.SoundEvent.Select);
                        // Every caller in this class passes 0, 0.4 or 0.8, so every lit star
                        // launches a coin.
                        if (delay >= 0) {
                            coins++;
                            flyCoinToCounter(starCenterX + 20F, starCenterY + 20F);
                        }
                        EffectActor starEffect = new EffectActor(
                                "effects/win_star_bg2.xml",
                                GameAssets.getLanguage());
                        starEffect.setPosition(starCenterX + 56F, starCenterY + 63F);
                        root.addActor(starEffect);
                        starEffect.start();

                        Actor lion = new TextureSprite(
                                GameAssets.getDialogScreen().findRegion("win_star_lion"));
                        lion.setPosition(starCenterX + 36.0F, starCenterY + 61.0F);
                        lion.setColor(1.0F, 1.0F, 1.0F, 0.0F);
                        lion.addAction(Actions.sequence(
                                Actions.delay(0.2F),
                                Actions.alpha(1.0F, 0.3F)));
                        root.addActor(lion);
                    }
                })));
    }

    /**
     * Draws the empty star behind each slot; it fades in over 0.2s after delay, and the lit star
     * from showStar later covers it at the same slot.
     */
    private void showGreyStar(float centerX, float centerY, float rotation, float delay) {
        Actor star = new TextureSprite(GameAssets.getDialogScreen().findRegion("win_star_grey"));
        star.setOrigin(star.getWidth() / 2F, star.getHeight() / 2F);
        star.rotateBy(rotation);
        star.setPosition(centerX, centerY);
        star.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        root.addActor(star);
        star.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.alpha(1.0F, 0.2F)));
    }

    /**
     * The score label starts at "0"; act counts it up to targetPoints.
     */
    private void showScoreLabels() {
        // The best box sits 246 px right of the score board's left edge and the score box 16 px
        // right of it, both 43 px up; each value label is placed 5 px after its caption's measured
        // width, so longer localized captions push the number right.
        Actor bestBg = new TextureActor(GameAssets.getDialogScreen().findRegion("score_bg"));
        bestBg.setPosition(scoreBoard.getX() + 246, scoreBoard.getY() + 43);
        root.addActor(bestBg);

        TextLabel bestLabel = new TextLabel(
                Localization.getInstance().getString("best"), "fntScore");
        bestLabel.setPosition(bestBg.getX() + 12F, bestBg.getY() + 5F);
        bestLabel.setFontScale(Localization.getInstance().getFloat("win_text"));
        root.addActor(bestLabel);

        // Shows bestScore, which was read before this game's score was saved, so a new best still
        // displays the previous value here.
        TextLabel bestValue = new TextLabel("" + bestScore, "dialog_text");
        bestValue.setFontScale(0.85F);
        bestValue.setPosition(bestLabel.getX() + bestLabel.getWidth() + 5F,
                bestLabel.getY() - 3F);
        root.addActor(bestValue);

        Actor scoreBg = new TextureActor(GameAssets.getDialogScreen().findRegion("score_bg"));
        scoreBg.setPosition(scoreBoard.getX() + 16, scoreBoard.getY() + 43);
        root.addActor(scoreBg);

        TextLabel scoreCaption = new TextLabel(
                Localization.getInstance().getString("win_score"), "fntScore");
        scoreCaption.setFontScale(Localization.getInstance().getFloat("win_text"));
        scoreCaption.setPosition(scoreBg.getX() + 12, scoreBg.getY() + 5);
        root.addActor(scoreCaption);

        scoreLabel = new TextLabel("0", "dialog_text");
        scoreLabel.setFontScale(0.85F);
        scoreLabel.setPosition(scoreCaption.getX() + scoreCaption.getWidth() + 5F, scoreCaption.getY() - 3F);
        root.addActor(scoreLabel);
    }

    // ── Dialogs and callbacks ──────────────────────────────────────────────

    private void showRateDialog() {
        RateDialog dlg = new RateDialog();
        dlg.setCallback(new Callback() {
            @Override
            public void onComplete() {
                // Refreshes the local coin count from SaveData after the dialog closes, in case
                // the dialog changed the balance.
                coins = SaveData.getCoins();
            }
        });
        addActor(dlg);
    }

    @Override
    protected void offerVideoReward() {
        // Setting IncreasePoint starts the score count-up in act.
        state = State.IncreasePoint;
        SoundManager.getInstance().play(SoundManager.SoundEvent.Firework);

        // Read before the increment, so the offer test below uses the old count. For example, a
        // stored 15 becomes 16, the test sees 15 and passes, and the offer then resets the count
        // to 0.
        final int watchCount = SaveData.getInt("countWatchVideoFor100Coins", 0);
        SaveData.putInt("countWatchVideoFor100Coins", watchCount + 1);
        SaveData.save();

        ServiceLocator.getInstance().getPlatform().showInterstitial(
                new Callback() {
                    @Override
                    public void onComplete() {
                        // Needs at least 15 earlier win screens since the last reset and a
                        // launch_count of at least 3; otherwise only the interstitial runs.
                        if (watchCount >= 15 &&
                                SaveData.getInt("launch_count") >= 3) {
                            videoShown = true;
                            SaveData.putInt("countWatchVideoFor100Coins", 0);
                            SaveData.save();

                            VideoOfferDialog dlg = new VideoOfferDialog(new Callback() {
                                @Override
                                public void onComplete() {
                                    ServiceLocator.getInstance().getPlatform().showRewardedVideo(
                                            new RewardCallback() {
                                                @Override
                                                public void onRewarded() {
                                                    SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                                                    // The counter's own origin converted to stage
                                                    // coordinates, since the burst group is added
                                                    // outside root and needs stage positions.
                                                    Vector2 coinPos = coinCounter.localToStageCoordinates(new Vector2(0F, 0F));
                                                    burstCoins(coinPos.x, coinPos.y, 100);
                                                    if (freeCoinGroup != null) {
                                                        UiFactory.slideOutRight(freeCoinGroup, Actions.run(new Runnable() {
                                                            public void run() {
                                                                freeCoinGroup.remove();
                                                                freeCoinGroup = null;
                                                            }
                                                        }));
                                                    }
                                                }

                                                @Override
                                                public void onDismissed() {
                                                }
                                            });
                                }
                            });
                            addActor(dlg);
                        }
                    }
                });
    }

    @Override
    protected void enter() {
        // offerVideoReward, and with it the score count-up, starts only when the slide-in has
        // finished.
        UiFactory.slideInFromBottom(root, Actions.run(new Runnable() {
            public void run() {
                offerVideoReward();
            }
        }));
    }

    @Override
    protected void awardPendingCoins(RunnableAction callback) {
        super.awardPendingCoins(callback);
        // Pays in one step whatever star coins have not flown yet and zeroes the field, so coins
        // still in the air add nothing when they land.
        int toAward = pendingCoins;
        if (toAward > 0) {
            SaveData.addCoins(toAward);
            SaveData.save();
            pendingCoins = 0;
        }
    }

    @Override
    public void act(float dt) {
        super.act(dt);

        if (state == State.IncreasePoint) {
            int remaining = targetPoints - displayedPoints;
            // Moves about 17% of the remaining gap each frame, at least 30 points. Target 1000
            // from 0: +170 to 170, +141 to 311, and so on. When the gap is 20, the minimum of 30
            // would overshoot, so the else branch sets the value to exactly 1000.
            int increment = (int) (remaining * 0.17);
            if (increment < 30) increment = 30;

            if (displayedPoints + increment < targetPoints) {
                displayedPoints += increment;
            } else {
                displayedPoints = targetPoints;
                state = State.Active;

                // New best score
                if (targetPoints > bestScore && mode != 1) {
                    Actor newHighScore = new TextureSprite(
                            GameAssets.getPlayScreen().findRegion("new_high_score"));
                    newHighScore.setTouchable(Touchable.disabled);
                    newHighScore.setPosition(491F, 578F);
                    newHighScore.setScale(4.0F);
                    newHighScore.setColor(1.0F, 1.0F, 1.0F, 0.0F);
                    root.addActor(newHighScore);

                    newHighScore.addAction(Actions.sequence(
                            Actions.delay(2.5F),
                            Actions.alpha(1.0F, 0.2F),
                            Actions.scaleTo(1.0F, 1.0F, 0.5F, Interpolation.bounceOut),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    SoundManager.getInstance().play(SoundManager.SoundEvent.MakeSpecial);
                                }
                            })));
                }

                // Show stars based on performance
                if (starCount >= 1)
                    showStar(scoreBoard.getX() + 51F, scoreBoard.getY() + 248F + -135F, 0F, 0F);
                if (starCount >= 2)
                    showStar(scoreBoard.getX() + 192F, scoreBoard.getY() + 269F + -135F, 0.4F, 0F);
                if (starCount >= 3)
                    showStar(scoreBoard.getX() + 330F, scoreBoard.getY() + 248F + -135F, 0.8F, 0F);

                // Rate dialog / share dialog
                addAction(Actions.sequence(Actions.delay(2.0F), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The rate dialog is shown only when none of these conditions holds
                                if (SaveData.isRated() ||
                                        (SaveData.getBoolean("dontshowagain") ||
                                                level.levelNumber != 12 &&
                                                        (level.levelNumber % 10 != 0
                                                                || level.levelNumber <= 10) ||
                                                videoShown) ||
                                        SaveData.getInt("ShowRateCount", 0) >= 20) {
                                    if (shareGroup == null &&
                                            (level.levelNumber == 3 ||
                                                    level.levelNumber == 10 ||
                                                    level.levelNumber == 30)) {
                                        SaveData.getBoolean("ShareFBWinClick");
                                    }
                                } else {
                                    // Each display adds one to ShowRateCount; after 20 displays
                                    // the condition above stops the dialog for good.
                                    SaveData.putInt("ShowRateCount",
                                            SaveData.getInt("ShowRateCount", 0) + 1);
                                    SaveData.save();
                                    showRateDialog();
                                }
                            }
                        })));
            }

            // Runs on the finishing frame too, since state was tested before it changed, so the
            // label ends on the exact target.
            scoreLabel.setText("" + displayedPoints);
        }
    }

    // ── Build ──────────────────────────────────────────────────────────────

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // Hidden until enter slides it in.
        root.setVisible(false);

        level = game.getLevel();
        mode = Level.GameMode.toIndex(level.mode);

        game.getHeight();
        root.getY();
        coins = SaveData.getCoins();

        // ── Title ──
        Actor titleBg = new TextureActor(GameAssets.getDialogScreen().findRegion("dlg_title"));
        titleBg.setPosition(139F, 710F);
        root.addActor(titleBg);

        Actor lion = new TextureSprite(GameAssets.getDialogScreen().findRegion("model_win"));
        lion.setPosition(titleBg.getX() + 40F, titleBg.getY() + titleBg.getHeight() - 5F);
        // Added before the title background, so the title art draws over the lower part of the
        // figure.
        root.addActorBefore(titleBg, lion);

        TextLabel titleLabel = new TextLabel(
                Localization.getInstance().getString("dlg_title_win"), "fntTitle");
        titleLabel.setWidth(titleBg.getWidth() - 30F);
        titleLabel.setPosition(titleBg.getX() + 15F, titleBg.getY() + 20F);
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(Localization.getInstance().getFloat("title_ask_exit"));
        root.addActor(titleLabel);

        // ── Score board ──
        scoreBoard = UiFactory.createWinBackgroundTop();
        scoreBoard.setPosition(77F, titleBg.getY() - 16F - scoreBoard.getHeight());
        root.addActor(scoreBoard);

        // ── Free coin group ──
        Actor freeCoinBg = new TextureActor(GameAssets.getDialogScreen().findRegion("free_coin_bg"));
        freeCoinGroup = new Group();
        freeCoinGroup.setSize(freeCoinBg.getWidth(), freeCoinBg.getHeight());
        // Placed 10 px below the score board; the group's size is taken from its background so
        // later layout can measure it.
        freeCoinGroup.setPosition(76F, scoreBoard.getY() - 10F - freeCoinGroup.getHeight());
        root.addActor(freeCoinGroup);
        freeCoinGroup.addActor(freeCoinBg);

        Actor freeTxtBg = new TextureActor(GameAssets.getDialogScreen().findRegion("free_coin_text"));
        freeTxtBg.setPosition(30F, 29F);
        freeCoinGroup.addActor(freeTxtBg);

        TextLabel freeLabel = new TextLabel(
                Localization.getInstance().getString("free_coins"), "fntScore");
        freeLabel.setPosition(freeTxtBg.getX() + 80F, freeTxtBg.getY() - 10F);
        freeLabel.setFontScale(Localization.getInstance().getFloat("free_coins"));
        freeCoinGroup.addActor(freeLabel);

        ActionButton freeBtn = UiFactory.createFreeVideoButton();
        freeBtn.setPosition(306F, 21F);
        freeCoinGroup.addActor(freeBtn);

        Actor spinner = new TextureSprite(GameAssets.getMainIconEffect().findRegion("win_item2"));
        spinner.setOrigin(Align.center);
        // Turns 10 degrees every 0.15s, about 67 degrees a second, and is added before the button
        // so it draws behind it.
        spinner.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(10F, 0.15F)));
        spinner.setPosition(
                freeBtn.getX() + (freeBtn.getWidth() - spinner.getWidth()) / 2,
                freeBtn.getY() + (freeBtn.getHeight() - spinner.getHeight()) / 2 + 9);
        spinner.setScale(0.8F);
        freeCoinGroup.addActorBefore(freeBtn, spinner);

        freeBtn.setClickAction(Actions.run(new Runnable() {
            public void run() {
                ServiceLocator.getInstance().getPlatform().logEvent(
                        "my_ads", "video_reward", "win_dlg_100_coin");
                ServiceLocator.getInstance().getPlatform().showRewardedVideo(
                        new RewardCallback() {
                            @Override
                            public void onRewarded() {
                                // Resets the interstitial-path counter, so the automatic offer in
                                // offerVideoReward needs a fresh run of wins.
                                SaveData.putInt("countWatchVideoFor100Coins", 0);
                                SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                                Vector2 coinPos = coinCounter.localToStageCoordinates(new Vector2(0F, 0F));
                                burstCoins(coinPos.x, coinPos.y, 100);
                                if (freeCoinGroup != null) {
                                    UiFactory.slideOutRight(freeCoinGroup, Actions.run(new Runnable() {
                                        public void run() {
                                            freeCoinGroup.remove();
                                            freeCoinGroup = null;
                                        }
                                    }));
                                }
                            }

                            @Override
                            public void onDismissed() {
                            }
                        });
            }
        }));

        // ── Random combo bundle ──

        switch (MathUtils.random(1, 2)) {
            case 1: {
                ComboPackDialog combo = new ComboPackDialog();
                combo.setPosition(freeCoinGroup.getX(), freeCoinGroup.getY() - combo.getHeight() - 10F);
                combo.setPurchaseCallback(new Callback() {
                    @Override
                    public void onComplete() {
                        coinCounter.setCoinCount(SaveData.getCoins());
                    }
                });
                root.addActor(combo);
                break;
            }
            case 2: {
                ComboBundle2 combo = new ComboBundle2();
                combo.setPosition(freeCoinGroup.getX(), freeCoinGroup.getY() - combo.getHeight() - 10F);
                combo.setPurchaseListener(new Callback() {
                    @Override
                    public void onComplete() {
                        coinCounter.setCoinCount(SaveData.getCoins());
                    }
                });
                root.addActor(combo);
                break;
            }
            case 3: {
                ComboBundle3 combo = new ComboBundle3();
                combo.setPosition(freeCoinGroup.getX(), freeCoinGroup.getY() - combo.getHeight() - 10F);
                combo.setPurchaseListener(new Callback() {
                    @Override
                    public void onComplete() {
                        coinCounter.setCoinCount(SaveData.getCoins());
                    }
                });
                root.addActor(combo);
                break;
            }
            default: {
                ComboBundle4 combo = new ComboBundle4();
                combo.setPosition(freeCoinGroup.getX(), freeCoinGroup.getY() - combo.getHeight() - 10F);
                combo.setPurchaseListener(new Callback() {
                    @Override
                    public void onComplete() {
                        coinCounter.setCoinCount(SaveData.getCoins());
                    }
                });
                root.addActor(combo);
                break;
            }
        }

        // ── Buy button ──
        if (!SaveData.isPackCompleted(mode) || level.levelNumber >= 30) {
            ActionButton buyBtn = new ActionButton(
                    GameAssets.getLevel().findRegion("buy_icon"));
            buyBtn.setPosition(titleBg.getX() + titleBg.getWidth() - 60F, titleBg.getY() + titleBg.getHeight() - 30F);
            root.addActor(buyBtn);
            buyBtn.setClickAction(Actions.run(new Runnable() {
                public void run() {
                    BaseScreen buyDlg = new BuyCoinDialog();
                    buyDlg.setCallback(new Callback() {
                        @Override
                        public void onComplete() {
                            // Checks for null because the counter is created further down in this
                            // method.
                            if (coinCounter != null)
                                coinCounter.setCoinCount(SaveData.getCoins());
                        }
                    });
                    addActor(buyDlg);
                }
            }));
        }

        // ── Score logic ──
        bestScore = 0;
        targetPoints = game.getScore();

        // Until the pack is completed, the best is kept per mode; after that it is kept per level.
        // The same choice decides where a higher score is saved just below.
        if (!SaveData.isPackCompleted(mode))
            bestScore = SaveData.getPackScore(mode);
        else
            bestScore = SaveData.getLevelScore(mode, level.levelNumber);

        if (targetPoints > bestScore) {
            if (!SaveData.isPackCompleted(mode))
                SaveData.setPackScore(mode, targetPoints);
            else
                SaveData.setLevelScore(mode, level.levelNumber, targetPoints);
        }

        // With star2Score 1000 and star3Score 2000, a score of 1500 gives 2 stars, 2000 gives 3,
        // and 900 still gives 1.
        if (targetPoints >= level.star3Score) {
            starCount = 3;
        } else if (targetPoints >= level.star2Score) {
            starCount = 2;
        } else {
            starCount = 1;
        }

        // Needs three stars, an earlier best above 0, a new best, and a score more than 9% above
        // star3Score. With star3Score 2000, the score must exceed 2180.
        if (starCount >= 3 && bestScore > 0
                && targetPoints > bestScore
                && targetPoints > level.star3Score * 1.09) {
            perfectBonus = true;
        }

        // Track new first completion
        boolean isNewCompletion = false;
        // The key joins mode, "_Active" and the next level number; mode 0, level 7 gives
        // "0_Active8". The flag is set once, so logLevelActive fires and isNewCompletion is true
        // only on the first win.
        if (!SaveData.getBoolean(mode
                + "_Active" + (level.levelNumber + 1))) {
            SaveData.putBoolean(mode
                            + "_Active" + (level.levelNumber + 1),
                    true);
            ServiceLocator.getInstance().getPlatform().logLevelActive(
                    "Level_" + mode,
                    "" + (level.levelNumber + 1));
            isNewCompletion = true;
        }

        // Stars are only raised, never lowered, so replaying for fewer stars keeps the earlier
        // record.
        if (SaveData.getLevelStars(mode, level.levelNumber) < starCount)
            SaveData.setLevelStars(mode, level.levelNumber, starCount);

        pendingCoins = starCount * 10;
        // The fail count is read for analytics before it is reset to 0, along with the level's
        // extra-move count, now that the level is won.
        int failCount = SaveData.getInt(
                mode + "_Fail" + level.levelNumber, 0);
        SaveData.putInt(
                mode + "_Fail" + level.levelNumber, 0);
        SaveData.putInt("extra_move_" + level.levelNumber, 0);
        SaveData.setLastLevel(level.levelNumber);
        SaveData.save();

        // Analytics
        if (SaveData.isPackCompleted(mode)) {
            // The detailed completion event is sent only when at least 5 moves were used; the
            // saved-level event is always sent in this branch.
            if (level.movesUsed >= 5)
                ServiceLocator.getInstance().getPlatform().logLevelComplete(
                        mode, level.levelNumber, targetPoints,
                        starCount, failCount, level.movesUsed);
            ServiceLocator.getInstance().getPlatform().logLevelSaved(
                    SaveData.getLevelScore(mode, level.levelNumber),
                    level.levelNumber,
                    isNewCompletion,
                    SaveData.getLevelStars(mode, level.levelNumber),
                    mode);
        } else {
            ServiceLocator.getInstance().getPlatform().logLevelFailed(
                    level.levelNumber, mode, targetPoints, failCount);
            ServiceLocator.getInstance().getPlatform().logLevelProgress(
                    mode,
                    SaveData.getPackScore(mode),
                    SaveData.getPassedLevelCount(mode));
        }

        // Total stars
        int totalStars = 0;
        int packSize = SaveData.getLevelCount(mode);
        // Levels are numbered from 1, so the loop runs up to and including packSize.
        for (int i = 1; i <= packSize; i++)
            totalStars += SaveData.getLevelStars(mode, i);
        ServiceLocator.getInstance().getPlatform().logTotalStars(totalStars, mode);

        // Score labels
        showScoreLabels();

        // ── Coin board ──
        coinCounter = new CoinBar();
        // Placed from the title's top edge: 77 px above it, less its own height.
        coinCounter.setPosition(20F, titleBg.getY() + titleBg.getHeight() + 77F - coinCounter.getHeight());
        root.addActor(coinCounter);

        // ── Bottom buttons ──

        ActionButton homeBtn = UiFactory.createWoodButtonWithImage(GameAssets.getDialogScreen().findRegion("home_gray_icon"));
        homeBtn.setPosition(54.5F, 19F);
        root.addActor(homeBtn);
        homeBtn.setClickAction(Actions.run(new Runnable() {
            public void run() {
                goHome();
            }
        }));

        ActionButton shareBtn = new ActionButton(
                GameAssets.getDialogScreen().findRegion("btn_share"));
        shareBtn.setPosition(homeBtn.getX() + 119F, 19F);
        root.addActor(shareBtn);
        shareBtn.setClickAction(Actions.run(new Runnable() {
            public void run() {
                ServiceLocator.getInstance().getPlatform().shareLevel(
                        targetPoints,
                        Level.GameMode.toIndex(level.mode),
                        level.levelNumber,
                        starCount,
                        new Callback() {
                            public void onComplete() {
                            }
                        });
            }
        }));

        ActionButton replayBtn = UiFactory.createWoodButtonWithImage(GameAssets.getDialogScreen().findRegion("replay_gray_icon"));
        replayBtn.setPosition(shareBtn.getX() + 119F, 19F);
        root.addActor(replayBtn);
        replayBtn.setClickAction(Actions.run(new Runnable() {
            public void run() {
                // Pays the remaining star coins first; the screen closes and the current level is
                // set back to this same level only in the callback.
                awardPendingCoins(Actions.run(new Runnable() {
                    public void run() {
                        finish();
                        SaveData.setCurrentLevel(
                                Level.GameMode.toIndex(level.mode),
                                level.levelNumber);
                        SaveData.save();
                        game.returnToMap();
                    }
                }));
                ServiceLocator.getInstance().getPlatform().logLevelExit(
                        Level.GameMode.toIndex(level.mode));
            }
        }));

        final ActionButton nextBtn = UiFactory.createLongWoodButton(
                GameAssets.getDialogScreen().findRegion("next_icon"),
                Localization.getInstance().getString("next"),
                Localization.getInstance().getFloat("win_next"));
        nextBtn.setPosition(replayBtn.getX() + 119F, homeBtn.getY());
        root.addActor(nextBtn);
        nextBtn.setClickAction(Actions.run(new Runnable() {
            public void run() {
                // On the pack's last level there is no next level to go to, so a dialog is shown
                // instead: mode 2 goes to the level screen when its dialog is dismissed, and other
                // modes go to the hard level screen when theirs completes. Neither path calls
                // awardPendingCoins here.
                if (level.levelNumber ==
                        SaveData.getLevelCount(mode)) {
                    if (mode == 2) {
                        HardMapDialog hardDlg = new HardMapDialog(
                                Localization.getInstance().getString(
                                        "suggest_hard_map_description"),
                                Localization.getInstance().getString(
                                        "hard_map_description_win"),
                                new RewardCallback() {
                                    @Override
                                    public void onDismissed() {
                                        ServiceLocator.getInstance().showScreen(ScreenType.LEVEL);
                                    }

                                    @Override
                                    public void onRewarded() {
                                    }
                                });
                        addActor(hardDlg);
                    } else {
                        LevelData lvlDlg = new LevelData(
                                Localization.getInstance().getString("problem_game_level"),
                                160F, nextBtn.getY() + 100F);
                        lvlDlg.show();
                        lvlDlg.setCallback(new Callback() {
                            @Override
                            public void onComplete() {
                                ServiceLocator.getInstance().showScreen(ScreenType.LEVEL_HARD);
                            }
                        });
                        addActor(lvlDlg);
                    }
                } else {
                    awardPendingCoins(Actions.run(new Runnable() {
                        public void run() {
                            finish();
                            // Moves the current level one ahead and sets IsNextLevel before
                            // returning to the map.
                            SaveData.setCurrentLevel(
                                    Level.GameMode.toIndex(level.mode),
                                    level.levelNumber + 1);
                            SaveData.putBoolean("IsNextLevel", true);
                            SaveData.save();
                            game.returnToMap();
                        }
                    }));
                    ServiceLocator.getInstance().getPlatform().logLevelExit(
                            Level.GameMode.toIndex(level.mode));
                }
            }
        }));
        // ── End bottom buttons ──

        // Grey stars
        showGreyStar(scoreBoard.getX() + 51F,
                scoreBoard.getY() + 248F + -135F, 0F, 0F);
        showGreyStar(scoreBoard.getX() + 192F,
                scoreBoard.getY() + 269F + -135F, 0F, 0F);
        showGreyStar(scoreBoard.getX() + 330F,
                scoreBoard.getY() + 248F + -135F, 0F, 0F);

        SaveData.setLastPlayed(
                Level.GameMode.toIndex(level.mode),
                level.levelNumber);
        SaveData.save();

        // Analytics
        int lvl = level.levelNumber;
        // Sends an extra finish event only for levels 1, 2, 5, 10 and 15 and for every multiple of
        // 20.
        if (lvl == 1 || lvl == 2 || lvl == 5 ||
                lvl == 15 || lvl == 10 || lvl % 20 == 0) {
            ServiceLocator.getInstance().getPlatform().logEvent(
                    "wfinishlevel" + level.levelNumber,
                    "mode" + mode,
                    "Level_" + level.levelNumber);
        }
    }

    /**
     * Back to the map. Unpaid star coins are saved before leaving, so leaving mid-animation loses
     * none.
     */
    private void goHome() {
        // finish and the screen change run in the callback, so the coins are paid before the
        // screen closes.
        awardPendingCoins(Actions.run(new Runnable() {
            public void run() {
                finish();
                ServiceLocator.getInstance().showScreen(ScreenType.LEVEL);
            }
        }));
    }

    @Override
    protected void onBack() {
        // Does nothing when game is null. Else it leaves as Home does.
        if (game != null) {
            goHome();
        }
    }
}
