/*
 * Builds a scrollable level-selection page for one chapter. onShow clears the stage, marks the
 * chapter active in SaveData and calls buildLevelPage. That method lays out level buttons three
 * per row from the top down, an optional hard-map button, two store banners, a bottom button bar
 * and the coin counter. A level click writes the chapter and level into SaveData and switches to
 * the single-mission screen. After the build, unlockPendingLevels polls SaveData for levels
 * unlocked elsewhere, unlocks their buttons and scrolls to them. onHide drops the button list,
 * cancels that poll and clears the scroll pane reference.
 */
package screens;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import game.board.ActionButton;
import game.board.BackgroundPicker;
import game.board.CoinBar;
import game.board.LevelButton;
import game.board.TextLabel;
import game.board.TextureActor;
import game.board.TextureSprite;
import game.board.TiledBackground;

import game.winscreen.BaseScreen;
import dialogs.ExitDialog;
import dialogs.InfoDialog;
import game.winscreen.LevelData;
import dialogs.ModeDialog;
import game.winscreen.SettingsDialog;

import java.util.ArrayList;

import levels.BoardHost;
import levels.SaveData;

import managers.Localization;
import managers.ServiceLocator;
import managers.SoundManager;

import app.ui.GameAssets;
import app.ui.GameConstants;
import app.ui.UiFactory;

public class LevelSelectStage extends BaseStage {
   /**
    * Shared by every instance. The first page build in a process skips the ad and only sets this
    * flag; every later build calls showInterstitial(4).
    */
   private static boolean builtBefore = false;
   /**
    * Set to 2 in onShow before the page is built; every SaveData lookup for levels, stars and the
    * current level is keyed by it.
    */
   private int chapter;
   private ScrollPane scrollPane;
   /**
    * Created in buildLevelPage; rewardCoins refreshes its count, and the video reward uses its
    * origin as the coins' flight target.
    */
   private CoinBar coinCounter;
   private TextureActor titleImage;
   /**
    * Stays null unless the mode button is built, which needs at least 10 passed levels; the
    * settings callback checks for null before refreshing the labels.
    */
   private TextLabel topLabel;
   private TextLabel bottomLabel;
   /**
    * Index i holds the button for level i+1. The unlock poll reads this list, and onHide sets it
    * to null, so the poll checks for null before using it.
    */
   ArrayList<LevelButton> levelNodes;
   /**
    * Kept so the polling task can cancel itself after handling one batch and so onHide can stop
    * it.
    */
   private Timer.Task refreshTask;
   /**
    * Only assigned when the "dontshowagain" flag is false; otherwise it stays null.
    */
   private ActionButton rateButton;

   public LevelSelectStage() {
      ServiceLocator.getInstance().getPlatform().logScreen("Page_LevelStage");
   }

   /**
    * Puts a brick ledge and a horizontally centred, clickable banner at height y inside parent; a
    * click opens the store page for packageName. The ledge is built the same way as the level rows
    * in buildLevelPage: the brick region, then a mirrored copy to its right, scaled from the
    * bottom-left corner.
    */
   private void addGameBanner(Group parent, float scale, float y, TextureRegion banner, final String packageName, float width, float height) {
      TextureRegion flippedBrick = new TextureRegion(GameAssets.getLevel().findRegion("brick"));
      flippedBrick.flip(true, false);
      Group brickRow = new Group();
      Actor leftBrick = new TextureSprite(GameAssets.getLevel().findRegion("brick"));
      brickRow.addActor(leftBrick);
      Actor rightBrick = new TextureSprite(flippedBrick);
      rightBrick.setPosition(leftBrick.getWidth(), 0.0F);
      brickRow.addActor(rightBrick);
      brickRow.setSize(flippedBrick.getRegionWidth() * 2, flippedBrick.getRegionHeight());
      brickRow.setOrigin(Align.bottomLeft);
      brickRow.setScale(scale);
      // The unscaled height is subtracted, so at scale 1 the ledge's top edge sits 27 units above
      // y, just under the banner that starts 13 units above y.
      brickRow.setPosition(0.0F, y - brickRow.getHeight() + 27.0F);
      parent.addActor(brickRow);
      ActionButton bannerButton = new ActionButton(banner, width, height);
      bannerButton.setPosition((this.getWidth() - bannerButton.getWidth()) / 2.0F, y + 13.0F);
      bannerButton.setClickAction(Actions.run(new Runnable() {
         @Override
         public void run() {
            ServiceLocator.getInstance().getPlatform().openStore(packageName);
         }
      }));
      parent.addActor(bannerButton);
   }

