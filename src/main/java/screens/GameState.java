/*
 * Runs one level. A subclass's buildContent loads the Level. startGame builds a Board and its
 * BoardScene inside a window group, then the HUD, the booster bar and the intro. startBoard,
 * reached when the intro ends or the back key skips it, fades the HUD in and starts the scene.
 * From then on the scene drives play through the BoardListener callbacks. Swaps count moves.
 * Collections fly pictures to the goal icons and queue refreshGoals for the next frame. When the
 * board stops, onStopMove picks the next mission, a score-only win or the lose overlay. The flags
 * boardStarted, playing, paused, goalsReached and outcome gate each step, and restartLevel resets
 * them before building again.
 */
package screens;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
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
import com.cyrira.jewelsancient2.JewelsApp;
import game.board.ActionButton;
import game.board.BoardScene;
import game.board.ClippedGroup;
import game.board.EffectActor;
import game.board.TextLabel;
import game.board.TextureActor;
import game.board.TextureSprite;
import game.winscreen.LevelStartScreen;
import game.winscreen.LevelWinScreen;
import game.winscreen.PassLevelDialog;
import game.winscreen.PauseMenu;
import levels.Board;
import levels.BoardHost;
import levels.Level;
import levels.SaveData;
import levels.Tile;
import managers.Localization;
import managers.ServiceLocator;

/**
 * The gameplay stage: loads a level (buildContent), builds the board of its current mission (a
 * BoardScene over a Board) and the HUD over it (moves or time left, score and stars, the goals left
 * with their pictures, boosters, pause), shows the level intro, and listens to the board. When the
 * mission's goals are all done the next mission's board follows; after the last the level is won
 * and the moves left are played out as bonus specials. The level is lost when the moves or the time
 * run out and the player takes no extra moves.
 */
public class GameState extends BaseStage implements BoardHost.BoardListener {
	/** How the level ended. */
	public enum Outcome {
		None, Won, Lost
	}

	/** The boosters of the bar, with the SaveData item that counts each. */
	private static final Tile.BoosterType[] BOOSTERS = {Tile.BoosterType.Hammer, Tile.BoosterType.Boom,
			Tile.BoosterType.ThunderH, Tile.BoosterType.ThunderV, Tile.BoosterType.Special};
	/**
	 * Parallel to BOOSTERS by position. selectBooster, consumeBooster and the bar's count labels
	 * all find a booster's item by its index, so both arrays must keep the same order and length.
	 */
	private static final String[] BOOSTER_ITEMS = {"Hammer", "Boom", "Thunder", "ThunderV", "Color"};
	/** The picture of each goal of Board.goalCounts(), in its order. */
	private static final String[] GOAL_PICTURES = {"superchain1", "chain1", "ice1", "cell_type1", "blocker1", "Box",
			"blocker_special", "stretch", "big_locker", "golden", "pharaoh", "Torch_on", "blocker_flip_o", "skeleton",
			"pyramid", "spider", "coin", "big_pyramid", "color_locker", "bug", "rock", "sLocker_1", "big_slocker",
			"fish", "find_key1", "power", "power2"};
	/** Extra moves (seconds on a time level) a rewarded video gives when they ran out. */
	private static final int EXTRA_MOVES = 5, EXTRA_SECONDS = 15;

	/**
	 * Changed in place while playing: movesUsed by swaps and bonus specials, moveLimit by extra
	 * moves and time pieces, and the mission by advanceMission.
	 */
	protected Level level;
	/** Pictures and target counts of the current mission's goals, read in parallel by the intro. */
	public ArrayList<String> itemNames = new ArrayList<String>();
	/**
	 * Filled by showGoals with one target per entry of itemNames, in the same order.
	 */
	public ArrayList<Integer> goalCounts = new ArrayList<Integer>();

	protected Board board;
	protected BoardScene scene;
	private LevelStartScreen intro;
	private PauseMenu pauseMenu;
	private Actor overlay;
	private Group hud, boosterBar, loseOverlay;
	private TextLabel movesLabel, scoreLabel;
	/** Per goal shown: its index in Board.goalCounts() (or -1 - the jewel index), its icon and count. */
	private final ArrayList<Integer> goalIndex = new ArrayList<Integer>();
	private final ArrayList<Actor> goalIcons = new ArrayList<Actor>();
	private final ArrayList<TextLabel> goalLabels = new ArrayList<TextLabel>();
	private final TextureSprite[] stars = new TextureSprite[3];
	private final ActionButton[] boosterButtons = new ActionButton[BOOSTERS.length];
	private final TextLabel[] boosterLabels = new TextLabel[BOOSTERS.length];

