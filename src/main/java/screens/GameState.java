package screens;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import app.ui.GameAssets;
import app.ui.UiFactory;
import game.board.ActionButton;
import game.board.BoardScene;
import game.board.CellView;
import game.board.EffectActor;
import game.board.TextLabel;
import game.board.TextureSprite;
import game.board.TileView;
import game.winscreen.LevelData;
import game.winscreen.LevelStartScreen;
import levels.Board;
import levels.BoardHost;
import levels.Level;
import levels.SaveData;
import levels.Tile;
import managers.Localization;
import managers.ServiceLocator;

/**
 * The gameplay stage: loads a level (buildContent), builds its board (a BoardScene over a Board) and
 * the HUD over it (moves or time left, score and stars, the goals left with their pictures, the
 * boosters), shows the level intro, and listens to the board. The level is won when the current
 * mission's goals are all done and no mission follows (the moves left are then played out as bonus
 * specials), and lost when the moves or the time run out.
 */
public class GameState extends BaseStage implements BoardHost.BoardListener {
	/** How the level ended. */
	public enum Outcome {
		None, Won, Lost
	}

	/** One goal of the current mission: its picture and where its target and progress are read. */
	private interface Count {
		int get();
	}

	private static class Goal {
		String picture;
		int target;
		Count left;
		Actor icon;
		TextLabel label;
	}

	/** The boosters of the bar, with the SaveData item that counts each. */
	private static final Tile.BoosterType[] BOOSTERS = {Tile.BoosterType.Hammer, Tile.BoosterType.Boom,
			Tile.BoosterType.ThunderH, Tile.BoosterType.ThunderV, Tile.BoosterType.Special};
	private static final String[] BOOSTER_ITEMS = {"Hammer", "Boom", "Thunder", "ThunderV", "Color"};

	protected Level level;
	/** Pictures and target counts of the current mission's goals, read in parallel by the intro. */
	public ArrayList<String> itemNames = new ArrayList<String>();
	public ArrayList<Integer> levelNumbers = new ArrayList<Integer>();

	protected Board board;
	protected BoardScene scene;
	private LevelStartScreen intro;
	private LevelData overlay;
	private Group hud, boosterBar;
	private TextLabel movesTitle, movesLabel, scoreLabel;
	private final ArrayList<Goal> goals = new ArrayList<Goal>();
	private final TextureSprite[] stars = new TextureSprite[3];
	private final ActionButton[] boosterButtons = new ActionButton[BOOSTERS.length];
	private final TextLabel[] boosterLabels = new TextLabel[BOOSTERS.length];

	private int score, movesMade, shownStars;
	private float timeLeft;
	private boolean started, playing, paused;
	/** The last mission's goals are done: the board plays the moves left out, then calls onFinish. */
	private boolean goalsReached;
	private Outcome outcome = Outcome.None;
	private Tile.BoosterType selectedBooster = Tile.BoosterType.None;
	/** Moves the board turned into bonus specials in the round of onSpecialsSpent that runs. */
	private int spreadsInRound;

	/** Bubbles rising from the point (x, y) of the parent; the level map puts four behind its levels. */
	public static Actor createDecoration(float x, float y) {
		EffectActor decoration = new EffectActor("effects/level_bubble.xml", GameAssets.getLevel());
		decoration.setPosition(x, y);
		decoration.start();
		return decoration;
	}

	/** Loads the level to play into {@link #level}; OneMissionStage reads the saved chapter and level. */
	protected void buildContent() {
	}

	@Override
	public void onShow() {
		super.onShow();
		buildContent();
	}

	public Level getLevel() {
		return level;
	}

	public int getScore() {
		return score;
	}

	public Outcome getOutcome() {
		return outcome;
	}

	/** Moves left, or whole seconds left on a time level. */
	public int getMovesLeft() {
		return isTimed() ? (int) Math.ceil(timeLeft) : level.moveLimit - movesMade;
	}

	private boolean isTimed() {
		return level.timeLimit > 0;
	}

	/** Stars the score earns, as the win screen counts them: every win earns at least one. */
	public int getStars() {
		if (score >= level.threeStarScore) return 3;
		if (score >= level.twoStarScore) return 2;
		return 1;
	}

