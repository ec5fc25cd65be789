package screens;

import b3.r0_2;

import game.board.ActionButton;
import game.board.BackgroundPicker;
import game.board.CoinBar;
import game.board.LevelNode;
import game.board.TextLabel;
import game.board.TextureActor;
import game.board.TextureSprite;
import game.board.TiledBackground;

import dialogs.BaseDialog;
import dialogs.ExitDialog;
import dialogs.InfoDialog;
import game.winscreen.LevelData;
import dialogs.ModeDialog;
import game.winscreen.SettingsDialog;

import e2.n_2;

import java.util.ArrayList;

import levels.Listeners;
import levels.SaveData;

import managers.Localization;
import managers.ScreenManager;
import managers.SoundManager;

import s2.f_2;
import s2.g_2;
import s2.m_2;

import app.ui.GameAssets;
import app.ui.GameConstants;
import app.ui.UiFactory;

import x2.b_2;
import x2.e_2;
import x2.i_2;

import y2.a_2;

import z2.k_2;

/**
 * Level select page for one chapter. The page is built on every onShow, and onHide drops its nodes
 * and scroll pane.
 */
public class LevelSelectStage extends BaseStage {
   /**
    * Shared by every instance. The first page build in a process skips the ad and only sets this
    * flag; every later build calls showAd(4).
    */
   private static boolean firstLaunch = false;
   private int chapter;
   private k_2 scrollPane;
   private CoinBar coinCounter;
   private TextureActor titleImage;
   private TextLabel topLabel;
   private TextLabel bottomLabel;
   ArrayList<LevelNode> levelNodes;
   private r0_2.a_2 refreshListener;
   private ActionButton rateButton;

   public LevelSelectStage() {
      ScreenManager.getInstance().getPlatform().logScreen("Page_LevelStage");
   }

   /**
    * Puts a brick row and a centred store banner on the row slot at y. The offsets of 27 and 13
    * match those used for level rows. Tapping the banner opens the store page for packageName.
    */
   private void addGameBanner(e_2 parent, float scale, float y, n_2 banner, final String packageName, float width, float height) {
      n_2 flippedBrick = new n_2(GameAssets.getLevel().j("brick"));
      flippedBrick.a(true, false);
      e_2 brickRow = new e_2();
      b_2 leftBrick = new TextureSprite(GameAssets.getLevel().j("brick"));
      brickRow.G0(leftBrick);
      b_2 rightBrick = new TextureSprite(flippedBrick);
      rightBrick.n0(leftBrick.J(), 0.0F);
      brickRow.G0(rightBrick);
      brickRow.s0(flippedBrick.c() * 2, flippedBrick.b());
      brickRow.l0(12);
      brickRow.q0(scale);
      brickRow.n0(0.0F, y - brickRow.y() + 27.0F);
      parent.G0(brickRow);
      ActionButton bannerButton = new ActionButton(banner, width, height);
      bannerButton.n0((this.g0() - bannerButton.J()) / 2.0F, y + 13.0F);
      bannerButton.setClickAction(a_2.u(new Runnable() {
         @Override
         public void run() {
            ScreenManager.getInstance().getPlatform().openStore(packageName);
         }
      }));
      parent.G0(bannerButton);
   }