	/**
	 * shownStars is how many HUD stars were lit at the last updateScore, so only newly lit stars
	 * pulse.
	 */
	private int score, shownStars;
	/**
	 * Seconds left on a time level. It is set from timeLimit in startGame, counted down in act,
	 * and raised by takeExtraMoves and showTimeBonus. startNextMission does not reset it, so the
	 * clock runs on across missions.
	 */
	private float timeLeft;
	/** The board runs; the player can move (a time level's clock runs); the pause menu is up. */
	private boolean boardStarted, playing, paused;
	/** The mission's goals are done: the next mission follows, or the board plays the moves left out. */
	private boolean goalsReached;
	/**
	 * None while the level is played. endLevel sets Won or Lost, and takeExtraMoves brings a Lost
	 * level back to None.
	 */
	private Outcome outcome = Outcome.None;
	private Tile.BoosterType selectedBooster = Tile.BoosterType.None;
	/** Moves the board turned into bonus specials in the round of onSpecialsSpent that runs. */
	private int spreadsInRound;

	/** Bubbles rising from the point (x, y) of the parent; the level map puts four behind its levels. */
	public static Actor createDecoration(float x, float y) {
		// The effect is built from the level atlas, so that atlas must be loaded before a
		// decoration is made.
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
		// Time rounds up, so 4.2 seconds left reads as 5 and the counter shows 0 only at exactly
		// 0. Callers that show or spend the count clamp it with Math.max(0, ...).
		return isTimed() ? (int) Math.ceil(timeLeft) : level.moveLimit - level.movesUsed;
	}

	private boolean isTimed() {
		return level.timeLimit > 0;
	}

	/** Stars the score earns, counted as the win screen counts them: every win earns one at least. */
	public int getStars() {
		// With star2Score 2500 and star3Score 5000, a score of 3000 gives 2. Any score under
		// star2Score gives 1, even one below star1Score; updateScore checks star1Score itself.
		if (score >= level.star3Score) return 3;
		if (score >= level.star2Score) return 2;
		return 1;
	}

	/** Builds the board and the HUD for the loaded level and shows the intro with the mission's goals. */
	public void startGame() {
		ServiceLocator.getInstance().getPlatform().logEvent("level_process", "process", "Start");
		// The clock starts from the level's limit each time the level starts, including after
		// restartLevel.
		timeLeft = level.timeLimit;
		newBoard();
		buildHud();
		// showGoals reads the board's goal counts, so it must follow newBoard. It also fills
		// itemNames and goalCounts, which the intro reads, so it must come before the intro.
		showGoals();
		intro = new LevelStartScreen(this);
		addActor(intro);
	}

	/** The board of the level's current mission, under the HUD. */
	private void newBoard() {
		// The scene's parent is the window group built below, so this one removal drops the old
		// board with its window.
		if (scene != null) scene.getParent().remove();
		board = new Board(level);
		scene = new BoardScene(board);
		scene.setListener(this);
		scene.buildBoard();
		// Arrows under the fall paths' ends, where power items are collected (only with power goals).
		scene.addArrows(scene);
		// The window's side in world units: board.size cells of TILE_SIZE each.
		float side = board.size * BoardScene.TILE_SIZE;
		// The board shows through a window of its play size, at the first scroll cell; the board's
		// pans move it inside the window, which hides the rest of a scrolling board.
		Group window = board.scrollCells.size() > 1 ? new ClippedGroup() : new Group();
		// x centres the window. y centres it in the height under the 190-unit HUD, raised by 70,
		// but never lower than 140, above the booster bar that reaches 125. For a side of 720 on a
		// 1344-high stage: y = (1344 − 190 − 720) / 2 + 70 = 287.
		window.setBounds((getWidth() - side) / 2, Math.max(140f, (getHeight() - 190f - side) / 2 + 70f), side, side);
		// Shifts the scene so cell (startX, startY) sits at the window's origin. Rows count from
		// the top, hence height − size − startY. With height 12, size 9 and startY 0, the scene
		// moves down 3 tiles and its top 9 rows show.
		scene.setPosition(-board.startX * BoardScene.TILE_SIZE, -(board.height - board.size - board.startY) * BoardScene.TILE_SIZE);
		window.addActor(scene);
		// A new mission's window goes below the existing HUD, so the HUD and goal icons stay drawn
		// over the board. On the first board there is no HUD yet, and buildHud adds it on top
		// afterwards.
		if (hud != null) getRoot().addActorBefore(hud, window);
		else addActor(window);
		// startNextMission sets boardStarted back to true, because no intro precedes a later
		// mission.
		boardStarted = goalsReached = false;
	}

