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
import levels.Listeners.Callback;
import levels.Listeners.RewardCallback;
import levels.SaveData;
import screens.GameState;
import services.Localization;
import services.ServiceLocator;
import services.ServiceLocator.ScreenType;
import services.SoundManager;
import s2.Interpolation;
import s2.MathUtils;
import s2.Vector2;
import x2.Actor;
import x2.Group;
import x2.Touchable;
import y2.Actions;
import y2.RunnableAction;

/**
 * Win screen after a level. It saves the best score, stars and pending coins, animates the score
 * count-up and stars, and offers coin videos, bundles and navigation.
 */
public class LevelWinScreen extends BaseScreen {
    private State state;

    // Layout
    private Group scoreBoard;
    private Group freeCoinGroup;
    private Group shareGroup;
    private TextLabel scoreLabel;
    private CoinBar gameBoard;

    // Score
    private int displayedPoints;
    private int targetPoints;
    private int bestScore;
    private int starCount;
    private int levelId;

    // Coins
    private int coins;
    private int pendingCoins;

    private Level levelInfo;
    private boolean perfectBonus = false;
    private boolean videoShown = false;
    private GameState mapScreen;

    /**
     * The win sound and the "Win" event fire on construction, before the layout is built.
     */
    public LevelWinScreen(GameState mapScreen) {
        super();
        SoundManager.getInstance().play(SoundManager.SoundEvent.DailyReward);
        ServiceLocator.getInstance().getApp().logEvent("level_process", "process", "Win");
        this.mapScreen = mapScreen;
    }

    // ── Coin flight when a star lights up ─────────────────────────────────

    private void flyCoinToCounter(float fromX, float fromY) {
        final TextureSprite coin = new TextureSprite(
                GameAssets.getDialogScreen().loadPak("coin"));
        coin.n0(fromX, fromY);
        coin.h0(1.0F, 1.0F, 1.0F, 0.0F);
        coin.q0(1.25F);
        root.G0(coin);
        SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
        coin.k(Actions.E(
                Actions.c(1.0F, 0.1F),
                Actions.k(gameBoard.K() + 5.0F, gameBoard.M() + 5.0F, 1.0F),
                Actions.c(0F, 0.1F),
                Actions.u(new Runnable() {
                    @Override
                    public void run() {
                        // pendingCoins starts at 10 per star. Each landed star coin moves 10 of it
                        // into the saved balance. The guard keeps a flight that lands after
                        // awardPendingCoins has zeroed it from paying twice. With 3 stars, 30 is
                        // pending, and three landings add 10 each.
                        if (pendingCoins > 0) {
                            SaveData.addCoins(10);
                            SaveData.save();
                            pendingCoins -= 10;
                        }
                        coin.b0();
                        gameBoard.setCoinCount(SaveData.getCoins());
                    }
                })));
    }

    /**
     * Flies 10 coins over a full-screen overlay to the given point. The group is removed and the
     * reward saved when only the overlay is left.
     */
    private void burstCoins(final float targetX, final float targetY, final int reward) {
        final Group burstGroup = new Group();
        G0(burstGroup);

        Actor overlay = new TextureSprite(GameAssets.getDialogScreen().loadPak("blur"));
        overlay.s0(mapScreen.g0(), mapScreen.d0());
        burstGroup.G0(overlay);

        float cx = mapScreen.g0() / 2F;
        float cy = mapScreen.d0() / 2F;

        for (int i = 0; i < 10; i++) {
            final TextureSprite coin = new TextureSprite(
                    GameAssets.getDialogScreen().loadPak("coin"));
            coin.l0(1);
            coin.q0(0.1F);
            coin.n0(MathUtils.n(-3, 3) * 50 + cx, MathUtils.n(-3, 3) * 50 + cy);
            burstGroup.G0(coin);
            coin.k(Actions.E(
                    Actions.z(1.2F, 1.2F, 0.5F, Interpolation.Q),
                    Actions.e(0.5F),
                    Actions.k(targetX, targetY, 0.4F),
                    Actions.u(new Runnable() {
                        @Override
                        public void run() {
                            coin.b0();
                            SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                            // Only the overlay is left once the last coin has arrived
                            if (burstGroup.T0().b == 1) {
                                burstGroup.b0();
                                // The whole reward is paid once, when the last of the 10 coins
                                // arrives, not 10 coins at a time. A reward of 100 adds 100.
                                SaveData.addCoins(reward);
                                SaveData.save();
                                gameBoard.setCoinCount(SaveData.getCoins());
                            }
                        }
                    })));
        }
    }