	/** Builds the board and the HUD for the loaded level and shows the intro with the mission's goals. */
	public void startGame() {
		ServiceLocator.getInstance().getPlatform().logEvent("level_process", "process", "Start");
		board = new Board(level);
		scene = new BoardScene(board);
		scene.setListener(this);
		scene.buildBoard();
		float side = board.size * 70f;
		scene.setPosition((getWidth() - side) / 2, Math.max(150f, (getHeight() - 230f - side) / 2 + 120f));
		addActor(scene);
		timeLeft = level.timeLimit;
		buildHud();
		showGoals();
		intro = new LevelStartScreen(this);
		addActor(intro);
	}

	/** The intro ended (or was skipped): the HUD comes in and the board starts. */
	public void showLevelSelect() {
		if (intro != null) {
			intro.remove();
			intro = null;
		}
		if (started) return;
		started = true;
		hud.setVisible(true);
		boosterBar.setVisible(true);
		hud.getColor().a = 0;
		hud.addAction(Actions.fadeIn(0.3f));
		scene.restartLevel();
	}

	/** Hides the HUD while the intro covers the board. */
	public void hideHud() {
		hud.setVisible(false);
		boosterBar.setVisible(false);
	}

	/** Extra moves were granted: a "+5" rises from the stage point (x, y) to the moves counter. */
	public void spawnAt(float x, float y) {
		final TextLabel plus = new TextLabel("+5", "fntScore");
		plus.setPosition(x, y);
		addActor(plus);
		Vector2 to = movesLabel.localToStageCoordinates(new Vector2(0, 0));
		plus.addAction(Actions.sequence(Actions.moveTo(to.x, to.y, 0.6f), Actions.run(new Runnable() {
			@Override
			public void run() {
				plus.remove();
				updateMoves();
				UiFactory.pulseActor(movesLabel, 0.3f);
			}
		})));
	}

	/** Plays the level again from its start. */
	public void restartLevel() {
		if (scene != null) scene.remove();
		if (hud != null) hud.remove();
		if (boosterBar != null) boosterBar.remove();
		if (overlay != null) overlay.remove();
		score = movesMade = shownStars = 0;
		started = playing = paused = goalsReached = false;
		outcome = Outcome.None;
		selectedBooster = Tile.BoosterType.None;
		buildContent();
		startGame();
	}

	/** Back to the game from the pause menu. */
	public void resume() {
		paused = false;
		if (scene != null) scene.setTouchable(Touchable.enabled);
	}

