/*
 * Shows a level's goals before play: a mission box with a lion above it and a row of goal icons,
 * each labelled with its target count, sliding in from the bottom. Once the slide-in ends, levels
 * from 4 on also get a MissionDialog offering five extra moves for a rewarded video. While state
 * is Active, act counts time and calls proceedToNext after delay seconds, and that exits, finishes
 * and starts the board. Accepting the offer restarts that timer with a 4 s wait, and either video
 * outcome also calls proceedToNext.
 */
package game.winscreen;

import app.ui.GameAssets;
import app.ui.UiFactory;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import anim.AnimatedSprite;
import game.board.FlipMummyCard;
import game.board.TextLabel;
import game.board.TextureSprite;
import game.board.TorchWidget;
import levels.BoardHost;
import managers.ServiceLocator;
import managers.SoundManager;
import screens.GameState;

import java.util.ArrayList;

public class LevelStartScreen extends BaseScreen {
    /**
     * Seconds counted in act while the screen is Active; reset to 0 when the free-move offer is
     * taken.
     */
    private float elapsed = 0f;
    /**
     * Seconds before the screen moves on by itself: 3 by default, 4 after the offer is taken.
     */
    private float delay = 3f;
    private GameState game;
    private Group missionBox;
    private MissionDialog missionPanel;
    ArrayList<Actor> items;
    /**
     * Holds the same list object as game.goalCounts once buildItems runs; it is not a copy.
     */
    ArrayList<Integer> goalCounts;

    public LevelStartScreen(GameState game) {
        this.game = game;
    }