   /**
    * Flies 10 coins over a full-stage blur to the target point. The amount is credited once, after
    * the last coin arrives, not once per coin.
    */
   private void rewardCoins(float targetX, float targetY, final int amount, final Listeners.Callback callback) {
      final e_2 coinLayer = new e_2();
      this.P(coinLayer);
      b_2 blur = new TextureSprite(GameAssets.getDialogScreen().j("blur"));
      blur.s0(this.g0(), this.d0());
      coinLayer.G0(blur);
      float centerX = this.g0() / 2.0F;
      float centerY = this.d0() / 2.0F;

      for (int i = 0; i < 10; ++i) {
         final TextureSprite coin = new TextureSprite(GameAssets.getDialogScreen().j("coin"));
         coin.l0(1);
         coin.q0(0.1F);
         coin.n0(g_2.n(-3, 3) * 50 + centerX, g_2.n(-3, 3) * 50 + centerY);
         coinLayer.G0(coin);
         coin.k(a_2.E(a_2.z(1.2F, 1.2F, 0.5F, f_2.Q), a_2.e(0.5F), a_2.k(targetX, targetY, 0.4F), a_2.u(new Runnable() {
            @Override
            public void run() {
               coin.b0();
               SoundManager.getInstance().playSound(SoundManager.SoundEvent.GetCoin);
               // only the blur is left once the last coin has arrived
               if (coinLayer.T0().b == 1) {
                  coinLayer.b0();
                  // Coins are saved before the counter and the callback run, so a callback that
                  // removes UI cannot lose the reward.
                  SaveData.addCoins(amount);
                  SaveData.save();
                  LevelSelectStage.this.coinCounter.setCoins(SaveData.getCoins());
                  if (callback != null) {
                     callback.onComplete();
                  }
               }

            }
         })));
      }

   }

   /**
    * Shows the name of the other mode, so normal_mode appears while challenge mode is on. The
    * string is split at spaces onto two labels. A one-word string leaves the labels as they were,
    * and any words after the second are dropped.
    */
   private void refreshModeLabels() {
      String[] words = (SaveData.isChallengeMode() ? Localization.getInstance().getString("normal_mode") : Localization.getInstance().getString("challenge_mode")).split(" ");
      if (words.length >= 2) {
         this.topLabel.Q0(words[0]);
         this.bottomLabel.Q0(words[1]);
      }

   }