    /**
     * Lights one star at the given centre. Once it appears it adds a coin, starts the star effect
     * and fades in the lion.
     */
    private void showStar(final float starCenterX, final float starCenterY,
                          final float delay, final float coinDelay) {
        Actor bg = new TextureSprite(GameAssets.getDialogScreen().loadPak("win_star_star"));
        bg.u0(Touchable.disabled);
        bg.k0(bg.J() / 2F, bg.y() / 2F);
        bg.c0(coinDelay);
        bg.n0(starCenterX + 37F, starCenterY + 11F);
        bg.h0(1.0F, 1.0F, 1.0F, 0.0F);
        bg.r0(12.0F, 12.0F);
        root.G0(bg);

        bg.k(Actions.D(
                Actions.e(delay),
                Actions.n(
                        Actions.c(1.0F, 0.2F),
                        Actions.z(1.0F, 1.0F, 0.4F, Interpolation.R)),
                Actions.u(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().play(SoundManager.SoundEvent.Select);
                        // A star shown with a negative delay neither counts a coin nor flies one
                        // to the counter.
                        if (delay >= 0) {
                            coins++;
                            flyCoinToCounter(starCenterX + 20F, starCenterY + 20F);
                        }
                        EffectActor ravEffect = new EffectActor(
                                "effects/win_star_bg2.xml",
                                GameAssets.getLanguage());
                        ravEffect.n0(starCenterX + 56F, starCenterY + 63F);
                        root.G0(ravEffect);
                        ravEffect.start();

                        Actor lion = new TextureSprite(
                                GameAssets.getDialogScreen().loadPak("win_star_lion"));
                        lion.n0(starCenterX + 36.0F, starCenterY + 61.0F);
                        lion.h0(1.0F, 1.0F, 1.0F, 0.0F);
                        lion.k(Actions.C(
                                Actions.e(0.2F),
                                Actions.c(1.0F, 0.3F)));
                        root.G0(lion);
                    }
                })));
    }

    private void showGreyStar(float centerX, float centerY, float scale, float delay) {
        Actor star = new TextureSprite(GameAssets.getDialogScreen().loadPak("win_star_grey"));
        star.k0(star.J() / 2F, star.y() / 2F);
        star.c0(scale);
        star.n0(centerX, centerY);
        star.h0(1.0F, 1.0F, 1.0F, 0.0F);
        root.G0(star);
        star.k(Actions.C(
                Actions.e(delay),
                Actions.c(1.0F, 0.2F)));
    }

    /**
     * The score label starts at "0"; j counts it up to targetPoints.
     */
    private void showScoreLabels() {
        Actor bestBg = new TextureActor(GameAssets.getDialogScreen().loadPak("score_bg"));
        bestBg.n0(scoreBoard.K() + 246, scoreBoard.M() + 43);
        root.G0(bestBg);

        TextLabel bestLabel = new TextLabel(
                Localization.getInstance().getTitle("best"), "fntScore");
        bestLabel.n0(bestBg.K() + 12F, bestBg.M() + 5F);
        bestLabel.N0(Localization.getInstance().getText("win_text"));
        root.G0(bestLabel);

        TextLabel bestValue = new TextLabel("" + bestScore, "dialog_text");
        bestValue.N0(0.85F);
        bestValue.n0(bestLabel.K() + bestLabel.J() + 5F,
                bestLabel.M() - 3F);
        root.G0(bestValue);

        Actor scoreBg = new TextureActor(GameAssets.getDialogScreen().loadPak("score_bg"));
        scoreBg.n0(scoreBoard.K() + 16, scoreBoard.M() + 43);
        root.G0(scoreBg);

        TextLabel scoreLbl = new TextLabel(
                Localization.getInstance().getTitle("win_score"), "fntScore");
        scoreLbl.N0(Localization.getInstance().getText("win_text"));
        scoreLbl.n0(scoreBg.K() + 12, scoreBg.M() + 5);
        root.G0(scoreLbl);

        scoreLabel = new TextLabel("0", "dialog_text");
        scoreLabel.N0(0.85F);
        scoreLabel.n0(scoreLbl.K() + scoreLbl.J() + 5F, scoreLbl.M() - 3F);
        root.G0(scoreLabel);
    }

    // ── Dialogs and callbacks ──────────────────────────────────────────────

    private void showRateDialog() {
        RateDialog dlg = new RateDialog();
        dlg.setCallback(new Callback() {
            @Override
            public void call() {
                // Reloads coins from the save once the dialog reports back, since it may have
                // changed the balance.
                coins = SaveData.getCoins();
            }
        });
        G0(dlg);
    }

    @Override
    protected void offerVideoReward() {
        // Setting IncreasePoint starts the score count-up in j.
        state = State.IncreasePoint;
        SoundManager.getInstance().play(SoundManager.SoundEvent.Firework);

        // watchCount is the value before this call's increment, and the check below uses it. The
        // offer comes only once 15 earlier calls have piled up since the last reset, and only once
        // launch_count is at least 3. It resets when the offer is shown or when the free-coin
        // video pays out.
        final int watchCount = SaveData.getCounter("countWatchVideoFor100Coins", 0);
        SaveData.setCounter("countWatchVideoFor100Coins", watchCount + 1);
        SaveData.save();

        ServiceLocator.getInstance().getApp().showInterstitial(
                new Callback() {
                    @Override
                    public void call() {
                        if (watchCount >= 15 &&
                                SaveData.getCounter("launch_count") >= 3) {
                            videoShown = true;
                            SaveData.setCounter("countWatchVideoFor100Coins", 0);
                            SaveData.save();

                            VideoOfferDialog dlg = new VideoOfferDialog(new Callback() {
                                @Override
                                public void call() {
                                    ServiceLocator.getInstance().getApp().showRewardedVideo(
                                            new RewardCallback() {
                                                @Override
                                                public void onRewarded() {
                                                    SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                                                    Vector2 coinPos = gameBoard.W(new Vector2(0F, 0F));
                                                    burstCoins(coinPos.a, coinPos.b, 100);
                                                    // freeCoinGroup is nulled after it slides out, so a
                                                    // second reward through the other video path skips
                                                    // the slide.
                                                    if (freeCoinGroup != null) {
                                                        UiFactory.slideOutRight(freeCoinGroup, Actions.u(new Runnable() {
                                                            public void run() {
                                                                freeCoinGroup.b0();
                                                                freeCoinGroup = null;
                                                            }
                                                        }));
                                                    }
                                                }

                                                @Override
                                                public void onFailed() {
                                                }
                                            });
                                }
                            });
                            G0(dlg);
                        }
                    }
                });
    }

    @Override
    protected void restartVideoOffer() {
        UiFactory.slideInFromBottom(root, Actions.u(new Runnable() {
            public void run() {
                offerVideoReward();
            }
        }));
    }

    @Override
    protected void awardPendingCoins(RunnableAction callback) {
        super.awardPendingCoins(callback);
        // Whatever the star coin flights have not yet paid is saved here in one go. pendingCoins
        // is then zeroed so later landings add nothing. With 3 stars and one coin landed, 20 is
        // paid here.
        int toAward = pendingCoins;
        if (toAward > 0) {
            SaveData.addCoins(toAward);
            SaveData.save();
            pendingCoins = 0;
        }
    }

    @Override
    public void j(float dt) {
        super.j(dt);

        if (state == State.IncreasePoint) {
            // The score count-up steps 17% of the gap each frame, never less than 30. Large gaps
            // close quickly and the last steps don't crawl. From 0 to 1000 the steps go 170, 141,
            // 117 and so on, down to 30 near the end.
            int remaining = targetPoints - displayedPoints;
            int increment = (int) (remaining * 0.17);
            if (increment < 30) increment = 30;

            // When the next step would reach or pass the target, the value snaps to it and state
            // leaves IncreasePoint. So everything in this else branch runs once per win. A target
            // of 0 snaps on the first frame.
            if (displayedPoints + increment < targetPoints) {
                displayedPoints += increment;
            } else {
                displayedPoints = targetPoints;
                state = State.Active;

                // New best score
                if (targetPoints > bestScore && levelId != 1) {
                    Actor starFx = new TextureSprite(
                            GameAssets.getPlayScreen().loadPak("new_high_score"));
                    starFx.u0(Touchable.disabled);
                    starFx.n0(491F, 578F);
                    starFx.q0(4.0F);
                    starFx.h0(1.0F, 1.0F, 1.0F, 0.0F);
                    root.G0(starFx);

                    starFx.k(Actions.E(
                            Actions.e(2.5F),
                            Actions.c(1.0F, 0.2F),
                            Actions.z(1.0F, 1.0F, 0.5F, Interpolation.R),
                            Actions.u(new Runnable() {
                                @Override
                                public void run() {
                                    SoundManager.getInstance().play(SoundManager.SoundEvent.MakeSpecial);
                                }
                            })));
                }

                // Show stars based on performance
                if (starCount >= 1)
                    showStar(scoreBoard.K() + 51F, scoreBoard.M() + 248F + -135F, 0F, 0F);
                if (starCount >= 2)
                    showStar(scoreBoard.K() + 192F, scoreBoard.M() + 269F + -135F, 0.4F, 0F);
                if (starCount >= 3)
                    showStar(scoreBoard.K() + 330F, scoreBoard.M() + 248F + -135F, 0.8F, 0F);

                // Rate dialog / share dialog
                k(Actions.C(Actions.e(2.0F), Actions.u(new Runnable() {
                            @Override
                            public void run() {
                                // The rate dialog is shown only when none of these conditions holds
                                if (!SaveData.isRated() &&
                                        (SaveData.isFlagSet("dontshowagain") ||
                                                levelInfo.levelNumber != 12 &&
                                                        (levelInfo.levelNumber % 10 != 0
                                                                || levelInfo.levelNumber <= 10) ||
                                                videoShown) ||
                                        SaveData.getCounter("ShowRateCount", 0) >= 20) {
                                    if (shareGroup == null &&
                                            (levelInfo.levelNumber == 3 ||
                                                    levelInfo.levelNumber == 10 ||
                                                    levelInfo.levelNumber == 30)) {
                                        SaveData.isFlagSet("ShareFBWinClick");
                                    }
                                } else {
                                    SaveData.setCounter("ShowRateCount",
                                            SaveData.getCounter("ShowRateCount", 0) + 1);
                                    SaveData.save();
                                    showRateDialog();
                                }
                            }
                        })));
            }

            // Runs every frame of the count-up, including the frame that snaps to the target.
            scoreLabel.Q0("" + displayedPoints);
        }
    }

    // ── Build ──────────────────────────────────────────────────────────────

    @Override
    protected void buildLayout() {
        super.buildLayout();
        root.w0(false);

        levelInfo = mapScreen.getLevel();
        levelId = Level.GameMode.toIndex(levelInfo.mode);

        mapScreen.d0();
        root.M();
        coins = SaveData.getCoins();

        // ── Title ──
        Actor titleBg = new TextureActor(GameAssets.getDialogScreen().loadPak("dlg_title"));
        titleBg.n0(139F, 710F);
        root.G0(titleBg);

        Actor lion = new TextureSprite(GameAssets.getDialogScreen().loadPak("model_win"));
        lion.n0(titleBg.K() + 40F, titleBg.M() + titleBg.y() - 5F);
        root.J0(titleBg, lion);

        TextLabel titleLabel = new TextLabel(
                Localization.getInstance().getTitle("dlg_title_win"), "fntTitle");
        titleLabel.x0(titleBg.J() - 30F);
        titleLabel.n0(titleBg.K() + 15F, titleBg.M() + 20F);
        titleLabel.L0(1);
        titleLabel.N0(Localization.getInstance().getText("title_ask_exit"));
        root.G0(titleLabel);

        // ── Score board ──
        scoreBoard = UiFactory.createWinBackgroundTop();
        scoreBoard.n0(77F, titleBg.M() - 16F - scoreBoard.y());
        root.G0(scoreBoard);

        // ── Free coin group ──
        Actor freeCoinBg = new TextureActor(GameAssets.getDialogScreen().loadPak("free_coin_bg"));
        freeCoinGroup = new Group();
        freeCoinGroup.s0(freeCoinBg.J(), freeCoinBg.y());
        freeCoinGroup.n0(76F, scoreBoard.M() - 10F - freeCoinGroup.y());
        root.G0(freeCoinGroup);
        freeCoinGroup.G0(freeCoinBg);

        Actor freeTxtBg = new TextureActor(GameAssets.getDialogScreen().loadPak("free_coin_text"));
        freeTxtBg.n0(30F, 29F);
        freeCoinGroup.G0(freeTxtBg);

        TextLabel freeLabel = new TextLabel(
                Localization.getInstance().getTitle("free_coins"), "fntScore");
        freeLabel.n0(freeTxtBg.K() + 80F, freeTxtBg.M() - 10F);
        freeLabel.N0(Localization.getInstance().getText("free_coins"));
        freeCoinGroup.G0(freeLabel);

        ActionButton freeBtn = UiFactory.createFreeVideoButton();
        freeBtn.n0(306F, 21F);
        freeCoinGroup.G0(freeBtn);

        Actor playIcon = new TextureSprite(GameAssets.getItemAtlas().loadPak("win_item2"));
        playIcon.l0(1);
        playIcon.k(Actions.p(-1, Actions.q(10F, 0.15F)));
        playIcon.n0(
                freeBtn.K() + (freeBtn.J() - playIcon.J()) / 2,
                freeBtn.M() + (freeBtn.y() - playIcon.y()) / 2 + 9);
        playIcon.q0(0.8F);
        freeCoinGroup.J0(freeBtn, playIcon);

        freeBtn.setClickAction(Actions.u(new Runnable() {
            public void run() {
                ServiceLocator.getInstance().getApp().logEvent(
                        "my_ads", "video_reward", "win_dlg_100_coin");
                ServiceLocator.getInstance().getApp().showRewardedVideoOffer(
                        new RewardCallback() {
                            @Override
                            public void onRewarded() {
                                // Resetting this counter restarts the count that offerVideoReward
                                // checks before offering the 100-coin video.
                                SaveData.setCounter("countWatchVideoFor100Coins", 0);
                                SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
                                Vector2 coinPos = gameBoard.W(new Vector2(0F, 0F));
                                burstCoins(coinPos.a, coinPos.b, 100);
                                if (freeCoinGroup != null) {
                                    UiFactory.slideOutRight(freeCoinGroup, Actions.u(new Runnable() {
                                        public void run() {
                                            freeCoinGroup.b0();
                                            freeCoinGroup = null;
                                        }
                                    }));
                                }
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
            }
        }));

        // ── Random combo bundle ──

        int bundleIdx = MathUtils.n(1, 2);

        switch (bundleIdx) {
            case 1: {
                ComboPackDialog combo = new ComboPackDialog();
                combo.n0(freeCoinGroup.K(), freeCoinGroup.M() - combo.y() - 10F);
                combo.setPurchaseCallback(new Callback() {
                    @Override
                    public void call() {
                        gameBoard.setCoinCount(SaveData.getCoins());
                    }
                });
                root.G0(combo);
                break;
            }
            case 2: {
                ComboBundle2 combo = new ComboBundle2();
                combo.n0(freeCoinGroup.K(), freeCoinGroup.M() - combo.y() - 10F);
                combo.setPurchaseListener(new Callback() {
                    @Override
                    public void call() {
                        gameBoard.setCoinCount(SaveData.getCoins());
                    }
                });
                root.G0(combo);
                break;
            }
            case 3: {
                ComboBundle3 combo = new ComboBundle3();
                combo.n0(freeCoinGroup.K(), freeCoinGroup.M() - combo.y() - 10F);
                combo.setPurchaseListener(new Callback() {
                    @Override
                    public void call() {
                        gameBoard.setCoinCount(SaveData.getCoins());
                    }
                });
                root.G0(combo);
                break;
            }
            default: {
                ComboBundle4 combo = new ComboBundle4();
                combo.n0(freeCoinGroup.K(), freeCoinGroup.M() - combo.y() - 10F);
                combo.setPurchaseListener(new Callback() {
                    @Override
                    public void call() {
                        gameBoard.setCoinCount(SaveData.getCoins());
                    }
                });
                root.G0(combo);
                break;
            }
        }

        // ── Buy button ──
        if (!SaveData.isPackCompleted(levelId) || levelInfo.levelNumber >= 30) {
            ActionButton buyBtn = new ActionButton(
                    GameAssets.getLevel().loadPak("buy_icon"));
            buyBtn.n0(titleBg.K() + titleBg.J() - 60F, titleBg.M() + titleBg.y() - 30F);
            root.G0(buyBtn);
            buyBtn.setClickAction(Actions.u(new Runnable() {
                public void run() {
                    BaseScreen buyDlg = new BuyCoinDialog();
                    buyDlg.setCallback(new Callback() {
                        @Override
                        public void call() {
                            if (gameBoard != null)
                                gameBoard.setCoinCount(SaveData.getCoins());
                        }
                    });
                    G0(buyDlg);
                }
            }));
        }

        // ── Score logic ──
        bestScore = 0;
        targetPoints = mapScreen.getScore();

        // The same key choice is used for reading and writing: the pack score while the pack is
        // not completed, otherwise the per-level score.
        if (!SaveData.isPackCompleted(levelId))
            bestScore = SaveData.getPackScore(levelId);
        else
            bestScore = SaveData.getLevelScore(levelId, levelInfo.levelNumber);

        if (targetPoints > bestScore) {
            if (!SaveData.isPackCompleted(levelId))
                SaveData.setPackScore(levelId, targetPoints);
            else
                SaveData.setLevelScore(levelId, levelInfo.levelNumber, targetPoints);
        }

        // Every win earns at least one star. With a three-star mark of 5000 and a two-star mark of
        // 3000, a score of 4000 gives 2 stars.
        if (targetPoints >= levelInfo.threeStarScore) {
            starCount = 3;
        } else if (targetPoints >= levelInfo.twoStarScore) {
            starCount = 2;
        } else {
            starCount = 1;
        }

        // The perfect bonus needs all three stars and an earlier best above zero, so never on a
        // first clear. It also needs this score to beat that best and to pass the three-star mark
        // by more than 9%. With a mark of 5000, it takes more than 5450.
        if (starCount >= 3 && bestScore > 0
                && targetPoints > bestScore
                && targetPoints > levelInfo.threeStarScore * 1.09) {
            perfectBonus = true;
        }

        // Track new first completion
        boolean isNewCompletion = false;
        // The key joins levelId, "_Active" and the next level number; mode 0, level 7 gives
        // "0_Active8". The flag is set once, so logLevelActive fires and isNewCompletion is true
        // only on the first win.
        if (!SaveData.isFlagSet(levelId
                + "_Active" + (levelInfo.levelNumber + 1))) {
            SaveData.setFlag(levelId
                            + "_Active" + (levelInfo.levelNumber + 1),
                    true);
            ServiceLocator.getInstance().getApp().logLevelActive(
                    "Level_" + levelId,
                    "" + (levelInfo.levelNumber + 1));
            isNewCompletion = true;
        }

        // Stars are only ever raised, so replaying for fewer stars keeps the better result.
        if (SaveData.getLevelStars(levelId, levelInfo.levelNumber) < starCount)
            SaveData.setLevelStars(levelId, levelInfo.levelNumber, starCount);

        // Ten coins per star: 10, 20 or 30, paid by the star coin flights or by awardPendingCoins.
        pendingCoins = starCount * 10;
        // The fail count is read before it is reset so the analytics below still get it.
        int failCount = SaveData.getCounter(
                levelId + "_Fail" + levelInfo.levelNumber, 0);
        SaveData.setCounter(
                levelId + "_Fail" + levelInfo.levelNumber, 0);
        SaveData.setCounter("extra_move_" + levelInfo.levelNumber, 0);
        SaveData.setLastLevel(levelInfo.levelNumber);
        SaveData.save();

        // Analytics
        if (SaveData.isPackCompleted(levelId)) {
            if (levelInfo.counter >= 5)
                ServiceLocator.getInstance().getApp().logLevelComplete(
                        levelId, levelInfo.levelNumber, targetPoints,
                        starCount, failCount, levelInfo.counter);
            ServiceLocator.getInstance().getApp().logLevelSaved(
                    SaveData.getLevelScore(levelId, levelInfo.levelNumber),
                    levelInfo.levelNumber,
                    isNewCompletion,
                    SaveData.getLevelStars(levelId, levelInfo.levelNumber),
                    levelId);
        } else {
            ServiceLocator.getInstance().getApp().logLevelFailed(
                    levelInfo.levelNumber, levelId, targetPoints, failCount);
            ServiceLocator.getInstance().getApp().logLevelProgress(
                    levelId,
                    SaveData.getPackScore(levelId),
                    SaveData.getPackCount(levelId));
        }

        // Total stars
        int totalStars = 0;
        int packSize = SaveData.getLevelCount(levelId);
        // Level numbers run from 1 to the pack's level count inclusive.
        for (int i = 1; i <= packSize; i++)
            totalStars += SaveData.getLevelStars(levelId, i);
        ServiceLocator.getInstance().getApp().logTotalStars(totalStars, levelId);

        // Score labels
        showScoreLabels();

        // ── Coin board ──
        gameBoard = new CoinBar();
        gameBoard.n0(20F, titleBg.M() + titleBg.y() + 77F - gameBoard.y());
        root.G0(gameBoard);

        // ── Bottom buttons ──

        ActionButton homeBtn = UiFactory.createWoodButtonWithImage(GameAssets.getDialogScreen().loadPak("home_gray_icon"));
        homeBtn.n0(54.5F, 19F);
        root.G0(homeBtn);
        homeBtn.setClickAction(Actions.u(new Runnable() {
            public void run() {
                // Unpaid star coins are saved before leaving, so leaving mid-animation loses none.
                awardPendingCoins(Actions.u(new Runnable() {
                    public void run() {
                        dismiss();
                        ServiceLocator.getInstance().showScreen(ScreenType.LEVEL);
                    }
                }));
            }
        }));

        ActionButton shareBtn = new ActionButton(
                GameAssets.getDialogScreen().loadPak("btn_share"));
        shareBtn.n0(homeBtn.K() + 119F, 19F);
        root.G0(shareBtn);
        shareBtn.setClickAction(Actions.u(new Runnable() {
            public void run() {
                ServiceLocator.getInstance().getApp().shareLevel(
                        targetPoints,
                        Level.GameMode.toIndex(levelInfo.mode),
                        levelInfo.levelNumber,
                        starCount,
                        new Callback() {
                            public void call() {
                            }
                        });
            }
        }));

        ActionButton replayBtn = UiFactory.createWoodButtonWithImage(GameAssets.getDialogScreen().loadPak("replay_gray_icon"));
        replayBtn.n0(shareBtn.K() + 119F, 19F);
        root.G0(replayBtn);
        replayBtn.setClickAction(Actions.u(new Runnable() {
            public void run() {
                awardPendingCoins(Actions.u(new Runnable() {
                    public void run() {
                        dismiss();
                        SaveData.setSelectedLevel(
                                Level.GameMode.toIndex(levelInfo.mode),
                                levelInfo.levelNumber);
                        SaveData.save();
                        mapScreen.returnToMap();
                    }
                }));
                ServiceLocator.getInstance().getApp().logLevelExit(
                        Level.GameMode.toIndex(levelInfo.mode));
            }
        }));

        final ActionButton nextBtn = UiFactory.createLongWoodButton(
                GameAssets.getDialogScreen().loadPak("next_icon"),
                Localization.getInstance().getTitle("next"),
                Localization.getInstance().getText("win_next"));
        nextBtn.n0(replayBtn.K() + 119F, homeBtn.M());
        root.G0(nextBtn);
        nextBtn.setClickAction(Actions.u(new Runnable() {
            public void run() {
                // On the last level of the pack, no next level exists. Mode 2 offers the hard map;
                // other modes open a dialog leading to LEVEL_HARD.
                if (levelInfo.levelNumber ==
                        SaveData.getLevelCount(levelId)) {
                    if (levelId == 2) {
                        HardMapDialog hardDlg = new HardMapDialog(
                                Localization.getInstance().getTitle(
                                        "suggest_hard_map_description"),
                                Localization.getInstance().getText(
                                        "hard_map_description_win"),
                                new RewardCallback() {
                                    @Override
                                    public void onFailed() {
                                        ServiceLocator.getInstance().showScreen(ScreenType.LEVEL);
                                    }

                                    @Override
                                    public void onRewarded() {
                                    }
                                });
                        G0(hardDlg);
                    } else {
                        LevelData lvlDlg = new LevelData(
                                Localization.getInstance().getTitle("problem_game_level"),
                                160F, nextBtn.M() + 100F);
                        lvlDlg.show();
                        lvlDlg.setCallback(new Callback() {
                            @Override
                            public void call() {
                                ServiceLocator.getInstance().showScreen(ScreenType.LEVEL_HARD);
                            }
                        });
                        G0(lvlDlg);
                    }
                } else {
                    // Pending coins are paid, then the next level is selected and IsNextLevel is
                    // set before returning to the map.
                    awardPendingCoins(Actions.u(new Runnable() {
                        public void run() {
                            dismiss();
                            SaveData.setSelectedLevel(
                                    Level.GameMode.toIndex(levelInfo.mode),
                                    levelInfo.levelNumber + 1);
                            SaveData.setFlag("IsNextLevel", true);
                            SaveData.save();
                            mapScreen.returnToMap();
                        }
                    }));
                    ServiceLocator.getInstance().getApp().logLevelExit(
                            Level.GameMode.toIndex(levelInfo.mode));
                }
            }
        }));
        // ── End bottom buttons ──

        // Grey stars
        showGreyStar(scoreBoard.K() + 51F,
                scoreBoard.M() + 248F + -135F, 0F, 0F);
        showGreyStar(scoreBoard.K() + 192F,
                scoreBoard.M() + 269F + -135F, 0F, 0F);
        showGreyStar(scoreBoard.K() + 330F,
                scoreBoard.M() + 248F + -135F, 0F, 0F);

        SaveData.setLastPlayed(
                Level.GameMode.toIndex(levelInfo.mode),
                levelInfo.levelNumber);
        SaveData.save();

        // Analytics
        int lvl = levelInfo.levelNumber;
        // This event is logged only for levels 1, 2, 5, 10, 15 and multiples of 20.
        if (lvl == 1 || lvl == 2 || lvl == 5 ||
                lvl == 15 || lvl == 10 || lvl % 20 == 0) {
            ServiceLocator.getInstance().getApp().logEvent(
                    "wfinishlevel" + levelInfo.levelNumber,
                    "mode" + levelId,
                    "Level_" + levelInfo.levelNumber);
        }
    }

    @Override
    protected void onBack() {
        // Does nothing when mapScreen is null.
        if (mapScreen != null) {
            ServiceLocator.getInstance().showScreen(ScreenType.LEVEL);
        }
    }
}