   /**
    * Plays a coin-reward animation over a blurred overlay and credits the coins once it ends. Each
    * coin bounces up to scale 1.2 in 0.5 s, waits 0.5 s, then flies to the target in 0.4 s. On
    * arrival it removes itself and plays a sound. The coin whose removal leaves only the blur
    * behind removes the layer, adds amount to SaveData, saves, updates the counter and runs
    * callback if there is one.
    */
   private void rewardCoins(float targetX, float targetY, final int amount, final BoardHost.Callback callback) {
      final Group coinLayer = new Group();
      // The layer is added last, so the blur covers the whole page until the final coin lands.
      this.addActor(coinLayer);
      Actor blur = new TextureSprite(GameAssets.getDialogScreen().findRegion("blur"));
      blur.setSize(this.getWidth(), this.getHeight());
      coinLayer.addActor(blur);
      float centerX = this.getWidth() / 2.0F;
      float centerY = this.getHeight() / 2.0F;

      // The payout check counts the layer's children, so the layer must hold only the blur and
      // these ten coins for the credit to happen exactly once.
      for (int i = 0; i < 10; ++i) {
         final TextureSprite coin = new TextureSprite(GameAssets.getDialogScreen().findRegion("coin"));
         coin.setOrigin(Align.center);
         coin.setScale(0.1F);
         // Each axis gets a random step from -3 to 3 times 50, so coins start on a 7x7 grid up to
         // 150 units from the stage centre.
         coin.setPosition(MathUtils.random(-3, 3) * 50 + centerX, MathUtils.random(-3, 3) * 50 + centerY);
         coinLayer.addActor(coin);
         coin.addAction(Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.5F, Interpolation.bounceIn), Actions.delay(0.5F), Actions.moveTo(targetX, targetY, 0.4F), Actions.run(new Runnable() {
            @Override
            public void run() {
               coin.remove();
               SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
               // only the blur is left once the last coin has arrived
               if (coinLayer.getChildren().size == 1) {
                  coinLayer.remove();
                  SaveData.addCoins(amount);
                  SaveData.save();
                  LevelSelectStage.this.coinCounter.setCoinCount(SaveData.getCoins());
                  if (callback != null) {
                     callback.onComplete();
                  }
               }

            }
         })));
      }

   }

   /**
    * Shows the name of the mode a switch would lead to: the "normal_mode" string while challenge
    * mode is on, otherwise "challenge_mode". The localized text is split on spaces, and the first
    * word goes to the upper label and the second to the lower one. A one-word string leaves both
    * labels unchanged, and words past the second are dropped. Both labels must already exist.
    */
   private void refreshModeLabels() {
      String[] words = (SaveData.isChallengeMode() ? Localization.getInstance().getString("normal_mode") : Localization.getInstance().getString("challenge_mode")).split(" ");
      if (words.length >= 2) {
         this.topLabel.setText(words[0]);
         this.bottomLabel.setText(words[1]);
      }

   }

   /**
    * Everything is laid out on a 640-unit-wide design. Background and brick rows are scaled by
    * width/640, and content is shifted right by (width-640)/2 to centre it. Vertical positions are
    * not scaled. The order of the steps matters: levelNodes must be filled before the scroll and
    * highlight steps, and before unlockPendingLevels is scheduled at the end.
    */
   private void buildLevelPage() {
      Group root = new Group();
      root.setPosition(0.0F, 0.0F);
      this.addActor(root);
      // For example, a 720-wide stage gives scale 1.125 and an offset of 40, so the first button
      // column starts at x = 63.
      float scale = this.getWidth() / 640.0F;
      Group backgroundGroup = new Group();
      Actor background = new TiledBackground(GameAssets.getLevelBackground(), 640.0F, this.getHeight() / scale);
      backgroundGroup.addActor(background);
      backgroundGroup.setSize(background.getWidth(), background.getHeight());
      backgroundGroup.setOrigin(Align.bottomLeft);
      backgroundGroup.setScale(scale);
      root.addActor(backgroundGroup);
      Actor topBackground = new TextureActor(GameAssets.getLevel().findRegion("top_bg"));
      // The top strip grows with stage height above 1066: a 1066-high stage gives 100 units, and a
      // 1280-high stage gives (1280-1066)/3+100, about 171.
      topBackground.setSize(this.getWidth(), (this.getHeight() - 1066.0F) / 3.0F + 100.0F);
      topBackground.setPosition(0.0F, this.getHeight() - topBackground.getHeight());
      root.addActor(topBackground);
      Actor top = new TextureActor(GameAssets.getLevel().findRegion("top"));
      // The top piece hangs directly below the strip and is centred; the repeat pieces placed next
      // to it fill the space on both sides.
      top.setPosition((this.getWidth() - top.getWidth()) / 2.0F, topBackground.getY() - top.getHeight());
      Touchable disabled = Touchable.disabled;
      top.setTouchable(disabled);
      root.addActor(top);
      Actor topLeft = new TextureActor(GameAssets.getLevel().findRegion("top_repeat"));
      topLeft.setPosition(top.getX() - topLeft.getWidth(), top.getY());
      topLeft.setTouchable(disabled);
      root.addActor(topLeft);
      Actor topRight = new TextureActor(GameAssets.getLevel().findRegion("top_repeat"));
      topRight.setPosition(top.getX() + top.getWidth(), top.getY());
      topRight.setTouchable(disabled);
      root.addActor(topRight);
      this.titleImage = new TextureActor(GameAssets.getLanguage().findRegion("title_game"));
      this.titleImage.setPosition(top.getX() + 225.0F, top.getY() + 32.0F);
      root.addActor(this.titleImage);
      float offsetX = (this.getWidth() - 640.0F) / 2.0F;
      root.addActor(GameState.createDecoration(320.0F + offsetX, 870.0F));
      root.addActor(GameState.createDecoration(610.0F + offsetX, 600.0F));
      root.addActor(GameState.createDecoration(250.0F + offsetX, 400.0F));
      root.addActor(GameState.createDecoration(offsetX + 10.0F, 150.0F));
      final Group content = new Group();
      float contentOffsetX = (this.getWidth() - 640.0F) / 2.0F;
      this.getHeight();
      float columnX = contentOffsetX + 23.0F;
      int levelCount = SaveData.getLevelCount(this.chapter);
      // rowCount adds two rows to the level rows; these bottom rows hold the banners at y 100 and
      // 298. For example, 10 levels give 3 full rows plus a partial one, and 4+2 = 6 rows.
      int fullRows = levelCount / 3;
      int remainder = levelCount % 3;
      int rowCount = fullRows + (remainder != 0 ? 1 : 0) + 2;
      // The hard-map button appears once the hard map is unlocked or every level of this chapter
      // is passed.
      boolean hardMapShown = SaveData.isHardMapUnlocked() || SaveData.getPassedLevelCount(this.chapter) >= SaveData.getLevelCount(this.chapter);
      // the hard map button needs a row of its own when the last row is full
      int totalRows = hardMapShown && (levelCount - 1) % 3 == 2 ? rowCount + 1 : rowCount;
      this.levelNodes = new ArrayList<>(levelCount);
      TextureRegion flippedBrick = new TextureRegion(GameAssets.getLevel().findRegion("brick"));
      flippedBrick.flip(true, false);
      float rowY = 0.0F;

      for (int level = 1; level <= levelCount; level++) {
         int index = level - 1;
         int column = index % 3;
         boolean unlocked = SaveData.isLevelUnlocked(this.chapter, level);
         int stars = SaveData.getLevelStars(this.chapter, level);
         // Level 1 is always clickable, whatever the save data says.
         boolean enabled = level <= 1 ? true : unlocked;
         // index/3 counts rows from the top, and each row is 198 units lower. For example, with 6
         // rows, level 10 (index 9, row 3) lands at 100+(5-3)*198 = 496.
         rowY = 100.0F + (totalRows - 1 - index / 3) * 198.0F;
         // One ledge per row, added with the row's first button so it is drawn behind the buttons.
         if (column == 0) {
            Group brickRow = new Group();
            Actor leftBrick = new TextureSprite(GameAssets.getLevel().findRegion("brick"));
            brickRow.addActor(leftBrick);
            Actor rightBrick = new TextureSprite(flippedBrick);
            rightBrick.setPosition(leftBrick.getWidth(), 0.0F);
            brickRow.addActor(rightBrick);
            brickRow.setSize(flippedBrick.getRegionWidth() * 2, flippedBrick.getRegionHeight());
            brickRow.setOrigin(Align.bottomLeft);
            brickRow.setScale(scale);
            brickRow.setPosition(0.0F, rowY - brickRow.getHeight() + 27.0F);
            content.addActor(brickRow);
         }

         LevelButton node = new LevelButton(level, stars, enabled);
         // Columns are 208 units apart, at columnX, columnX+208 and columnX+416.
         node.setPosition(column * 208.0F + columnX, rowY);
         content.addActor(node);
         this.levelNodes.add(node);
         final int selectedLevel = level;
         final float nodeY = rowY;
         node.addClickListener(Actions.run(new Runnable() {
            @Override
            public void run() {
               // levels past 1900 only show a notice instead of starting
               if (selectedLevel > GameConstants.maxLevel) {
                  // The notice is added to content above the clicked button, so it scrolls with
                  // the page.
                  LevelData message = new LevelData(Localization.getInstance().getString("problem_game_level"), 0.0F, 0.0F);
                  message.fitContent();
                  message.setPosition(160.0F, nodeY + 100.0F);
                  message.show();
                  content.addActor(message);
                  return;
               }
               // OneMissionStage reads this chapter and level back from SaveData when it builds,
               // so both must be written and saved before the screen switch.
               SaveData.setCurrentChapter(LevelSelectStage.this.chapter);
               SaveData.setCurrentLevel(LevelSelectStage.this.chapter, selectedLevel);
               SaveData.save();
               ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.ONE_MISSION);
            }
         }));
      }

      if (hardMapShown) {
         // With a full last row, the map button starts its own row at y 496. For example, 9 levels
         // give 6 rows and row index 3 = 100+2*198 = 496, just above the banners. Otherwise it
         // reuses the last row's rowY.
         if ((levelCount - 1) % 3 == 2) {
            rowY = 496.0F;
            Group brickRow = new Group();
            Actor leftBrick = new TextureSprite(GameAssets.getLevel().findRegion("brick"));
            brickRow.addActor(leftBrick);
            Actor rightBrick = new TextureSprite(flippedBrick);
            rightBrick.setPosition(leftBrick.getWidth(), 0.0F);
            brickRow.addActor(rightBrick);
            brickRow.setSize(flippedBrick.getRegionWidth() * 2, flippedBrick.getRegionHeight());
            brickRow.setOrigin(Align.bottomLeft);
            brickRow.setScale(scale);
            brickRow.setPosition(0.0F, 496.0F - brickRow.getHeight() + 27.0F);
            content.addActor(brickRow);
         }

         ActionButton mapButton = new ActionButton(GameAssets.getLevel().findRegion("icon_map"));
         // The button goes in column `remainder`, centred in a 168-wide slot. For example, 10
         // levels put it beside level 10 in the second column.
         mapButton.setPosition(remainder * 208.0F + columnX + (168.0F - mapButton.getWidth()) / 2.0F, rowY);
         mapButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
               // Unlock state is read again on click. If the button is shown only because the
               // chapter is complete, an info dialog explains instead of opening the hard map.
               if (SaveData.isHardMapUnlocked()) {
                  ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL_HARD);
               } else {
                  InfoDialog dialog = new InfoDialog(Localization.getInstance().getString("hard_map_description"), Localization.getInstance().getString("hard_map_description_level"), null);
                  LevelSelectStage.this.addActor(dialog);
               }

            }
         }));
         content.addActor(mapButton);
      }

      // The two banners fill the two bottom rows reserved in rowCount.
      this.addGameBanner(content, scale, 298.0F, GameAssets.getJewelsTexture(), "com.example.jewelsancient", 369.0F, 150.0F);
      this.addGameBanner(content, scale, 100.0F, GameAssets.loadTexture("backgrounds/pr_com.example.fruitblock.jpg"), "com.example.fruitblock", 393.0F, 150.0F);
      // The current level is capped at maxLevel. The next level is highlighted if it is unlocked,
      // otherwise the current one. For example, current 5 with level 6 unlocked marks index 5, the
      // button for level 6.
      int currentLevel = SaveData.getCurrentLevel(this.chapter);
      int maxLevel = GameConstants.maxLevel;
      if (currentLevel > maxLevel) {
         currentLevel = maxLevel;
      }

      int nextLevel = currentLevel + 1;
      int highlightIndex = (!SaveData.isLevelUnlocked(this.chapter, nextLevel) ? currentLevel : nextLevel) - 1;
      if (highlightIndex < this.levelNodes.size()) {
         this.levelNodes.get(highlightIndex).markCurrent();
      }

      // The pane runs from the stage bottom to 23 units above the bottom edge of the top piece, so
      // it reaches slightly under that piece.
      float topOffset = this.getHeight() - top.getY() - 23.0F;
      // There is 241 units of content from the top row's y to the content's top edge (198 row
      // height plus 43 margin), on top of the 100-unit base.
      content.setSize(this.getWidth(), totalRows * 198.0F + 100.0F + 43.0F);
      this.scrollPane = new ScrollPane(content);
      this.scrollPane.setSize(this.getWidth(), this.getHeight() - topOffset);
      root.addActor(this.scrollPane);
      // Layout must run first so getMaxY reflects the content size before the scroll percent is
      // set.
      this.scrollPane.layout();
      // The value is 1 minus the node's height above mid-stage, divided by getMaxY().
      // unlockPendingLevels uses the same expression to bring a level into view.
      this.scrollPane.setScrollPercentY(1.0F - (this.levelNodes.get(currentLevel - 1).getY() - this.getHeight() / 2.0F) / this.scrollPane.getMaxY());
      // Makes the pane jump straight to the target position instead of animating there.
      this.scrollPane.updateVisualScroll();
      // Added after the scroll pane, so the 84-unit bar and the buttons are drawn over the
      // scrolling content.
      Actor bar = new TiledBackground(GameAssets.getLevel().findRegion("bar"), this.getWidth(), 84.0F);
      bar.setPosition(0.0F, 0.0F);
      root.addActor(bar);
      Group buttonBar = new Group();
      buttonBar.setPosition(0.0F, 2.0F);
      root.addActor(buttonBar);
      ActionButton achievementButton = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_archievement"), 70.0F, 65.0F);
      achievementButton.setPosition(15.0F, 3.0F);
      achievementButton.setClickAction(Actions.run(new Runnable() {
         @Override
         public void run() {
            ServiceLocator.getInstance().getPlatform().showAchievements();
         }
      }));
      buttonBar.addActor(achievementButton);
      if (!SaveData.getBoolean("dontshowagain")) {
         this.rateButton = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_rate"), 70.0F, 65.0F);
         // Each button slot is 88 units apart; when the rate button is skipped, its slot stays
         // empty.
         this.rateButton.setPosition(achievementButton.getX() + 88.0F, 3.0F);
         this.rateButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
               ServiceLocator.getInstance().getPlatform().rateApp();
            }
         }));
         buttonBar.addActor(this.rateButton);
      }

      ActionButton shareButton = new ActionButton(GameAssets.getLevel().findRegion("btn_share"));
      shareButton.setPosition(this.getWidth() - shareButton.getWidth() - 15.0F, 3.0F);
      shareButton.setClickAction(Actions.run(new Runnable() {
         @Override
         public void run() {
            ServiceLocator.getInstance().getPlatform().shareApp();
         }
      }));
      buttonBar.addActor(shareButton);
      ActionButton settingsButton = new ActionButton(GameAssets.getLevel().findRegion("btn_setting"));
      settingsButton.setPosition(shareButton.getX() - 88.0F, 3.0F);
      settingsButton.setClickAction(Actions.run(new Runnable() {
         @Override
         public void run() {
            BaseScreen dialog = new SettingsDialog();
            dialog.setCallback(new BoardHost.Callback() {
               @Override
               public void onComplete() {
                  // Settings may change the language, so the title region is fetched again from
                  // the language atlas and the mode labels are rebuilt if they exist.
                  LevelSelectStage.this.titleImage.setRegion(GameAssets.getLanguage().findRegion("title_game"));
                  if (LevelSelectStage.this.topLabel != null) {
                     LevelSelectStage.this.refreshModeLabels();
                  }

               }
            });
            LevelSelectStage.this.addActor(dialog);
         }
      }));
      buttonBar.addActor(settingsButton);
      this.coinCounter = new CoinBar();
      // The counter is right-aligned near the top piece; it belongs to buttonBar, so it gets that
      // group's 2-unit upward offset.
      this.coinCounter.setPosition(this.getWidth() - this.coinCounter.getWidth(), top.getY() + 26.0F);
      buttonBar.addActor(this.coinCounter);
      // The 10-level threshold counts passed levels of the chapter saved as current, read from
      // SaveData, not this.chapter.
      if (SaveData.getPassedLevelCount(SaveData.getCurrentChapter()) >= 10) {
         ActionButton modeButton = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_green_medium"));
         modeButton.setPosition((this.getWidth() - modeButton.getWidth()) / 2.0F, 1.0F);
         buttonBar.addActor(modeButton);
         this.topLabel = new TextLabel("", "button");
         this.topLabel.setWidth(modeButton.getWidth());
         this.topLabel.setAlignment(Align.center);
         this.topLabel.setPosition(0.0F, 54.0F);
         modeButton.addActor(this.topLabel);
         this.bottomLabel = new TextLabel("", "button");
         this.bottomLabel.setWidth(modeButton.getWidth());
         this.bottomLabel.setAlignment(Align.center);
         this.bottomLabel.setPosition(0.0F, 28.0F);
         modeButton.addActor(this.bottomLabel);
         this.refreshModeLabels();
         modeButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
               BaseScreen dialog = new ModeDialog();
               dialog.setCallback(new BoardHost.Callback() {
                  @Override
                  public void onComplete() {
                     LevelSelectStage.this.refreshModeLabels();
                  }
               });
               LevelSelectStage.this.addActor(dialog);
            }
         }));
      } else {
         // Below the threshold, the centre slot holds a rewarded-video button worth 100 coins
         // instead of the mode button.
         final ActionButton videoButton = UiFactory.createCoinButton(100);
         videoButton.setPosition((this.getWidth() - videoButton.getWidth()) / 2.0F, 1.0F);
         buttonBar.addActor(videoButton);
         videoButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
               ServiceLocator.getInstance().getPlatform().logEvent("my_ads", "video_reward", "level_screen_50_coin");
               ServiceLocator.getInstance().getPlatform().showRewardedVideo(new BoardHost.RewardCallback() {
                  @Override
                  public void onRewarded() {
                     // Coins fly to the coin counter's origin, converted through localToStageCoordinates().
                     Vector2 target = LevelSelectStage.this.coinCounter.localToStageCoordinates(new Vector2(0.0F, 0.0F));
                     LevelSelectStage.this.rewardCoins(target.x, target.y, 100, new BoardHost.Callback() {
                        @Override
                        public void onComplete() {
                           // The button is removed only after the coins are credited, which is at
                           // the end of the animation.
                           videoButton.remove();
                        }
                     });
                  }

                  // Closing the video without a reward leaves the button in place.
                  @Override
                  public void onDismissed() {
                  }
               });
            }
         }));
      }

      // Scheduled after levelNodes and scrollPane exist; its first check runs one second later.
      this.unlockPendingLevels();
      if (builtBefore) {
         ServiceLocator.getInstance().getPlatform().showInterstitial(4);
      } else {
         builtBefore = true;
      }

      // The background picker appears only once the stored launch count reaches 4.
      if (SaveData.getInt("launch_count") >= 4) {
         Actor picker = new BackgroundPicker();
         picker.setPosition(this.getWidth() - picker.getWidth() - 23.0F, 90.0F);
         root.addActor(picker);
      }

   }

   /**
    * Schedules a check after 1 s, repeated every second for 10 more runs (11 in all). Each run
    * reads a comma-separated list of level numbers from SaveData. If the list is non-empty and the
    * buttons exist, the run clears and saves the list first, unlocks each listed button in range,
    * scrolls to the last one, then cancels the task. For example, "3,4," unlocks levels 3 and 4,
    * skips the empty entry and scrolls to level 4.
    */
   public void unlockPendingLevels() {
      // polls for levels unlocked elsewhere and scrolls to the last one
      Timer.schedule(this.refreshTask = new Timer.Task() {
         @Override
         public void run() {
            try {
               String pending = SaveData.getPendingUnlocks();
               if (!pending.equals("") && LevelSelectStage.this.levelNodes != null) {
                  SaveData.setPendingUnlocks("");
                  SaveData.save();
                  String[] parts = pending.split(",");
                  // Stays 1 when no entry is in range, so the page then scrolls to level 1.
                  int lastUnlocked = 1;

                  for (int i = 0; i < parts.length; i++) {
                     String part = parts[i];
                     if (!part.equals("")) {
                        int level = Integer.parseInt(part);
                        int index = level - 1;
                        if (index < LevelSelectStage.this.levelNodes.size()) {
                           LevelSelectStage.this.levelNodes.get(index).unlock();
                           lastUnlocked = level;
                        }
                     }
                  }

                  if (LevelSelectStage.this.scrollPane != null) {
                     int scrollLevel = lastUnlocked > LevelSelectStage.this.levelNodes.size() ? LevelSelectStage.this.levelNodes.size() : lastUnlocked;
                     // Recomputes the layout so getMaxY is current before the scroll position is
                     // derived from it.
                     LevelSelectStage.this.scrollPane.layout();
                     LevelSelectStage.this.scrollPane.setScrollPercentY(1.0F - (LevelSelectStage.this.levelNodes.get(scrollLevel - 1).getY() - LevelSelectStage.this.getHeight() / 2.0F) / LevelSelectStage.this.scrollPane.getMaxY());
                     LevelSelectStage.this.scrollPane.updateVisualScroll();
                  }

                  // Only the first non-empty batch is handled; unlocks stored later in the polling
                  // window are left for the next page build.
                  LevelSelectStage.this.refreshTask.cancel();
               }

            } catch (Exception e) {
            }
         }
      }, 1.0F, 1.0F, 10);
   }

   @Override
   public void onShow() {
      // Every actor is removed so that each show rebuilds the page from scratch without
      // duplicates.
      this.clear();
      ServiceLocator.getInstance().getPlatform().showBanner();
      SoundManager.getInstance().playMusic(SoundManager.Music.Menu, true);
      this.chapter = 2;
      String activeKey;
      // The key is "2_Active1" for chapter 2; it is set and saved only the first time, when it is
      // still false.
      if (!SaveData.getBoolean(activeKey = this.chapter + "_Active1", false)) {
         SaveData.putBoolean(activeKey, true);
         SaveData.save();
      }

      this.buildLevelPage();
   }

   @Override
   protected void onBackPressed() {
      // Back opens the exit dialog instead of leaving the screen.
      this.addActor(new ExitDialog());
   }

   @Override
   protected void onHide() {
      // Setting the list to null makes any poll still running skip its work. The task is then
      // cancelled, and nulling scrollPane stops scrolling. The actors stay on the stage until
      // onShow clears it.
      ArrayList<LevelButton> nodes = this.levelNodes;
      if (nodes != null) {
         nodes.clear();
         this.levelNodes = null;
      }

      Timer.Task task = this.refreshTask;
      if (task != null) {
         task.cancel();
      }

      this.scrollPane = null;
   }
}