   /**
    * The layout is designed for a 640-wide column scaled by stage width. For example, a 720-wide
    * stage gives a scale of 1.125.
    */
   private void buildLevelPage() {
      e_2 root = new e_2();
      root.n0(0.0F, 0.0F);
      this.P(root);
      float scale = this.g0() / 640.0F;
      e_2 backgroundGroup = new e_2();
      b_2 background = new TiledBackground(GameAssets.getLevelBackground(), 640.0F, this.d0() / scale);
      backgroundGroup.G0(background);
      backgroundGroup.s0(background.J(), background.y());
      backgroundGroup.l0(12);
      backgroundGroup.q0(scale);
      root.G0(backgroundGroup);
      b_2 topBackground = new TextureActor(GameAssets.getLevel().j("top_bg"));
      // The height grows with stage height. For example, 1066 gives 100 and 1366 gives 200.
      topBackground.s0(this.g0(), (this.d0() - 1066.0F) / 3.0F + 100.0F);
      topBackground.n0(0.0F, this.d0() - topBackground.y());
      root.G0(topBackground);
      b_2 top = new TextureActor(GameAssets.getLevel().j("top"));
      top.n0((this.g0() - top.J()) / 2.0F, topBackground.M() - top.y());
      i_2 disabled = i_2.disabled;
      top.u0(disabled);
      root.G0(top);
      b_2 topLeft = new TextureActor(GameAssets.getLevel().j("top_repeat"));
      topLeft.n0(top.K() - topLeft.J(), top.M());
      topLeft.u0(disabled);
      root.G0(topLeft);
      b_2 topRight = new TextureActor(GameAssets.getLevel().j("top_repeat"));
      topRight.n0(top.K() + top.J(), top.M());
      topRight.u0(disabled);
      root.G0(topRight);
      this.titleImage = new TextureActor(GameAssets.getLanguage().j("title_game"));
      this.titleImage.n0(top.K() + 225.0F, top.M() + 32.0F);
      root.G0(this.titleImage);
      // Centres the 640 design column. For example, a 720-wide stage gives 40.
      float offsetX = (this.g0() - 640.0F) / 2.0F;
      root.G0(GameState.createDecoration(320.0F + offsetX, 870.0F));
      root.G0(GameState.createDecoration(610.0F + offsetX, 600.0F));
      root.G0(GameState.createDecoration(250.0F + offsetX, 400.0F));
      root.G0(GameState.createDecoration(offsetX + 10.0F, 150.0F));
      final e_2 content = new e_2();
      float contentOffsetX = (this.g0() - 640.0F) / 2.0F;
      this.d0();
      float columnX = contentOffsetX + 23.0F;
      int levelCount = SaveData.getLevelCount(this.chapter);
      int fullRows = levelCount / 3;
      int remainder = levelCount % 3;
      // The two extra rows are the slots at y 100 and 298 used by the game banners. For example,
      // 10 levels give 3 + 1 + 2 = 6 rows.
      int rowCount = fullRows + (remainder != 0 ? 1 : 0) + 2;
      boolean hardMapShown = SaveData.isHardMapUnlocked() || SaveData.getPassedLevelCount(this.chapter) >= SaveData.getLevelCount(this.chapter);
      // the hard map button needs a row of its own when the last row is full
      int totalRows = hardMapShown && (levelCount - 1) % 3 == 2 ? rowCount + 1 : rowCount;
      this.levelNodes = new ArrayList<>(levelCount);
      n_2 flippedBrick = new n_2(GameAssets.getLevel().j("brick"));
      flippedBrick.a(true, false);
      float rowY = 0.0F;

      for (int level = 1; level <= levelCount; level++) {
         int index = level - 1;
         int column = index % 3;
         boolean unlocked = SaveData.isLevelUnlocked(this.chapter, level);
         int stars = SaveData.getStars(this.chapter, level);
         // Level 1 is always enabled, whatever the save data says.
         boolean enabled = level <= 1 ? true : unlocked;
         // Rows are counted from the top, so level 1 sits highest. For example, with 6 rows, index
         // 0 gives 100 + 5 * 198 = 1090. Slots 0 and 1 (y 100 and 298) stay free for the banners,
         // and the extra map row takes slot 2 at 496.
         rowY = 100.0F + (totalRows - 1 - index / 3) * 198.0F;
         if (column == 0) {
            e_2 brickRow = new e_2();
            b_2 leftBrick = new TextureSprite(GameAssets.getLevel().j("brick"));
            brickRow.G0(leftBrick);
            b_2 rightBrick = new TextureSprite(flippedBrick);
            rightBrick.n0(leftBrick.J(), 0.0F);
            brickRow.G0(rightBrick);
            brickRow.s0(flippedBrick.c() * 2, flippedBrick.b());
            brickRow.l0(12);
            brickRow.q0(scale);
            brickRow.n0(0.0F, rowY - brickRow.y() + 27.0F);
            content.G0(brickRow);
         }

         LevelNode node = new LevelNode(level, stars, enabled);
         // Columns are 208 apart, starting 23 from the column edge: 23, 231 and 439 plus the
         // offset.
         node.n0(column * 208.0F + columnX, rowY);
         content.G0(node);
         this.levelNodes.add(node);
         final int selectedLevel = level;
         final float nodeY = rowY;
         node.setOnSelect(a_2.u(new Runnable() {
            @Override
            public void run() {
               // levels past 1900 only show a notice instead of starting
               if (selectedLevel > 1900) {
                  LevelData message = new LevelData(Localization.getInstance().getString("problem_game_level"), 0.0F, 0.0F);
                  message.fitContent();
                  message.n0(160.0F, nodeY + 100.0F);
                  message.show();
                  content.G0(message);
                  return;
               }
               // The chapter and level are saved before switching because OneMissionStage reads
               // them back in buildContent.
               SaveData.setCurrentChapter(LevelSelectStage.this.chapter);
               SaveData.setCurrentLevel(LevelSelectStage.this.chapter, selectedLevel);
               SaveData.save();
               ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.ONE_MISSION);
            }
         }));
      }

