/*
 * Daily lucky-spin dialog. buildScreen lays out the wheel, buttons and coin bar once the group is
 * on a stage. The spin button and centre circle share one action: it charges 70 coins on every
 * spin after the first, then calls spin. spin picks a weighted prize, turns the wheel, and on
 * landing calls showResult to credit and display the prize. On the first landing it also calls
 * showPrizeIcon, which offers a rewarded video that doubles the prize. The close, back and play
 * buttons call remove, which unloads the wheel's texture pack, then open the level screen.
 */
package game.board;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.cyrira.jewelsancient2.JewelsApp;
import game.winscreen.LevelData;
import levels.SaveData;
import managers.Localization;
import managers.ServiceLocator;
import managers.SoundManager;
import app.ui.GameAssets;
import app.ui.UiFactory;

public class LuckySpinScreen extends Group {
	/**
	 * Prize key after a spin: "Coin" for number slots, otherwise the slot name such as "Boom" or
	 * "ThunderH".
	 */
	String rewardName;
	/**
	 * Coins won for number slots; 1 for item prizes.
	 */
	int rewardAmount;
	TextLabel dailyRewardTitle;
	TextureActor background;
	Group rewardGroup;

	TextureAtlas atlas;
	Image wheel;
	Image arrow;
	ActionButton hand;
	ActionButton centerCircle;
	ActionButton playButton;
	ActionButton closeButton;
	TextureSprite glow;
	TextureSprite dialogTitle;
	ActionButton spinButton;
	ActionButton backButton;
	ActionButton doubleButton;
	float startY = 0;
	/**
	 * Makes the first spin free; the spin action clears it after the first spin starts.
	 */
	boolean isFirstSpin = true;
	boolean paused = true;
	/**
	 * Set by AdRewardTask so that showPrizeIcon will not add the x2 button again.
	 */
	boolean adRequested = false;
	/**
	 * Cleared by AdRewardCallback once the doubled reward has been paid.
	 */
	boolean showPrize = true;
	CoinBar coinCounter;
	LevelData messageBubble;

	/**
	 * Adds the x2 button carrying the prize icon and reveals the play button. Does nothing once
	 * the doubled reward is paid or an ad is already under way.
	 */
	private void showPrizeIcon() {
		if(!showPrize || adRequested){
			return;
		}
		playButton.setVisible(true);
		String iconName = "coin";
		String rewardType = "Coin";
		// Maps the slot name to an atlas icon and a save key; ThunderH is saved under "Thunder".
		// Unmatched names, including "Coin", keep the coin defaults.
		if(rewardName.equals("Boom")){
			iconName = "bomb";
			rewardType = "Boom";
		}else if(rewardName.equals("ThunderV")){
			iconName = "thunderv";
			rewardType = "ThunderV";
		}else if(rewardName.equals("ThunderH")){
			iconName = "thunder";
			rewardType = "Thunder";
		}else if(rewardName.equals("Hammer")){
			iconName = "collect_fruit";
			rewardType = "Hammer";
		}else if(rewardName.equals("Color")){
			iconName = "harvest";
			rewardType = "Color";
		}
		Group prizeGroup = new Group();
		TextureSprite icon = new TextureSprite(GameAssets.getDialogScreen().findRegion(iconName));
		// Coin art gets a different offset and scale from item art so that each sits on the button
		// face.
		if(iconName.equals("coin")){
			icon.setPosition(18 + 87, 19);
			icon.setScale(0.85f);
		}else {
			icon.setPosition(18 + 82, 12);
			icon.setScale(0.75f);
		}
		icon.setOrigin(Align.bottomLeft);
		prizeGroup.addActor(icon);

		doubleButton.addActor(prizeGroup);
		// The task carries the same rewardType that showResult credited, so the ad callback adds
		// to the same key.
		doubleButton.setClickAction(
				Actions.run(new AdRewardTask(this, rewardType))
		);
		addActor(doubleButton);
	}