	/** The intro ended (or was skipped): the HUD comes in and the board starts. */
	public void startBoard() {
		if (intro != null) {
			intro.remove();
			intro = null;
		}
		// Only the first call starts the board; the intro and the back key can both lead here.
		if (boardStarted) return;
		boardStarted = true;
		hud.setVisible(true);
		boosterBar.setVisible(true);
		// Alpha starts at 0, because fadeIn runs from the current alpha and from 1 would show no
		// fade.
		hud.getColor().a = 0;
		hud.addAction(Actions.fadeIn(0.3f));
		// Starts the board; the scene's callbacks drive the level from here.
		scene.restartLevel();
	}

	/** Hides the HUD while the intro covers the board. */
	public void hideHud() {
		hud.setVisible(false);
		boosterBar.setVisible(false);
	}

	/** Extra moves were granted: a "+5" rises from the stage point (x, y) to the moves counter. */
	public void spawnAt(float x, float y) {
		flyToMoves("+" + EXTRA_MOVES, x, y);
	}

	private void flyToMoves(String text, float x, float y) {
		final TextLabel plus = new TextLabel(text, "fntScore");
		plus.setPosition(x, y);
		plus.setTouchable(Touchable.disabled);
		addActor(plus);
		// The flyer lands on the label's lower-left corner in stage coordinates. updateMoves runs
		// on landing, so the counter catches up with moves already added.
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
		// The window (the scene's parent), the HUD, the bar and any overlays are removed. The
		// pause menu goes through resume below.
		for (Actor actor : new Actor[] {scene == null ? null : scene.getParent(), hud, boosterBar, overlay, loseOverlay, intro})
			if (actor != null) actor.remove();
		scene = null;
		hud = boosterBar = loseOverlay = null;
		score = shownStars = 0;
		playing = false;
		outcome = Outcome.None;
		selectedBooster = Tile.BoosterType.None;
		// Clears a pause left from the pause menu, both here and in the application.
		resume();
		// buildContent runs again, as in onShow, before startGame reads the level's limits and
		// builds a new board.
		buildContent();
		startGame();
	}

	/** Back to the game from the pause menu (its back key leaves the menu here to close). */
	public void resume() {
		if (pauseMenu != null) pauseMenu.remove();
		pauseMenu = null;
		paused = false;
		((JewelsApp) Gdx.app.getApplicationListener()).setPaused(false);
		// scene is null in the middle of restartLevel, hence the check.
		if (scene != null) scene.setTouchable(Touchable.enabled);
	}

	/**
	 * After a win, LevelWinScreen saved the level to show: "next" (it sets IsNextLevel) starts it at
	 * once, a replay goes by the level map.
	 */
	public void returnToMap() {
		boolean next = SaveData.getBoolean("IsNextLevel");
		// Cleared straight after reading, so a later return from another level goes to the map.
		SaveData.putBoolean("IsNextLevel", false);
		SaveData.save();
		ServiceLocator.getInstance().showScreen(next ? ServiceLocator.ScreenType.ONE_MISSION : ServiceLocator.ScreenType.LEVEL);
	}

	private void pause() {
		// No pause before the board starts, after the level has ended, or while already paused.
		if (paused || outcome != Outcome.None || !boardStarted) return;
		paused = true;
		((JewelsApp) Gdx.app.getApplicationListener()).setPaused(true);
		// The board stops taking touches while the menu is up; resume enables them again.
		scene.setTouchable(Touchable.disabled);
		pauseMenu = new PauseMenu(this);
		addActor(pauseMenu);
	}

	@Override
	protected void onHide() {
		// Leaving from the pause menu leaves no pause behind for the next board.
		((JewelsApp) Gdx.app.getApplicationListener()).setPaused(false);
	}