    /**
     * Slides the screen out first. Finishing and starting the board happen only in the
     * completion callback, and only if hasParent() holds at that point.
     */
    private void proceedToNext() {
        exit(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (hasParent()) {
                    finish();
                    game.startBoard();
                }
            }
        }));
    }

    /**
     * itemNames and goalCounts are read in parallel by index, so goalCounts needs at least as
     * many entries as itemNames.
     */
    private void buildItems() {
        ArrayList<String> itemNames = game.itemNames;
        goalCounts = game.goalCounts;

        items = new ArrayList<>();
        int boxIndex = -1;

        //create actor for each level's special
        for (int i = 0; i < itemNames.size(); i++) {
            // Some goal names get animated or widget actors, or come from other atlases; any other
            // name falls back to the main icon region of the same name. If "Box" appears more than
            // once, only the last index is enlarged.
            if (itemNames.get(i).equals("blocker_flip_o")) {
                items.add(FlipMummyCard.createFlipMummy(true));
            } else if (itemNames.get(i).equals("spider")) {
                AnimatedSprite spider = new AnimatedSprite(GameAssets.getMainEffectSprite().findRegions("spider"), 0.1f);
                spider.setOrigin(0, 0);
                items.add(spider);
            } else if (itemNames.get(i).equals("blocker_special")) {
                AnimatedSprite special = new AnimatedSprite(GameAssets.getMainIcon().findRegions("blocker_special"), 0.4f);
                special.setOrigin(0, 0);
                items.add(special);
            } else if (itemNames.get(i).equals("coin")) {
                items.add(new TextureSprite(GameAssets.getDialogScreen().findRegion(itemNames.get(i))));
            } else if (itemNames.get(i).equals("Torch_on")) {
                items.add(new TorchWidget(true));
            } else if (itemNames.get(i).equals("Box")) {
                items.add(new TextureSprite(GameAssets.getMainIcon().findRegion(itemNames.get(i))));
                boxIndex = i;
            } else if (itemNames.get(i).equals("pharaoh")) {
                items.add(new TextureSprite(GameAssets.getMainIconPyramid().findRegion(itemNames.get(i))));
            } else {
                items.add(new TextureSprite(GameAssets.getMainIcon().findRegion(itemNames.get(i))));
            }
        }
        // Slots are 94 px wide with 60 px gaps, and the whole row is centred in PANEL_WIDTH. With
        // 3 items the row is 3*94 + 2*60 = 402 px, so startX = (PANEL_WIDTH - 402) / 2.
        float startX = (PANEL_WIDTH - items.size() * 94f - (items.size() - 1) * 60f) / 2;
        for (int i = 0; i < items.size(); i++) {
            // Scales each icon to 70 px tall, so a 100 px icon gets 0.7; the box gets 1.4 times
            // that, 0.98.
            float scale = 70f / items.get(i).getHeight();
            if (boxIndex == i) {
                scale *= 1.4f;
            }
            // With the origin at the bottom-left, the scaled icon keeps its position as its
            // bottom-left corner, which the label placement below relies on.
            items.get(i).setOrigin(0, 0);
            items.get(i).setScale(scale);
            // A step of 154 is one slot plus one gap. The Y depends on missionBox already being
            // placed.
            items.get(i).setPosition(startX + i * 154, missionBox.getY() + 46.5F);
            root.addActor(items.get(i));
            TextLabel countLabel = new TextLabel("" + String.valueOf(goalCounts.get(i)), "dialog_text");
            // The count label sits 2 px inside the scaled icon's right edge and 6 px below its
            // bottom.
            countLabel.setPosition(items.get(i).getX() + items.get(i).getWidth() * scale - 2f, items.get(i).getY() - 6f);
            countLabel.setFontScale(0.85f);
            countLabel.setAlignment(Align.center);
            root.addActor(countLabel);
        }


    }

    @Override
    protected void enter() {
        UiFactory.slideInFromBottom(root, Actions.run(new Runnable() {
            @Override
            public void run() {
                afterEnter();
                SoundManager.getInstance().play(SoundManager.SoundEvent.ShowLevelMissions);
                if (game.getLevel().levelNumber >= 4) {
                    missionPanel = new MissionDialog();
                    // Centred in a 640 px width, 40 px below the mission box. It is added to the
                    // screen itself rather than to root.
                    missionPanel.setPosition((640 - missionPanel.getWidth()) / 2, missionBox.getY() - missionPanel.getHeight() - 40);
                    addActor(missionPanel);
                    missionPanel.setFreeMoveCallback(new BoardHost.Callback() {
                        @Override
                        public void onComplete() {
                            ServiceLocator.getInstance().getPlatform().logEvent("my_ads", "video_reward", "mission_dlg_free_move");
                            ServiceLocator.getInstance().getPlatform().showRewardedVideo(new BoardHost.RewardCallback() {
                                @Override
                                public void onDismissed() {
                                    // Closing the video without a reward still moves on to the
                                    // board, with no extra moves.
                                    proceedToNext();
                                }

                                @Override
                                public void onRewarded() {
                                    // Five extra moves are added to the level's limit.
                                    // game.spawnAt gets the stage point at (400, 50) inside the
                                    // mission panel.
                                    game.getLevel().moveLimit += 5;
                                    Vector2 v = missionPanel.localToStageCoordinates(new Vector2(400, 50));
                                    game.spawnAt(v.x, v.y);
                                    proceedToNext();
                                }
                            });
                            // Restarts the countdown with a 4 s wait from the tap, separate from
                            // the video's own callbacks.
                            elapsed = 0;
                            delay = 4;
                        }
                    });
                }
            }
        }));
    }

    /**
     * Setting state to Out stops the countdown in act, since act only counts while Active. The
     * mission panel is hidden before the slide-out.
     */
    @Override
    protected void exit(RunnableAction complete) {
        SoundManager.getInstance().play(SoundManager.SoundEvent.DialogMissionOut);
        state = State.Out;
        if (missionPanel != null) {
            missionPanel.hide();
        }
        UiFactory.slideOutToBottom(root, complete);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (state == State.Active) {
            elapsed += delta;
            if (elapsed >= delay) {
                // hasParent() blocks the countdown once the screen has been detached.
                if (hasParent()) {
                    proceedToNext();
                }
            }
        }
    }

    /**
     * Hides the game HUD and centres root horizontally on the stage before building.
     */
    @Override
    protected void buildLayout() {
        super.buildLayout();
        game.hideHud();
        root.setPosition((getStage().getWidth() - PANEL_WIDTH) / 2, 0);

        missionBox = UiFactory.createMissionBox();
        // x = -80 in root coordinates; the box is centred vertically on the stage.
        missionBox.setPosition(-80, (getStage().getHeight() - missionBox.getHeight()) / 2);
        root.addActor(missionBox);

        Actor lion = UiFactory.createSprite("lion_happy", GameAssets.getDialogScreen());
        // Sets the lion's bottom 19 px below the top of the mission box, so it overlaps the box
        // slightly.
        lion.setPosition(320, missionBox.getY() + missionBox.getHeight() - 19);
        root.addActor(lion);

        // Must run after missionBox is positioned, because the item row uses its Y.
        buildItems();

    }

    @Override
    protected void onBack() {
        // Starts the board straight away, without the slide-out.
        game.startBoard();
    }

}