      if (hardMapShown) {
         // A full last row puts the map on its own row at 496 (100 + 2 * 198), in column 0.
         // Otherwise the map takes the next free column of the last level row, keeping that row's
         // rowY.
         if ((levelCount - 1) % 3 == 2) {
            rowY = 496.0F;
            e_2 brickRow = new e_2();
            b_2 leftBrick = new TextureSprite(GameAssets.getLevel().j("brick"));
            brickRow.G0(leftBrick);
            b_2 rightBrick = new TextureSprite(flippedBrick);
            rightBrick.n0(leftBrick.J(), 0.0F);
            brickRow.G0(rightBrick);
            brickRow.s0(flippedBrick.c() * 2, flippedBrick.b());
            brickRow.l0(12);
            brickRow.q0(scale);
            brickRow.n0(0.0F, 496.0F - brickRow.y() + 27.0F);
            content.G0(brickRow);
         }

         ActionButton mapButton = new ActionButton(GameAssets.getLevel().j("icon_map"));
         // Centres the button in the 168-wide slot of column remainder.
         mapButton.n0(remainder * 208.0F + columnX + (168.0F - mapButton.J()) / 2.0F, rowY);
         mapButton.setClickAction(a_2.u(new Runnable() {
            @Override
            public void run() {
               // Checked at tap time. The button also appears once every level is passed, and then
               // only a description is shown.
               if (SaveData.isHardMapUnlocked()) {
                  ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.LEVEL_HARD);
               } else {
                  InfoDialog dialog = new InfoDialog(Localization.getInstance().getString("hard_map_description"), Localization.getInstance().getText("hard_map_description_level"), null);
                  LevelSelectStage.this.P(dialog);
               }

            }
         }));
         content.G0(mapButton);
      }

      // These fill the two bottom row slots reserved by the + 2 in rowCount.
      this.addGameBanner(content, scale, 298.0F, GameAssets.getJewelsTexture(), "com.example.jewelsancient", 369.0F, 150.0F);
      this.addGameBanner(content, scale, 100.0F, GameAssets.loadTexture("backgrounds/pr_com.example.fruitblock.jpg"), "com.example.fruitblock", 393.0F, 150.0F);
      int currentLevel = SaveData.getCurrentLevel(this.chapter);
      // Clamped because currentLevel is used below as an index into levelNodes. It must also be at
      // least 1.
      int maxLevel = GameConstants.levelWidth;
      if (currentLevel > maxLevel) {
         currentLevel = maxLevel;
      }

      int nextLevel = currentLevel + 1;
      // Highlights the next level if it is unlocked, otherwise the current one. The size check
      // skips highlighting past the last node.
      int highlightIndex = (!SaveData.isLevelUnlocked(this.chapter, nextLevel) ? currentLevel : nextLevel) - 1;
      if (highlightIndex < this.levelNodes.size()) {
         this.levelNodes.get(highlightIndex).markCurrent();
      }

      // The scroll pane fills the stage from the bottom up to 23 below the top of the header art.
      float topOffset = this.d0() - top.M() - 23.0F;
      // For example, 6 rows give 6 * 198 + 143 = 1331 high.
      content.s0(this.g0(), totalRows * 198.0F + 100.0F + 43.0F);
      this.scrollPane = new k_2(content);
      this.scrollPane.s0(this.g0(), this.d0() - topOffset);
      root.G0(this.scrollPane);
      this.scrollPane.f1();
      // The value is 1 minus the node's height above mid-stage, divided by o1().
      // unlockPendingLevels uses the same expression to bring a level into view.
      this.scrollPane.z1(1.0F - (this.levelNodes.get(currentLevel - 1).M() - this.d0() / 2.0F) / this.scrollPane.o1());
      this.scrollPane.E1();
      b_2 bar = new TiledBackground(GameAssets.getLevel().j("bar"), this.g0(), 84.0F);
      bar.n0(0.0F, 0.0F);
      root.G0(bar);
      e_2 buttonBar = new e_2();
      buttonBar.n0(0.0F, 2.0F);
      root.G0(buttonBar);
      ActionButton achievementButton = new ActionButton(GameAssets.getDialogScreen().j("btn_archievement"), 70.0F, 65.0F);
      achievementButton.n0(15.0F, 3.0F);
      achievementButton.setClickAction(a_2.u(new Runnable() {
         @Override
         public void run() {
            ScreenManager.getInstance().getPlatform().showAchievements();
         }
      }));
      buttonBar.G0(achievementButton);
      // The rate button is shown only while "dontshowagain" is unset. It sits 88 right of the
      // achievement button.
      if (!SaveData.getBoolean("dontshowagain")) {
         this.rateButton = new ActionButton(GameAssets.getDialogScreen().j("btn_rate"), 70.0F, 65.0F);
         this.rateButton.n0(achievementButton.K() + 88.0F, 3.0F);
         this.rateButton.setClickAction(a_2.u(new Runnable() {
            @Override
            public void run() {
               ScreenManager.getInstance().getPlatform().rateApp();
            }
         }));
         buttonBar.G0(this.rateButton);
      }

      ActionButton shareButton = new ActionButton(GameAssets.getLevel().j("btn_share"));
      shareButton.n0(this.g0() - shareButton.J() - 15.0F, 3.0F);
      shareButton.setClickAction(a_2.u(new Runnable() {
         @Override
         public void run() {
            ScreenManager.getInstance().getPlatform().shareApp();
         }
      }));
      buttonBar.G0(shareButton);
      ActionButton settingsButton = new ActionButton(GameAssets.getLevel().j("btn_setting"));
      settingsButton.n0(shareButton.K() - 88.0F, 3.0F);
      settingsButton.setClickAction(a_2.u(new Runnable() {
         @Override
         public void run() {
            BaseDialog dialog = new SettingsDialog();
            dialog.setOnClose(new Listeners.Callback() {
               @Override
               public void onComplete() {
                  // The title is re-fetched from the language assets, so a change made in settings
                  // shows on close.
                  LevelSelectStage.this.titleImage.setRegion(GameAssets.getLanguage().j("title_game"));
                  // The labels exist only when the mode button was built.
                  if (LevelSelectStage.this.topLabel != null) {
                     LevelSelectStage.this.refreshModeLabels();
                  }

               }
            });
            LevelSelectStage.this.P(dialog);
         }
      }));
      buttonBar.G0(settingsButton);
      this.coinCounter = new CoinBar();
      this.coinCounter.n0(this.g0() - this.coinCounter.J(), top.M() + 26.0F);
      buttonBar.G0(this.coinCounter);
      // Counts passes in the saved current chapter, not this.chapter. Below 10 passes, a
      // rewarded-video button for 100 coins is shown instead.
      if (SaveData.getPassedLevelCount(SaveData.getCurrentChapter()) >= 10) {
         ActionButton modeButton = new ActionButton(GameAssets.getDialogScreen().j("btn_green_medium"));
         modeButton.n0((this.g0() - modeButton.J()) / 2.0F, 1.0F);
         buttonBar.G0(modeButton);
         this.topLabel = new TextLabel("", "button");
         this.topLabel.x0(modeButton.J());
         this.topLabel.L0(1);
         this.topLabel.n0(0.0F, 54.0F);
         modeButton.G0(this.topLabel);
         this.bottomLabel = new TextLabel("", "button");
         this.bottomLabel.x0(modeButton.J());
         this.bottomLabel.L0(1);
         this.bottomLabel.n0(0.0F, 28.0F);
         modeButton.G0(this.bottomLabel);
         this.refreshModeLabels();
         modeButton.setClickAction(a_2.u(new Runnable() {
            @Override
            public void run() {
               BaseDialog dialog = new ModeDialog();
               dialog.setOnClose(new Listeners.Callback() {
                  @Override
                  public void onComplete() {
                     LevelSelectStage.this.refreshModeLabels();
                  }
               });
               LevelSelectStage.this.P(dialog);
            }
         }));
      } else {
         final ActionButton videoButton = UiFactory.createCoinButton(100);
         videoButton.n0((this.g0() - videoButton.J()) / 2.0F, 1.0F);
         buttonBar.G0(videoButton);
         videoButton.setClickAction(a_2.u(new Runnable() {
            @Override
            public void run() {
               ScreenManager.getInstance().getPlatform().logEvent("my_ads", "video_reward", "level_screen_50_coin");
               ScreenManager.getInstance().getPlatform().showRewardedVideo(new Listeners.RewardCallback() {
                  @Override
                  public void onRewarded() {
                     // Coins fly to the coin counter's origin, converted through W().
                     m_2 target = LevelSelectStage.this.coinCounter.W(new m_2(0.0F, 0.0F));
                     LevelSelectStage.this.rewardCoins(target.a, target.b, 100, new Listeners.Callback() {
                        @Override
                        public void onComplete() {
                           // The button is removed once the coins are credited, so one reward is
                           // given per page build.
                           videoButton.b0();
                        }
                     });
                  }

                  @Override
                  public void onCancelled() {
                  }
               });
            }
         }));
      }

      // Started last because the poller needs levelNodes and scrollPane to exist.
      this.unlockPendingLevels();
      if (firstLaunch) {
         ScreenManager.getInstance().getPlatform().showAd(4);
      } else {
         firstLaunch = true;
      }

      // The background picker appears only from the fourth launch on.
      if (SaveData.getInt("launch_count") >= 4) {
         b_2 picker = new BackgroundPicker();
         picker.n0(this.g0() - picker.J() - 23.0F, 90.0F);
         root.G0(picker);
      }

   }

   public void unlockPendingLevels() {
      // polls for levels unlocked elsewhere and scrolls to the last one
      r0_2.d(this.refreshListener = new r0_2.a_2() {
         @Override
         public void run() {
            try {
               String pending = SaveData.getPendingUnlocks();
               // levelNodes is null after onHide, so a run after the page is hidden does nothing.
               if (!pending.equals("") && LevelSelectStage.this.levelNodes != null) {
                  // The list is cleared and saved before it is applied, so each list is handled
                  // once.
                  SaveData.setPendingUnlocks("");
                  SaveData.save();
                  // Entries are comma-separated level numbers. Empty pieces are skipped, as in
                  // "3,,5".
                  String[] parts = pending.split(",");
                  int length = parts.length;
                  // If no entry matches a node, the view scrolls to level 1. Otherwise it scrolls
                  // to the last valid entry in list order, not the highest.
                  int lastUnlocked = 1;

                  for (int i = 0; i < length; i++) {
                     String part = parts[i];
                     if (!part.equals("")) {
                        int level = Integer.parseInt(part);
                        int index = level - 1;
                        // Levels beyond the node count are ignored.
                        if (index < LevelSelectStage.this.levelNodes.size()) {
                           LevelSelectStage.this.levelNodes.get(index).unlock();
                           lastUnlocked = level;
                        }
                     }
                  }

                  if (LevelSelectStage.this.scrollPane != null) {
                     int scrollLevel = lastUnlocked > LevelSelectStage.this.levelNodes.size() ? LevelSelectStage.this.levelNodes.size() : lastUnlocked;
                     LevelSelectStage.this.scrollPane.f1();
                     LevelSelectStage.this.scrollPane.z1(1.0F - (LevelSelectStage.this.levelNodes.get(scrollLevel - 1).M() - LevelSelectStage.this.d0() / 2.0F) / LevelSelectStage.this.scrollPane.o1());
                     LevelSelectStage.this.scrollPane.E1();
                  }

                  LevelSelectStage.this.refreshListener.a();
               }

            } catch (Exception e) {
            }
         }
      }, 1.0F, 1.0F, 10);
   }

   @Override
   public void onShow() {
      this.V();
      ScreenManager.getInstance().getPlatform().showBanner();
      SoundManager.getInstance().playMusic(SoundManager.Music.Menu, true);
      // This page always shows chapter 2. The chapter must be set before buildLevelPage, which
      // reads it.
      this.chapter = 2;
      String activeKey;
      // Sets the "2_Active1" flag on the first show only. Later shows skip the save.
      if (!SaveData.getBoolean(activeKey = this.chapter + "_Active1", false)) {
         SaveData.putBoolean(activeKey, true);
         SaveData.save();
      }

      this.buildLevelPage();
   }

   @Override
   protected void onBackPressed() {
      this.P(new ExitDialog());
   }

   @Override
   protected void onHide() {
      // Clearing the nodes makes a pending refresh run stop at its null check.
      ArrayList<LevelNode> nodes = this.levelNodes;
      if (nodes != null) {
         nodes.clear();
         this.levelNodes = null;
      }

      r0_2.a_2 task = this.refreshListener;
      if (task != null) {
         task.a();
      }

      this.scrollPane = null;
   }
}