	@Override
	protected void onBackPressed() {
		// During the intro, back skips it and starts the board instead of pausing.
		if (intro != null) startBoard();
		else pause();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The clock runs only while the player can move. It stops once the goals are reached, so
		// the bonus play-out is never timed.
		if (playing && !paused && isTimed() && !goalsReached) {
			// Clamped at 0, so the onUserStop check below sees an exact 0.
			timeLeft = Math.max(0, timeLeft - delta);
			updateMoves();
			// Asked each frame until the level ends: the board stops only while it waits for a move,
			// and a failed swap takes it back to waiting.
			if (timeLeft == 0) scene.onUserStop();
		}
	}

	// ---- HUD ----

	/** A HUD picture of play_screen.pak. */
	private static TextureRegion hudRegion(String name) {
		return GameAssets.getPlayScreen().findRegion(name);
	}

	private TextLabel label(String text, String font, Group parent, float x, float y, float width) {
		TextLabel label = new TextLabel(text, font);
		label.setBounds(x, y, width, 36);
		label.setAlignment(Align.center);
		parent.addActor(label);
		return label;
	}

	private void buildHud() {
		hud = new Group();
		// The HUD is a 190-unit band along the top of the stage.
		hud.setBounds(0, getHeight() - 190, getWidth(), 190);
		Actor bar = new TextureSprite(hudRegion("hud_top"));
		bar.setSize(getWidth(), 190);
		hud.addActor(bar);

		Actor movesBox = new TextureSprite(hudRegion("hud_moves"));
		movesBox.setPosition(15, 30);
		hud.addActor(movesBox);
		label(Localization.getInstance().getString(isTimed() ? "time" : "moves"), "dialog_text", hud, 15, 115, 150);
		movesLabel = label("" + getMovesLeft(), "fntScore", hud, 15, 60, 150);

		float right = getWidth() - 165;
		Actor scoreBox = new TextureSprite(hudRegion("hud_score"));
		scoreBox.setPosition(right, 30);
		hud.addActor(scoreBox);
		label(Localization.getInstance().getString("score"), "dialog_text", hud, right, 115, 150);
		scoreLabel = label("0", "fntScore", hud, right, 75, 150);
		for (int i = 0; i < 3; i++) {
			stars[i] = new TextureSprite(hudRegion("hud_star_off"));
			stars[i].setPosition(right + 15 + i * 42, 35);
			hud.addActor(stars[i]);
		}
		ActionButton pauseButton = new ActionButton(hudRegion("btn_pause"));
		// A negative y inside the HUD puts the pause button just below the band, at the right
		// edge.
		pauseButton.setPosition(getWidth() - pauseButton.getWidth() - 10, -pauseButton.getHeight() - 10);
		pauseButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				pause();
			}
		}));
		hud.addActor(pauseButton);
		addActor(hud);

		boosterBar = new Group();
		boosterBar.setBounds(0, 15, getWidth(), 110);
		// One equal slot per booster, each button centred in its slot: 800 / 5 = 160 units.
		float step = getWidth() / BOOSTERS.length;
		for (int i = 0; i < BOOSTERS.length; i++) {
			final int index = i;
			ActionButton button = new ActionButton(hudRegion("booster_" + BOOSTERS[i].name()));
			button.setPosition(i * step + (step - button.getWidth()) / 2, 0);
			button.setClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					selectBooster(index);
				}
			}));
			boosterBar.addActor(button);
			boosterButtons[i] = button;
			// The count sits at the button's right edge, 40 units wide.
			boosterLabels[i] = label("" + SaveData.getItemCount(BOOSTER_ITEMS[i]), "fntScore", boosterBar,
					button.getX() + button.getWidth() - 40, 0, 40);
		}
		addActor(boosterBar);
		// Fills the counters once the labels exist; both updates do nothing while their label is
		// null.
		updateMoves();
		updateScore();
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
		// A star lights when the score reaches its mark.
		int earned = score < level.star1Score ? 0 : getStars();
		for (int i = 0; i < 3; i++) {
			stars[i].setTextureOnly(hudRegion(i < earned ? "hud_star_on" : "hud_star_off"));
			// Pulses only stars lit since the last update, so a star that stays lit does not pulse
			// again.
			if (i >= shownStars && i < earned) UiFactory.pulseActor(stars[i], 0.3f);
		}
		shownStars = earned;
	}

	private void selectBooster(int index) {
		// Boosters cannot be chosen before the board is ready for the player, or once the goals
		// are done.
		if (!playing || goalsReached) return;
		Tile.BoosterType type = BOOSTERS[index];
		// A second tap on the chosen booster puts it back; an empty one cannot be chosen.
		if (selectedBooster == type || SaveData.getItemCount(BOOSTER_ITEMS[index]) <= 0) {
			selectedBooster = Tile.BoosterType.None;
		} else {
			selectedBooster = type;
		}
		for (int i = 0; i < BOOSTERS.length; i++)
			boosterButtons[i].setScale(BOOSTERS[i] == selectedBooster ? 1.15f : 1f);
	}

	// ---- Goals ----

	/** {target, done} of the i-th goal shown. */
	private int[] goal(int i, int[][] counts) {
		// Non-negative entries index Board.goalCounts(). Negative ones encode jewel i as −1 − i,
		// so −1 is jewel 0 and −3 is jewel 2.
		int index = goalIndex.get(i);
		if (index >= 0) return counts[index];
		return new int[] {level.jewelTargets.get(-1 - index), level.jewelCounts.get(-1 - index)};
	}

	/** Lists the current mission's goals (itemNames, goalCounts) and lays their icons out in the HUD. */
	private void showGoals() {
		for (Actor actor : goalIcons)
			actor.remove();
		for (Actor actor : goalLabels)
			actor.remove();
		goalIndex.clear();
		goalIcons.clear();
		goalLabels.clear();
		itemNames.clear();
		goalCounts.clear();
		// Jewel goals come first, so a jewel's position in itemNames matches its icon and label.
		for (int i = 0; i < level.jewelKinds.size(); i++) {
			goalIndex.add(-1 - i);
			itemNames.add(level.jewelKinds.get(i).toString());
		}
		int[][] counts = board.goalCounts();
		for (int i = 0; i < counts.length; i++) {
			// Goals with no target on this board are left out of the HUD.
			if (counts[i][0] <= 0) continue;
			goalIndex.add(i);
			itemNames.add(GOAL_PICTURES[i]);
		}
		// The icons share the middle of the bar between the moves and the score boxes.
		float slot = Math.min(110f, (getWidth() - 360f) / Math.max(1, goalIndex.size()));
		float x = (getWidth() - slot * goalIndex.size()) / 2;
		for (int i = 0; i < goalIndex.size(); i++) {
			goalCounts.add(goal(i, counts)[0]);
			Actor icon = goalPicture(itemNames.get(i));
			// Scaled so the picture's longer side becomes 70 units.
			icon.setScale(70f / Math.max(icon.getWidth(), icon.getHeight()));
			// Centred in its slot: the picture is scaled about its centre, whatever its size.
			icon.setPosition(x + (slot - icon.getWidth()) / 2, 110 - icon.getHeight() / 2);
			hud.addActor(icon);
			goalIcons.add(icon);
			goalLabels.add(label("", "fntScore", hud, x, 35, slot));
			x += slot;
		}
		// Labels are created empty; refreshGoals fills in the counts.
		refreshGoals();
	}

	/** The still picture of a goal, from the atlas that holds it. */
	private static Actor goalPicture(String name) {
		TextureRegion region;
		// Most goal pictures come from the main icon atlas; coin and pharaoh live in others.
		if (name.equals("coin")) region = GameAssets.getDialogScreen().findRegion(name);
		else if (name.equals("pharaoh")) region = GameAssets.getMainIconPyramid().findRegion(name);
		else region = GameAssets.getMainIcon().findRegion(name);
		// A name with no region in its atlas falls back to the generic HUD goal picture.
		return new TextureSprite(region != null ? region : hudRegion("hud_goal"));
	}

	/** Shows each goal's count left (green when done) and checks whether the mission is done. */
	private void refreshGoals() {
		// The board's own refresh runs before its counts are read.
		board.refreshGoals(false);
		int[][] counts = board.goalCounts();
		for (int i = 0; i < goalLabels.size(); i++) {
			int[] goal = goal(i, counts);
			int left = Math.max(0, goal[0] - goal[1]);
			goalLabels.get(i).setText("" + left);
			goalLabels.get(i).setColor(left == 0 ? Color.GREEN : Color.WHITE);
		}
		// The mission-done handling runs only once per mission, only while the board runs, and
		// only before the level has ended.
		if (!boardStarted || goalsReached || outcome != Outcome.None || !board.mission.completed) return;
		goalsReached = true;
		playing = false;
		// A booster chosen but not yet used is dropped, so it is never spent.
		selectedBooster = Tile.BoosterType.None;
		if (level.hasNextMission()) {
			// The board stops once settled (onStopMove), and the next mission's board follows.
			scene.onUserStop();
		} else {
			// The board plays the moves left out as bonus specials, then calls onFinish.
			scene.useBooster(isTimed() ? 0 : Math.max(0, getMovesLeft()));
		}
	}

	/** The next mission of the level: its board replaces the finished one, the moves go on. */
	private void startNextMission() {
		// The mission is advanced before newBoard, because the new Board is built from the level's
		// current mission.
		level.advanceMission();
		ServiceLocator.getInstance().getPlatform().logEvent("level_process", "process", "NextMission");
		newBoard();
		showGoals();
		// No intro on later missions: the HUD stays and the board starts at once.
		boardStarted = true;
		scene.restartLevel();
	}

	/** Flies the goal's picture from the actor to the goal's icon, and recounts the goals. */
	private void collect(Actor from, String picture) {
		// The goal is found by picture name. A picture that is not a goal flies nothing but still
		// queues a recount.
		int index = itemNames.indexOf(picture);
		if (index >= 0 && from != null && hud != null) {
			final Actor icon = goalIcons.get(index);
			final Actor flyer = goalPicture(picture);
			// The flight starts at the centre of the reporting actor, offset by 35, half of the
			// 70-unit icon size.
			Vector2 start = from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2));
			flyer.setScale(icon.getScaleX());
			flyer.setPosition(start.x - 35, start.y - 35);
			flyer.setTouchable(Touchable.disabled);
			addActor(flyer);
			Vector2 end = icon.localToStageCoordinates(new Vector2(0, 0));
			flyer.addAction(Actions.sequence(Actions.moveTo(end.x, end.y, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					flyer.remove();
					UiFactory.pulseActor(icon, 0.2f);
				}
			})));
		}
		// The board counts what it reported once this call returns: the goals are recounted next frame.
		addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				refreshGoals();
			}
		}));
	}

	/** Takes what the board handed over (a blocker it cleared, a lock, a candy) off the board and flies it to its goal. */
	private void take(Actor piece, String picture) {
		collect(piece, picture);
		// Removed after collect has taken the piece's position for the flight.
		if (piece != null) piece.remove();
	}

	// ---- The end of the level ----

	/** Moves or time ran out: the player may take extra moves for a video, retry, or leave lost. */
	private void outOfMoves() {
		// Counts the failure and sets the outcome to Lost first. Taking extra moves later reverts
		// the outcome but not the count.
		endLevel(false);
		loseOverlay = new Group();
		Actor backdrop = new TextureActor(GameAssets.getDialogScreen().findRegion("blur"));
		backdrop.setSize(getWidth(), getHeight());
		backdrop.getColor().a = 0.7f;
		loseOverlay.addActor(backdrop);
		Group panel = new Group();
		// A 640 x 500 panel, centred across the stage and set 200 units below the middle.
		panel.setBounds((getWidth() - 640) / 2, getHeight() / 2 - 200, 640, 500);
		loseOverlay.addActor(panel);
		label(Localization.getInstance().getString(isTimed() ? "out_of_time" : "out_of_moves"), "fntTitle", panel, 0,
				400, 640);
		ActionButton retry = UiFactory.createWoodButtonWithImage(GameAssets.getDialogScreen().findRegion("replay_gray_icon"));
		retry.setPosition(320 - retry.getWidth() - 20, 0);
		retry.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				restartLevel();
			}
		}));
		panel.addActor(retry);
		ActionButton home = UiFactory.createWoodButtonWithImage(GameAssets.getDialogScreen().findRegion("home_gray_icon"));
		home.setPosition(340, 0);
		home.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				returnToMap();
			}
		}));
		panel.addActor(home);
		// The offer slides in from the left to the middle of the panel.
		PassLevelDialog pass = new PassLevelDialog(this);
		// The dialog starts 640 units left of the panel, wholly outside it.
		pass.setPosition(-640, 200);
		pass.setRewardListener(new BoardHost.Callback() {
			@Override
			public void onComplete() {
				takeExtraMoves();
			}
		});
		panel.addActor(pass);
		addActor(loseOverlay);
	}

	/** The rewarded video of the out-of-moves offer was watched: the level goes on with more moves. */
	private void takeExtraMoves() {
		if (isTimed()) timeLeft += EXTRA_SECONDS;
		else level.moveLimit += EXTRA_MOVES;
		// The per-level record grows by EXTRA_MOVES even on a time level, where seconds were
		// added.
		SaveData.putInt("extra_move_" + level.levelNumber, SaveData.getInt("extra_move_" + level.levelNumber) + EXTRA_MOVES);
		loseOverlay.remove();
		loseOverlay = null;
		outcome = Outcome.None;
		// Play resumes before the board restarts; outcome is None again, so onSwapStart counts
		// moves again.
		playing = true;
		updateMoves();
		// The board leaves its stop and looks for moves again.
		scene.restartBoard();
	}

	/** The level ended: the outcome is kept, a loss counted; a win shows the win screen. */
	private void endLevel(boolean won) {
		playing = false;
		outcome = won ? Outcome.Won : Outcome.Lost;
		// The mode index goes into the analytics events and the fail counter's key.
		int mode = Level.GameMode.toIndex(level.mode);
		ServiceLocator.getInstance().getPlatform().logEvent("level_process", "process", won ? "Finish" : "Fail");
		if (!won) {
			// Mode 1 and level 12 give the key "1_Fail12".
			String fails = mode + "_Fail" + level.levelNumber;
			SaveData.putInt(fails, SaveData.getInt(fails) + 1);
			SaveData.save();
		} else {
			// The win screen saves the stars, the score and the next level's unlock.
			addActor(new LevelWinScreen(this));
		}
	}

	// ---- BoardHost.BoardListener ----

	@Override
	public void onBoardChanged() {
		// The board changed in a way that may complete goals.
		refreshGoals();
	}

	@Override
	public void onStretchOpened() {
		// A stretch is reported from the whole scene, so its picture flies from the scene's
		// centre.
		collect(scene, "stretch");
	}

	@Override
	public void onMessageEnd() {
		// A new help message replaces the one shown.
		if (overlay != null) overlay.remove();
		overlay = null;
	}

	@Override
	public void showOverlay(Actor message) {
		overlay = message;
		addActor(message);
	}

	@Override
	public void onStepDone() {
		// The help step was played: its message goes, and the goals may have moved on.
		onMessageEnd();
		refreshGoals();
	}

	@Override
	public Tile.BoosterType getSelectedBooster() {
		return selectedBooster;
	}

	@Override
	public void consumeBooster() {
		// The loop covers every booster, though only the selected one matches. It takes one from
		// the saved count and shows the new count.
		for (int i = 0; i < BOOSTERS.length; i++) {
			if (BOOSTERS[i] != selectedBooster) continue;
			SaveData.setItemCount(BOOSTER_ITEMS[i], SaveData.getItemCount(BOOSTER_ITEMS[i]) - 1);
			SaveData.save();
			boosterLabels[i].setText("" + SaveData.getItemCount(BOOSTER_ITEMS[i]));
			boosterButtons[i].setScale(1f);
		}
		// Cleared even when no booster matched, so the board never sees a stale selection.
		selectedBooster = Tile.BoosterType.None;
	}

	@Override
	public void onStuck() {
		// No move is left even after shuffling. The board stops once this call returns: a level won
		// here has no moves to play out and goes to its finish.
		onStopMove();
		if (goalsReached && outcome == Outcome.None) addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				scene.startFinish();
			}
		}));
	}

	@Override
	public void onMoveMade() {
		updateMoves();
		refreshGoals();
	}

	@Override
	public void onSwapStart(boolean counted) {
		// Swaps the board does not count, and swaps after the goals are done or the level has
		// ended, use no move.
		if (!counted || goalsReached || outcome != Outcome.None) return;
		level.movesUsed++;
		updateMoves();
		// The last move still plays out; the board then stops and calls onStopMove, unless the move
		// completed the goals.
		if (!isTimed() && getMovesLeft() <= 0) scene.onUserStop();
	}

	@Override
	public void onStopMove() {
		// The board settled, stopped: the mission is done and the next follows, or moves ran out.
		refreshGoals();
		// refreshGoals runs first, so goalsReached is current when the three cases below are
		// chosen.
		if (goalsReached && level.hasNextMission()) {
			startNextMission();
		} else if (!goalsReached && outcome == Outcome.None && goalIndex.isEmpty() && score >= level.star1Score) {
			// A mission without goals is played for score: the first star's score wins it.
			goalsReached = true;
			// Zero moves are passed, so no special is placed; onFinish then ends the level as won.
			scene.useBooster(0);
		} else if (!goalsReached && outcome == Outcome.None) {
			outOfMoves();
		}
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
	public void onSpecialsSpent(int rounds, BoardHost.Callback placeNext) {
		// Each call of placeNext turns up to four of the moves left into specials (onToxicSpread for
		// each); a call that makes fewer than four was the last. The board takes the calls after
		// this one returns.
		nextBonusRound(rounds + 1, placeNext);
	}

	private void nextBonusRound(final int roundsLeft, final BoardHost.Callback placeNext) {
		// Each round waits 0.3 seconds, so the bonus specials appear in steps.
		addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
			@Override
			public void run() {
				spreadsInRound = 0;
				placeNext.onComplete();
				// With rounds 2, roundsLeft starts at 3, so up to three rounds. A round that
				// placed 3 stops the chain there.
				if (spreadsInRound == 4 && roundsLeft > 1) nextBonusRound(roundsLeft - 1, placeNext);
			}
		})));
	}

	@Override
	public void onToxicSpread(Actor tile, final BoardHost.Callback onArrived) {
		// A spark flies from the moves counter to the tile, which then becomes a special.
		final Actor spark = new TextureSprite(hudRegion("hud_spark"));
		// The spark leaves from the bottom centre of the moves counter.
		Vector2 from = movesLabel.localToStageCoordinates(new Vector2(movesLabel.getWidth() / 2, 0));
		Vector2 to = tile.localToStageCoordinates(new Vector2(tile.getWidth() / 2, tile.getHeight() / 2));
		spark.setPosition(from.x - spark.getWidth() / 2, from.y);
		spark.setTouchable(Touchable.disabled);
		addActor(spark);
		// The spark's centre lands on the tile's centre; onArrived then lets the board make the
		// special.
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
		// Each bonus special spends one move, so the counter counts down while they are placed.
		// Refills and time levels spend none.
		if (!isTimed() && !refill) level.movesUsed++;
		updateMoves();
	}

	@Override
	public void onPraise(int praise) {
		// Good, awesome, perfect: the score pulses the harder the better the praise.
		float scale = 1f + 0.15f * praise;
		scoreLabel.addAction(Actions.sequence(Actions.scaleTo(scale, scale, 0.15f), Actions.scaleTo(1f, 1f, 0.15f)));
	}

	@Override
	public void onScore(int col, int row, int points) {
		// Every point the board reports adds to the total; stars are recounted at once.
		score += points;
		updateScore();
	}

	@Override
	public void showTimeBonus(float x, float y, int seconds) {
		// A time piece gives seconds on a time level, moves otherwise; they rise from its cell.
		if (isTimed()) timeLeft += seconds;
		else level.moveLimit += seconds;
		// The cell point is in the scene's coordinates and becomes a stage point here.
		Vector2 from = scene.localToStageCoordinates(new Vector2(x, y));
		flyToMoves("+" + seconds, from.x, from.y);
	}

	@Override
	public void addEffect(Actor effect) {
		// Effects never take touches meant for the board under them.
		effect.setTouchable(Touchable.disabled);
		addActor(effect);
	}

	@Override
	public void onJewelCollected(Actor jewel, Tile.CellKind kind, boolean doubled) {
		// The board counts the jewel (two on an X2 backplane) when it removes it.
		collect(jewel, kind.toString());
	}

	@Override
	public void onTileUpdated(Actor tile) {
		// Each handler from here on only picks the goal picture its event counts toward; collect
		// finds the icon by that name.
		collect(tile, "Torch_on");
	}

	@Override
	public void onTileRemoved(Actor tile) {
		collect(tile, "bug");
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
		// take, unlike collect, also removes the reported actor from the board after the flight
		// starts.
		take(tile, "blocker_special");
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
		take(tile, "sLocker_1");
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
		// Only a pharaoh's group has a picture to fly (a soil group's gold has none).
		collect(backplane, "pharaoh");
	}

	@Override
	public void onRockBackplaneBroken(Actor cell) {
		collect(cell, "cell_type1");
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
		take(lock, "color_locker");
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
		take(candy, "big_locker");
	}

	@Override
	public void onSLockerOpened(Actor lock) {
		take(lock, "big_slocker");
	}

	@Override
	public void onIceBroken(Actor tile) {
		// Broken ice flies the ice picture to its goal.
		collect(tile, "ice1");
	}
}