	/**
	 * Replaces any earlier result row with "you got +N" and the prize icon, and credits the prize
	 * to SaveData at once. For example, rewardName "Boom" with amount 1 raises item "Boom" by 1
	 * and saves.
	 */
	private void showResult(){
		if(rewardGroup != null){
			rewardGroup.remove();
			rewardGroup = null;
		}
		rewardGroup = new Group();
		// The row sits 20 units below the daily title, which spin hides before calling this.
		rewardGroup.setY(dailyRewardTitle.getY()-20);
		addActor(rewardGroup);
		TextLabel resultTitle = new TextLabel(Localization.getInstance().getString("you_got") + " +" + rewardAmount, "fntTitle");
		resultTitle.setAlignment(Align.left);
		resultTitle.setWidth(240);
		resultTitle.setPosition(dailyRewardTitle.getX()+10, 22);
		resultTitle.setFontScale(Localization.getInstance().getFloat("reward_result_title"));
		rewardGroup.addActor(resultTitle);
		String iconName = "coin";
		String rewardType = "Coin";
		if(rewardName.equals("Boom")){
			iconName = "bomb";
			rewardType = "Boom";
		}else if(rewardName.equals("ThunderV")){
			iconName = "thunderv";
			rewardType = "ThunderV";
		}else if(rewardName.equals("ThunderH")){
			iconName = "thunder";
			rewardType = "Thunder";
		}else if(rewardName.equals("Color")){
			iconName = "harvest";
			rewardType = "Color";
		}else if(rewardName.equals("Hammer")){
			iconName = "collect_fruit";
			rewardType = "Hammer";
		}
		SaveData.setItemCount(rewardType ,SaveData.getItemCount(rewardType) + rewardAmount);
		SaveData.save();
		coinCounter.setCoinCount(SaveData.getCoins());

		TextureSprite icon = new TextureSprite(GameAssets.getDialogScreen().findRegion(iconName));
		icon.setOrigin(icon.getWidth()/2, icon.getHeight()/2);

		// The icon goes 10 units past the text's preferred width, so it follows localised text of
		// any length.
		icon.setX(resultTitle.getX() + resultTitle.getPrefWidth() + 10);
		if(iconName.equals("coin")){
			icon.setY(25);
		}else {
			icon.setY(20);
		}
		rewardGroup.addActor(icon);

		// Keeps the hand drawn above the newly added row.
		hand.toFront();
	}