	/** After a win: back to the level map, where the saved level is selected. */
	public void returnToMap() {
		ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL);
	}

	@Override
	protected void onBackPressed() {
		if (intro != null) {
			showLevelSelect();
		} else if (outcome == Outcome.None) {
			paused = true;
			scene.setTouchable(Touchable.disabled);
			// PAUSE MENU: until game.winscreen.PauseMenu is in the build, back leaves for the level
			// map; then this line becomes addActor(new PauseMenu(this)).
			returnToMap();
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (playing && !paused && isTimed() && !goalsReached && timeLeft > 0) {
			timeLeft = Math.max(0, timeLeft - delta);
			updateMoves();
			if (timeLeft == 0) scene.onUserStop();
		}
	}

	// ---- HUD ----

	private void buildHud() {
		hud = new Group();
		hud.setBounds(0, getHeight() - 190, getWidth(), 190);
		Actor bar = new TextureSprite(play("hud_top"));
		bar.setSize(getWidth(), 190);
		hud.addActor(bar);

		Actor movesBox = new TextureSprite(play("hud_moves"));
		movesBox.setPosition(15, 40);
		hud.addActor(movesBox);
		movesTitle = new TextLabel(Localization.getInstance().getString(isTimed() ? "time" : "moves"), "dialog_text");
		movesTitle.setBounds(15, 120, movesBox.getWidth(), 30);
		movesTitle.setAlignment(Align.center);
		hud.addActor(movesTitle);
		movesLabel = new TextLabel("" + getMovesLeft(), "fntScore");
		movesLabel.setBounds(15, 60, movesBox.getWidth(), 50);
		movesLabel.setAlignment(Align.center);
		hud.addActor(movesLabel);

		Actor scoreBox = new TextureSprite(play("hud_score"));
		scoreBox.setPosition(getWidth() - 15 - scoreBox.getWidth(), 40);
		hud.addActor(scoreBox);
		TextLabel scoreTitle = new TextLabel(Localization.getInstance().getString("score"), "dialog_text");
		scoreTitle.setBounds(scoreBox.getX(), 120, scoreBox.getWidth(), 30);
		scoreTitle.setAlignment(Align.center);
		hud.addActor(scoreTitle);
		scoreLabel = new TextLabel("0", "fntScore");
		scoreLabel.setBounds(scoreBox.getX(), 75, scoreBox.getWidth(), 40);
		scoreLabel.setAlignment(Align.center);
		hud.addActor(scoreLabel);
		for (int i = 0; i < 3; i++) {
			stars[i] = new TextureSprite(play("hud_star_off"));
			stars[i].setPosition(scoreBox.getX() + 15 + i * 42, 45);
			hud.addActor(stars[i]);
		}
		addActor(hud);

		boosterBar = new Group();
		boosterBar.setBounds(0, 20, getWidth(), 110);
		for (int i = 0; i < BOOSTERS.length; i++) {
			final int index = i;
			ActionButton button = new ActionButton(play("booster_" + BOOSTERS[i].name()));
			button.setPosition(40 + i * 150, 0);
			button.setClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					selectBooster(index);
				}
			}));
			boosterBar.addActor(button);
			boosterButtons[i] = button;
			boosterLabels[i] = new TextLabel("" + SaveData.getItemCount(BOOSTER_ITEMS[i]), "fntScore");
			boosterLabels[i].setPosition(button.getX() + button.getWidth() - 30, 0);
			boosterBar.addActor(boosterLabels[i]);
		}
		addActor(boosterBar);
		updateMoves();
		updateScore();
	}

	/** A HUD picture of play_screen.pak. */
	private static TextureRegion play(String name) {
		return GameAssets.getPlayScreen().findRegion(name);
	}

	private void updateMoves() {
		if (movesLabel == null) return;
		movesLabel.setText("" + Math.max(0, getMovesLeft()));
		// Five moves (or seconds) or fewer are shown in red.
		movesLabel.setColor(getMovesLeft() <= 5 ? Color.RED : Color.WHITE);
	}

	private void updateScore() {
		if (scoreLabel == null) return;
		scoreLabel.setText("" + score);
		int earned = score > 0 ? getStars() : 0;
		for (int i = 0; i < 3; i++) {
			stars[i].setTextureOnly(play(i < earned ? "hud_star_on" : "hud_star_off"));
			if (i >= shownStars && i < earned) UiFactory.pulseActor(stars[i], 0.3f);
		}
		shownStars = earned;
	}

	private void selectBooster(int index) {
		if (!playing || goalsReached) return;
		Tile.BoosterType type = BOOSTERS[index];
		// A second tap on the selected booster puts it back; an empty one cannot be chosen.
		if (selectedBooster == type || SaveData.getItemCount(BOOSTER_ITEMS[index]) <= 0) {
			selectedBooster = Tile.BoosterType.None;
		} else {
			selectedBooster = type;
		}
		for (int i = 0; i < BOOSTERS.length; i++)
			boosterButtons[i].setScale(BOOSTERS[i] == selectedBooster ? 1.15f : 1f);
	}

	// ---- Goals ----

	/** Lists the current mission's goals (itemNames, levelNumbers) and lays their icons out in the HUD. */
	private void showGoals() {
		for (Goal goal : goals) {
			goal.icon.remove();
			goal.label.remove();
		}
		goals.clear();
		itemNames.clear();
		levelNumbers.clear();
		final Level.Mission m = level.currentMission();
		for (int i = 0; i < level.jewelKinds.size(); i++) {
			final int index = i;
			addGoal(level.jewelKinds.get(i).toString(), level.jewelTargets.get(i), new Count() {
				public int get() {
					return level.jewelTargets.get(index) - level.jewelCounts.get(index);
				}
			});
		}
		addGoal("power", m.collectPowerCopy, new Count() {
			public int get() {
				return m.collectPower;
			}
		});
		addGoal("power2", m.collectPower2Copy, new Count() {
			public int get() {
				return m.collectPower2;
			}
		});
		addGoal("find_key1", m.findKeyCopy, new Count() {
			public int get() {
				return m.findKey;
			}
		});
		addGoal("ice1", m.clearIce, new Count() {
			public int get() {
				return m.clearIce - m.clearIceDone;
			}
		});
		addGoal("chain1", m.clearChain, new Count() {
			public int get() {
				return m.clearChain - m.clearChainDone;
			}
		});
		addGoal("superchain1", m.superChain, new Count() {
			public int get() {
				return m.superChain - m.superChainDone;
			}
		});
		addGoal("cell_type1", m.clearCellType, new Count() {
			public int get() {
				return m.clearCellType - m.cellTypeDone;
			}
		});
		addGoal("blocker1", m.clearBlocker, new Count() {
			public int get() {
				return m.clearBlocker - m.clearBlockerDone;
			}
		});
		addGoal("Box", m.clearBox, new Count() {
			public int get() {
				return m.clearBox - m.clearBoxDone;
			}
		});
		addGoal("blocker_special", m.clearBlockerSpecial, new Count() {
			public int get() {
				return m.clearBlockerSpecial - m.bonusGoalDone;
			}
		});
		addGoal("stretch", m.stretch, new Count() {
			public int get() {
				return m.stretch - m.stretchDone;
			}
		});
		addGoal("big_locker", m.clearBigLocker, new Count() {
			public int get() {
				return m.clearBigLocker - m.clearBigLockerDone;
			}
		});
		addGoal("golden", m.findGold, new Count() {
			public int get() {
				return m.findGold - m.findGoldDone;
			}
		});
		addGoal("pharaoh", m.pharaoh, new Count() {
			public int get() {
				return m.pharaoh - m.pharaohDone;
			}
		});
		addGoal("Torch_on", m.clearTorch, new Count() {
			public int get() {
				return m.clearTorch - m.clearTorchDone;
			}
		});
		addGoal("blocker_flip_o", m.clearFlip, new Count() {
			public int get() {
				return m.clearFlip - m.clearFlipDone;
			}
		});
		addGoal("skeleton", m.skeleton, new Count() {
			public int get() {
				return m.skeleton - m.skeletonDone;
			}
		});
		addGoal("pyramid", m.pyramid, new Count() {
			public int get() {
				return m.pyramid - m.pyramidDone;
			}
		});
		addGoal("spider", m.clearSpider, new Count() {
			public int get() {
				return m.clearSpider - m.clearSpiderDone;
			}
		});
		addGoal("coin", m.collectCoin, new Count() {
			public int get() {
				return m.collectCoin - m.collectCoinDone;
			}
		});
		addGoal("big_pyramid", m.bigPyramid, new Count() {
			public int get() {
				return m.bigPyramid - m.bigPyramidDone;
			}
		});
		addGoal("color_locker", m.colorLocker, new Count() {
			public int get() {
				return m.colorLocker - m.colorLockerDone;
			}
		});
		addGoal("bug", m.collectBug, new Count() {
			public int get() {
				return m.collectBug - m.collectBugDone;
			}
		});
		addGoal("rock", m.collectRock, new Count() {
			public int get() {
				return m.collectRock - m.collectRockDone;
			}
		});
		addGoal("sLocker_1", m.collectSLocker, new Count() {
			public int get() {
				return m.collectSLocker - m.collectSLockerDone;
			}
		});
		addGoal("big_slocker", m.bigSLocker, new Count() {
			public int get() {
				return m.bigSLocker - m.bigSLockerDone;
			}
		});
		addGoal("fish", m.collectFish, new Count() {
			public int get() {
				return m.collectFish - m.collectFishDone;
			}
		});
		// The icons share the middle of the bar between the moves and the score boxes.
		float slot = Math.min(110f, (getWidth() - 380f) / Math.max(1, goals.size()));
		float x = (getWidth() - slot * goals.size()) / 2;
		for (Goal goal : goals) {
			goal.icon = goalPicture(goal.picture);
			goal.icon.setScale(70f / Math.max(goal.icon.getWidth(), goal.icon.getHeight()));
			goal.icon.setPosition(x + (slot - 70) / 2, 70);
			hud.addActor(goal.icon);
			goal.label = new TextLabel("" + goal.target, "fntScore");
			goal.label.setBounds(x, 30, slot, 36);
			goal.label.setAlignment(Align.center);
			hud.addActor(goal.label);
			x += slot;
		}
		refreshGoals();
	}

	private void addGoal(String picture, int target, Count left) {
		if (target <= 0) return;
		Goal goal = new Goal();
		goal.picture = picture;
		goal.target = target;
		goal.left = left;
		goals.add(goal);
		itemNames.add(picture);
		levelNumbers.add(target);
	}

	/** The still picture of a goal, from the atlas that holds it. */
	static Actor goalPicture(String name) {
		TextureRegion region;
		if (name.equals("coin")) region = GameAssets.getDialogScreen().findRegion(name);
		else if (name.equals("pharaoh")) region = GameAssets.getMainIconPyramid().findRegion(name);
		else region = GameAssets.getMainIcon().findRegion(name);
		if (region == null) region = play("hud_goal");
		return new TextureSprite(region);
	}

	private int goalsLeft(Goal goal) {
		return Math.max(0, goal.left.get());
	}

	/** Shows each goal's count left (a tick when done) and checks whether the mission is done. */
	private void refreshGoals() {
		for (Goal goal : goals) {
			int left = goalsLeft(goal);
			goal.label.setText("" + left);
			goal.label.setColor(left == 0 ? Color.GREEN : Color.WHITE);
		}
		checkMission();
	}

	private boolean missionDone() {
		for (Goal goal : goals)
			if (goalsLeft(goal) > 0) return false;
		return true;
	}

	/**
	 * When the current mission's goals are all done, the next mission starts, or, after the last, the
	 * level is won: the board plays the moves left out as bonus specials, then calls onFinish.
	 */
	private void checkMission() {
		if (!started || goalsReached || outcome != Outcome.None || !missionDone()) return;
		if (level.hasNextMission()) {
			board.mission = level.advanceMission();
			ServiceLocator.getInstance().getPlatform().logEvent("level_process", "process", "NextMission");
			showGoals();
			return;
		}
		goalsReached = true;
		playing = false;
		selectedBooster = Tile.BoosterType.None;
		scene.useBooster(isTimed() ? 0 : Math.max(0, getMovesLeft()));
	}

	/** Flies the goal's picture from the actor (or its cell) to the goal's icon, then recounts. */
	private void collect(Actor from, String picture) {
		Goal target = null;
		for (Goal goal : goals)
			if (goal.picture.equals(picture)) target = goal;
		if (target == null || from == null || hud == null) {
			refreshGoals();
			return;
		}
		final Goal goal = target;
		final Actor flyer = goalPicture(picture);
		Vector2 start = from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2));
		flyer.setScale(goal.icon.getScaleX());
		flyer.setPosition(start.x - 35, start.y - 35);
		flyer.setTouchable(Touchable.disabled);
		addActor(flyer);
		Vector2 end = goal.icon.localToStageCoordinates(new Vector2(0, 0));
		flyer.addAction(Actions.sequence(Actions.moveTo(end.x, end.y, 0.5f), Actions.run(new Runnable() {
			@Override
			public void run() {
				flyer.remove();
				UiFactory.pulseActor(goal.icon, 0.2f);
			}
		})));
		refreshGoals();
	}

	// ---- The end of the level ----

	/**
	 * The level ended: the outcome is kept, the progress saved, and the end-of-level screen shown.
	 */
	private void endLevel(boolean won) {
		playing = false;
		outcome = won ? Outcome.Won : Outcome.Lost;
		int mode = Level.GameMode.toIndex(level.mode);
		ServiceLocator.getInstance().getPlatform().logEvent("level_process", "process", won ? "Finish" : "Fail");
		if (!won) {
			String fails = mode + "_Fail" + level.levelNumber;
			SaveData.putInt(fails, SaveData.getInt(fails) + 1);
		}
		// END-OF-LEVEL SCREENS: until game.winscreen.LevelWinScreen and PassLevelDialog are in the
		// build, the win is saved here; then this block becomes
		// addActor(won ? new LevelWinScreen(this) : new PassLevelDialog(this)), and LevelWinScreen
		// saves the win itself.
		if (won) {
			SaveData.putBoolean(mode + "_Active" + (level.levelNumber + 1), true);
			if (SaveData.getLevelStars(mode, level.levelNumber) < getStars())
				SaveData.setLevelStars(mode, level.levelNumber, getStars());
			if (SaveData.getLevelScore(mode, level.levelNumber) < score)
				SaveData.setLevelScore(mode, level.levelNumber, score);
		}
		SaveData.save();
	}

	// ---- BoardHost.BoardListener ----

	@Override
	public void onBoardChanged() {
		refreshGoals();
	}

	@Override
	public void onStretchOpened() {
		collect(scene, "stretch");
	}

	@Override
	public void onMessageEnd() {
		// A new help message replaces the one shown.
		if (overlay != null) {
			overlay.remove();
			overlay = null;
		}
	}

	@Override
	public void showOverlay(LevelData message) {
		overlay = message;
		addActor(message);
	}

	@Override
	public void onStepDone() {
		if (overlay != null) {
			overlay.remove();
			overlay = null;
		}
		refreshGoals();
	}

	@Override
	public Tile.BoosterType getSelectedBooster() {
		return selectedBooster;
	}

	@Override
	public void consumeBooster() {
		for (int i = 0; i < BOOSTERS.length; i++) {
			if (BOOSTERS[i] == selectedBooster) {
				SaveData.setItemCount(BOOSTER_ITEMS[i], SaveData.getItemCount(BOOSTER_ITEMS[i]) - 1);
				SaveData.save();
				boosterLabels[i].setText("" + SaveData.getItemCount(BOOSTER_ITEMS[i]));
				boosterButtons[i].setScale(1f);
			}
		}
		selectedBooster = Tile.BoosterType.None;
	}

	@Override
	public void onStuck() {
		// No move is left even after shuffling: the level is lost.
		if (outcome == Outcome.None && !goalsReached) endLevel(false);
	}

	@Override
	public void onMoveMade() {
		updateMoves();
		refreshGoals();
	}

	@Override
	public void onSwapStart(boolean counted) {
		if (!counted || goalsReached || outcome != Outcome.None) return;
		if (!isTimed()) movesMade++;
		updateMoves();
		// The last move still plays out; the board then stops and asks onStopMove, unless the move
		// completed the goals.
		if (!isTimed() && getMovesLeft() <= 0) scene.onUserStop();
	}

	@Override
	public void onStopMove() {
		// The board settled with no moves or time left and the goals not done.
		if (outcome == Outcome.None && !goalsReached) endLevel(false);
	}

	@Override
	public void onShuffle() {
		// The board is ready for the player: the clock of a time level runs from here.
		playing = !goalsReached && outcome == Outcome.None;
		refreshGoals();
	}

	@Override
	public void onFinish() {
		// The bonus specials are played out.
		if (outcome == Outcome.None) endLevel(true);
	}

	@Override
	public void onSpecialsSpent(final int rounds, final BoardHost.Callback placeNext) {
		// Each round of the callback turns up to four of the moves left into specials (onToxicSpread
		// for each). A round that makes fewer than four was the last.
		runBonusRound(rounds + 1, placeNext);
	}

	private void runBonusRound(final int roundsLeft, final BoardHost.Callback placeNext) {
		spreadsInRound = 0;
		placeNext.onComplete();
		if (spreadsInRound == 4 && roundsLeft > 1) {
			addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
				@Override
				public void run() {
					runBonusRound(roundsLeft - 1, placeNext);
				}
			})));
		}
	}

	@Override
	public void onToxicSpread(Actor tile, final BoardHost.Callback onArrived) {
		// A spark flies from the moves counter to the tile, which then becomes a special.
		final Actor spark = new TextureSprite(play("hud_spark"));
		Vector2 from = movesLabel.localToStageCoordinates(new Vector2(movesLabel.getWidth() / 2, 0));
		Vector2 to = tile.localToStageCoordinates(new Vector2(tile.getWidth() / 2, tile.getHeight() / 2));
		spark.setPosition(from.x - spark.getWidth() / 2, from.y);
		spark.setTouchable(Touchable.disabled);
		addActor(spark);
		spark.addAction(Actions.sequence(Actions.moveTo(to.x - spark.getWidth() / 2, to.y - spark.getHeight() / 2, 0.4f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						spark.remove();
						onArrived.onComplete();
					}
				})));
	}

	@Override
	public void updateToxic(boolean refill) {
		// One move left became a bonus special.
		spreadsInRound++;
		if (!isTimed() && !refill) movesMade++;
		updateMoves();
	}

	@Override
	public void onPraise(int level) {
		// Good, awesome, perfect: the score box pulses the harder the better the praise.
		scoreLabel.addAction(Actions.sequence(Actions.scaleTo(1f + 0.15f * level, 1f + 0.15f * level, 0.15f),
				Actions.scaleTo(1f, 1f, 0.15f)));
	}

	@Override
	public void onScore(int col, int row, int points) {
		score += points;
		updateScore();
	}

	@Override
	public void showTimeBonus(float x, float y, int seconds) {
		// A time piece gives seconds on a time level, moves otherwise; the bonus rises from its cell.
		if (isTimed()) timeLeft += seconds;
		else level.moveLimit += seconds;
		final TextLabel plus = new TextLabel("+" + seconds, "fntScore");
		Vector2 from = scene.localToStageCoordinates(new Vector2(x, y));
		plus.setPosition(from.x, from.y);
		addActor(plus);
		Vector2 to = movesLabel.localToStageCoordinates(new Vector2(0, 0));
		plus.addAction(Actions.sequence(Actions.moveTo(to.x, to.y, 0.6f), Actions.run(new Runnable() {
			@Override
			public void run() {
				plus.remove();
				updateMoves();
			}
		})));
	}

	@Override
	public void addEffect(Actor effect) {
		effect.setTouchable(Touchable.disabled);
		addActor(effect);
	}

	@Override
	public void onTileUpdated(Actor tile) {
		collect(tile, "Torch_on");
	}

	@Override
	public void onTileRemoved(TileView tile) {
		refreshGoals();
	}

	@Override
	public void onJewelCollected(Actor jewel, Tile.CellKind kind, boolean doubled) {
		int index = level.jewelKinds.indexOf(kind);
		if (index >= 0) {
			int count = level.jewelCounts.get(index) + (doubled ? 2 : 1);
			level.jewelCounts.set(index, Math.min(count, level.jewelTargets.get(index)));
		}
		collect(jewel, kind.toString());
	}

	@Override
	public void onBlockerBreak(Actor tile) {
		collect(tile, "blocker1");
	}

	@Override
	public void onBoxBreak(Actor tile) {
		collect(tile, "Box");
	}

	@Override
	public void onSpecialBreak(Actor tile) {
		collect(tile, "blocker_special");
	}

	@Override
	public void onPyramidBuilt(Actor tile) {
		collect(tile, "pyramid");
	}

	@Override
	public void onBigPyramidBuilt(Actor tile) {
		collect(tile, "big_pyramid");
	}

	@Override
	public void onSLockerBreak(Actor tile) {
		collect(tile, "sLocker_1");
	}

	@Override
	public void onChocolateBroken(Actor tile) {
		collect(tile, "chain1");
	}

	@Override
	public void onSuperChainBroken(Actor tile) {
		collect(tile, "superchain1");
	}

	@Override
	public void onKeyCollected(Actor key) {
		collect(key, "find_key1");
	}

	@Override
	public void onBackplaneCollected(Actor backplane) {
		collect(backplane, "golden");
	}

	@Override
	public void onGoldCollected(Actor coin) {
		collect(coin, "coin");
	}

	@Override
	public void onPowerCollected(Actor item) {
		collect(item, "power");
	}

	@Override
	public void onCoinCollected(Actor item) {
		collect(item, "power2");
	}

	@Override
	public void onSkeletonKilled(Actor blood) {
		collect(blood, "skeleton");
	}

	@Override
	public void onLockerOpened(Actor lock) {
		collect(lock, "color_locker");
	}

	@Override
	public void onBoatCollected(Actor rock) {
		collect(rock, "rock");
	}

	@Override
	public void onCannonFired(Actor fish) {
		collect(fish, "fish");
	}

	@Override
	public void onMummyKilled(Actor mummy) {
		collect(mummy, "blocker_flip_o");
	}

	@Override
	public void onSpiderKilled(Actor spider) {
		collect(spider, "spider");
	}

	@Override
	public void onCandyCollected(Actor candy) {
		collect(candy, "big_locker");
	}

	@Override
	public void onSLockerOpened(Actor lock) {
		collect(lock, "big_slocker");
	}

	@Override
	public void onIceBroken(TileView tile) {
		collect(tile, "ice1");
	}

	@Override
	public void onRockBackplaneBroken(CellView cell) {
		collect(cell, "cell_type1");
	}
}