	/**
	 * Builds the click action; one instance serves both the spin button and the centre circle.
	 */
	private RunnableAction startSpinAction(boolean backFlag){
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				if(messageBubble != null){
					messageBubble.remove();
					messageBubble = null;
				}
				spinButton.setVisible(false);
				// every spin after the first one costs 70 coins
				if(!isFirstSpin) {
					// With fewer than 70 coins nothing is charged and no spin starts, although the
					// spin button has already been hidden above.
					if(SaveData.getCoins() < 70){
						if(messageBubble != null){
							messageBubble.remove();
							messageBubble = null;
						}
						return;
					}
					SaveData.addCoins(-70);

					SaveData.save();

					TextLabel coinLabel = new TextLabel("-70 " + Localization.getInstance().getString("coins"), "dialog_text");
					coinLabel.setFontScale(0.8f);
					coinLabel.setPosition(spinButton.getX()+15, spinButton.getY());
					// Floats a "-70 coins" label up from the spin button so the charge is visible.
					UiFactory.animateLabelIn(coinLabel, 0.7f, 100);
					addActor(coinLabel);
					// Refreshes the coin bar after the deduction has been saved.
					coinCounter.setCoinCount(SaveData.getCoins());
				}

				hand.setVisible(false);
				// Both triggers are disabled so that a second tap cannot start another spin while
				// the wheel turns.
				centerCircle.setTouchable(Touchable.disabled);
				spinButton.setTouchable(Touchable.disabled);

				// Resetting to zero means the landing angle depends only on the new rotateBy
				// amount.
				wheel.setRotation(0);
				spin();

				if(glow != null){
					glow.setVisible(false);
				}
				if(isFirstSpin){
					spinButton.setVisible(false);
				}
				isFirstSpin = false;
			}
		});
	}

	/**
	 * Picks the prize before animating, so the outcome is fixed the moment the wheel starts
	 * turning.
	 */
	private  void spin(){
		wheel.setRotation(0);
		SoundManager.getInstance().play(SoundManager.SoundEvent.DailyReward);
		float rotatePoint = 0;
		// the draw pool repeats some entries so they come up more often; the pick is mapped to its wheel slot
		String[] drawPool = {"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom", "20", "30", "Hammer", "20", "30"};
		// The pool has 13 entries: "20" and "30" three times each, "Hammer" twice, and every other
		// slot once, so "30" is drawn with a 3/13 chance.
		int pick = MathUtils.random(0, 12);
		String[] slots = {"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom"};

		// Replaces the pool index with the first slot whose name matches; for example, pick 9 is
		// "30", which becomes slot 4.
		for(int i = 0; i < 8; i++){
			if(slots[i].equals(drawPool[pick])){
				pick = i;
				break;
			}
		}
		// Four to eight extra full turns for show; they do not change where the wheel stops.
		int rotateAmount = MathUtils.random(4, 8);
		float unit = 360.0f/8.0f;
		rotatePoint = unit * pick;
		// Adds a 5 to 40 degree offset inside the 45-degree slot, keeping the stop at least 5
		// degrees from either edge. For slot 4 this gives 180 plus, say, 20 = 200.
		rotatePoint += MathUtils.random(5f, unit-5);
		rotateAmount *= 360;
		rewardName = slots[pick];
		rewardAmount = 1;
		// Number slots become a coin prize whose amount is the slot's number; for example, "40"
		// gives 40 coins.
		if(rewardName.equals("10")
				||rewardName.equals("20")
				||rewardName.equals("30")
				||rewardName.equals("40")){
			rewardAmount = Integer.parseInt(rewardName);
			rewardName = "Coin";
		}

		// Example: 5 turns with rotatePoint 200 rotate the wheel by -2000 degrees over 3 s, easing
		// out. The result appears after a further 0.5 s.
		wheel.addAction(Actions.sequence(
				Actions.rotateBy(-rotateAmount - rotatePoint, 3, Interpolation.circleOut),
				Actions.delay(0.5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						SoundManager.getInstance().play(SoundManager.SoundEvent.GetCoin);
						// Runs only on the first landing: it creates the back button, removes the
						// spin button and offers the doubled prize.
						if(backButton == null) {

							TextureRegion backIconTile = new TextureRegion(GameAssets.getDialogScreen().findRegion("btn_back"));
							backIconTile.flip(true, false);
							backButton = new ActionButton(backIconTile);
							backButton.setPosition(getWidth() - backButton.getWidth() - 10, spinButton.getY() + (spinButton.getHeight() - backButton.getHeight())/2);
							addActor(backButton);
							backButton.setClickAction(
									Actions.run(
										new Runnable() {
											@Override
											public void run() {
												remove();
												ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL);
											}
										})
							);

							spinButton.remove();
							if(!adRequested) {
								showPrizeIcon();
							}
						}
						// Hides the daily title so the result row can take its place.
						dailyRewardTitle.setVisible(false);
						showResult();
					}
				})
		));
	}

	/**
	 * Unloads the lucky.pak atlas that buildScreen loaded before detaching, so the wheel textures
	 * are released on every close path.
	 */
	@Override
	public boolean remove() {
		if(((JewelsApp) Gdx.app.getApplicationListener()).getAssetManager().isLoaded("lucky.pak"))
			((JewelsApp) Gdx.app.getApplicationListener()).getAssetManager().unload("lucky.pak");
		System.out.println("Lucyk remove");
		return super.remove();
	}

	/**
	 * Must be called after the group is added to a stage, because positions read
	 * getStage().getWidth(). It loads lucky.pak, which remove later unloads.
	 */
	public void buildScreen() {
		background = new TextureActor(GameAssets.getDialogScreen().findRegion("blur"));
		background.setPosition(0, 0);
		background.setSize(800, 1344);
		addActor(background);

		atlas = GameAssets.loadPak("lucky.pak");
		SoundManager.getInstance().playMusic(SoundManager.Music.Menu, true);
		Image circle = new Image(atlas.findRegion("on_circle"));
		circle.setPosition((getStage().getWidth() - circle.getWidth()) / 2, 200);
		circle.setOrigin(circle.getWidth() / 2, circle.getHeight() / 2);
		addActor(circle);

		// The dialog title sits 20 units above the wheel's backing circle.
		float diaTitleY = circle.getY() + circle.getHeight() + 20;

		wheel = new Image(atlas.findRegion("bonus"));
		// Centres the wheel on the circle with a small -2/+1 nudge. The centre origin makes
		// rotation spin it in place.
		wheel.setPosition(circle.getX() + (circle.getWidth() - wheel.getWidth()) / 2 - 2, circle.getY() + (circle.getHeight() - wheel.getHeight()) / 2 + 1);
		wheel.setOrigin(wheel.getWidth() / 2, wheel.getHeight() / 2);
		addActor(wheel);

		centerCircle = new ActionButton(atlas.findRegion("center_circle"));
		centerCircle.setPosition(wheel.getX() + (wheel.getWidth() - centerCircle.getWidth()) / 2, wheel.getY() + (wheel.getHeight() - centerCircle.getHeight()) / 2);
		addActor(centerCircle);

		spinButton = new ActionButton(GameAssets.getDialogScreen().findRegion("btn_buy"));
		spinButton.setLabelOffset(Localization.getInstance().getString("btn_spin"), "button", 9, 0);
		spinButton.setPosition(wheel.getX() + (wheel.getWidth() - spinButton.getWidth()) / 2, wheel.getY() - spinButton.getHeight() - 50);
		addActor(spinButton);

		dialogTitle = new TextureSprite(GameAssets.getDialogScreen().findRegion("dlg_title"));
		dialogTitle.setPosition((getStage().getWidth() - dialogTitle.getWidth())/2, diaTitleY);
		addActor(dialogTitle);

		dailyRewardTitle = new TextLabel(Localization.getInstance().getString("daily_reward"), "fntTitle");
		dailyRewardTitle.setWidth(dialogTitle.getWidth()-30);
		dailyRewardTitle.setAlignment(Align.center);
		dailyRewardTitle.setPosition(dialogTitle.getX()+15, dialogTitle.getY() + 20);
		dailyRewardTitle.setFontScale(Localization.getInstance().getFloat("reward_title"));
		addActor(dailyRewardTitle);

		hand = new ActionButton(atlas.findRegion("hand"));
		// Points the hand at the spin button and starts its pulsing. It takes no touches so clicks
		// reach the button beneath.
		hand.setPosition(spinButton.getX() + spinButton.getWidth() / 2 - 5, spinButton.getY() + spinButton.getHeight() / 2 - hand.getHeight() - 10);
		hand.setTouchable(Touchable.disabled);
		addActor(hand);
		hand.playPressAnimation();

		arrow = new Image(atlas.findRegion("arrow"));
		// The arrow hangs 3 units below the circle's top edge and marks the winning slot.
		arrow.setPosition((getStage().getWidth() - arrow.getWidth()) / 2, circle.getY() + circle.getHeight() - arrow.getHeight() - 3);
		addActor(arrow);
		startY = circle.getY();

		RunnableAction onSpinButtonAction = startSpinAction(false);

		spinButton.setClickAction(onSpinButtonAction);

		centerCircle.setClickAction(onSpinButtonAction);

		coinCounter = new CoinBar();
		// Places the coin bar's top edge 77 units above the title's top edge.
		coinCounter.setPosition(20, dialogTitle.getY() + dialogTitle.getHeight() + 77 - coinCounter.getHeight());
		addActor(coinCounter);

		TextureRegion backIconTile = new TextureRegion(GameAssets.getDialogScreen().findRegion("btn_back"));
		backIconTile.flip(true, false);
		closeButton = new ActionButton(backIconTile);
		closeButton.setPosition(getStage().getWidth() - closeButton.getWidth() - 10, coinCounter.getY());
		addActor(closeButton);

		closeButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				remove();
				ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL);
			}
		}));

		playButton = new ActionButton(atlas.findRegion("btn_play"));
		// Two buttons share the width with three equal gaps. For a stage 800 wide and buttons 200
		// wide, space is 133.3, so x2 sits at 133.3 and play at 466.7.
		float space = (getStage().getWidth() - playButton.getWidth()*2)/3;
		playButton.setPosition(space* 2 + playButton.getWidth(), wheel.getY() - playButton.getHeight() - 50);
		addActor(playButton);
		playButton.setClickAction(Actions.run(new Runnable() {
											  @Override
											  public void run() {
												  remove();
												  ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL);
											  }
										  }
		));
		// Stays hidden until showPrizeIcon reveals it after the first spin.
		playButton.setVisible(false);

		// Positioned here but not yet added; showPrizeIcon adds it with the prize icon.
		doubleButton = new ActionButton(atlas.findRegion("btn_x2"));
		doubleButton.setPosition(space, playButton.getY());

		ArrayList<SoundManager.SoundEvent> loadArray = new ArrayList<SoundManager.SoundEvent>();
		loadArray.add(SoundManager.SoundEvent.DailyReward);
		// Preloads the wheel sound that spin plays.
		SoundManager.getInstance().loadSounds(loadArray);
	}

}
