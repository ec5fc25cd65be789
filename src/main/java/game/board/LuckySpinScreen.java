package game.board;

import java.util.ArrayList;

import com.cyrira.jewelsancient2.JewelsApp;
import game.winscreen.LevelData;
import levels.SaveData;
import managers.GameMaster;
import managers.Localization;
import managers.SoundManager;
import app.ui.GameAssets;
import app.ui.UiFactory;

public class LuckySpinScreen extends x2.e_2 {
	String rewardName;
	int rewardAmount;
	TextLabel dailyRewardTitle;
	TextureActor background;
	x2.e_2 rewardGroup;

	e2.m_2 atlas;
	z2.e_2 wheel;
	z2.e_2 arrow;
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
	boolean isFirstSpin = true;
	boolean paused = true;
	boolean adRequested = false;
	boolean showPrize = true;
	CoinBar coinCounter;
	LevelData sparkle;

	/**
	 * Skipped once the reward has been doubled or an ad was requested, so the double offer appears
	 * at most once per request.
	 */
	private void showPrizeIcon() {
		if(!showPrize || adRequested){
			return;
		}
		playButton.w0(true);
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
		}else if(rewardName.equals("Hammer")){
			iconName = "collect_fruit";
			rewardType = "Hammer";
		}else if(rewardName.equals("Color")){
			iconName = "harvest";
			rewardType = "Color";
		}
		x2.e_2 prizeGroup = new x2.e_2();
		TextureSprite icon = new TextureSprite(GameAssets.getDialogScreen().j(iconName));
		if(iconName.equals("coin")){
			icon.n0(18 + 87, 19);
			icon.q0(0.85f);
		}else {
			icon.n0(18 + 82, 12);
			icon.q0(0.75f);
		}
		icon.l0(12);
		prizeGroup.G0(icon);

		doubleButton.G0(prizeGroup);
		doubleButton.setClickAction(
				y2.a_2.u(new AdRewardTask(this, rewardType))
		);
		G0(doubleButton);
	}

	/**
	 * Any earlier result group is removed first, so only the latest reward is shown.
	 */
	private void showResult(){
		if(rewardGroup != null){
			rewardGroup.b0();
			rewardGroup = null;
		}
		rewardGroup = new x2.e_2();
		rewardGroup.z0(dailyRewardTitle.M()-20);
		G0(rewardGroup);
		TextLabel resultTitle = new TextLabel(Localization.getInstance().getText("you_got") + " +" + rewardAmount, "fntTitle");
		resultTitle.L0(8);
		resultTitle.x0(240);
		resultTitle.n0(dailyRewardTitle.K()+10, 22);
		resultTitle.N0(Localization.getInstance().getScale("reward_result_title"));
		rewardGroup.G0(resultTitle);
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
		// The reward is saved here at the end of each spin. The ad callback adds the same amount a
		// second time.
		SaveData.setItemCount(rewardType ,SaveData.getItemCount(rewardType) + rewardAmount);
		SaveData.save();
		coinCounter.setCoinCount(SaveData.getCoins());

		TextureSprite icon = new TextureSprite(GameAssets.getDialogScreen().j(iconName));
		icon.k0(icon.J()/2, icon.y()/2);

		icon.y0(resultTitle.K() + resultTitle.c() + 10);
		if(iconName.equals("coin")){
			icon.z0(25);
		}else {
			icon.z0(20);
		}
		rewardGroup.G0(icon);

		hand.F0();
	}

	/**
	 * backFlag is not read. The same action is shared by the spin button and the centre circle.
	 */
	private y2.l_2 spinEndAction(boolean backFlag){
		return y2.a_2.u(new Runnable() {
			@Override
			public void run() {
				if(sparkle != null){
					sparkle.b0();
					sparkle = null;
				}
				spinButton.w0(false);
				// every spin after the first one costs 70 coins
				if(!isFirstSpin) {
					if(SaveData.getCoins() < 70){
						if(sparkle != null){
							sparkle.b0();
							sparkle = null;
						}
						return;
					}
					SaveData.addCoins(-70);

					SaveData.save();

					TextLabel coinLabel = new TextLabel("-7 " + Localization.getInstance().getText("coins"), "dialog_text");
					coinLabel.V0(0.8f);
					coinLabel.n0(spinButton.K()+15, spinButton.M());
					UiFactory.animateLabelIn(coinLabel, 0.7f, 100);
					G0(coinLabel);
					coinCounter.setCoinCount(SaveData.getCoins());
				}

				hand.w0(false);
				centerCircle.u0(x2.i_2.disabled);
				spinButton.u0(x2.i_2.disabled);

				wheel.p0(0);
				spin();

				if(glow != null){
					glow.w0(false);
				}
				if(isFirstSpin){
					spinButton.w0(false);
				}
				// Cleared only after a spin has started, so a refused paid spin leaves the flag as
				// it was.
				isFirstSpin = false;
			}
		});
	}

	private  void spin(){
		wheel.p0(0);
		SoundManager.getInstance().playSound(SoundManager.SoundEvent.DailyReward);
		float rotatePoint = 0;
		// the draw pool repeats some entries so they come up more often; the pick is mapped to its wheel slot
		String[] diffArray = {"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom", "20", "30", "Hammer", "20", "30"};
		int diff = s2.g_2.n(0, 12);
		String[] typeArray = {"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom"};

		// Maps the pick to the first matching slot, so the repeated "20", "30" and "Hammer"
		// entries all land on their one slot.
		for(int i = 0; i < 8; i++){
			if(typeArray[i].equals(diffArray[diff])){
				diff = i;
				break;
			}
		}
		// Full turns are multiplied by 360 below, e.g. 5 turns plus slot 3 is 1800 + 135 + offset
		// degrees.
		int rotateAmount = s2.g_2.n(4, 8);
		float unit = 360.0f/8.0f;
		rotatePoint = unit * (float) diff;
		// With unit at 45, the offset bounds 5 and 40 keep the stop at least 5 degrees inside the
		// slot.
		rotatePoint += s2.g_2.l(5, unit-5);
		rotateAmount *= 360;
		rewardName = typeArray[diff];
		rewardAmount = 1;
		// Numeric slots pay coins, e.g. "30" gives 30 coins as "Coin". Other slots give one item.
		if(rewardName.equals("10")
				||rewardName.equals("20")
				||rewardName.equals("30")
				||rewardName.equals("40")){
			rewardAmount = Integer.parseInt(rewardName);
			rewardName = "Coin";
		}

		wheel.k(y2.a_2.D(
				y2.a_2.r(-rotateAmount - rotatePoint, 3, s2.f_2.I),
				y2.a_2.e(0.5f),
				y2.a_2.u(new Runnable() {
					@Override
					public void run() {
						SoundManager.getInstance().playSound(SoundManager.SoundEvent.GetCoin);
						// The back button is built only on the first completed spin. That same
						// pass removes the spin button and offers the double-reward button.
						if(backButton == null) {

							e2.n_2 backIconTile = new e2.n_2(GameAssets.getDialogScreen().j("btn_back"));
							backIconTile.a(true, false);
							backButton = new ActionButton(backIconTile);
							backButton.n0(J() - backButton.J() - 10, spinButton.M() + (spinButton.y() - backButton.y())/2);
							G0(backButton);
							backButton.setClickAction(
									y2.a_2.u(
										new Runnable() {
											@Override
											public void run() {
												b0();
												GameMaster.getInstance().showScreen(GameMaster.ScreenType.LEVEL);
											}
										})
							);

							spinButton.b0();
							if(!adRequested) {
								showPrizeIcon();
							}
						}
						dailyRewardTitle.w0(false);
						showResult();
					}
				})
		));
	}

	@Override
	public boolean b0() {
		// lucky.pak is unloaded only if it is loaded. The wheel, hand and button regions come from
		// it, so it has to stay loaded while the screen is shown.
		if(((JewelsApp) v1.i_2.a.n()).getAssets().V("lucky.pak"))
			((JewelsApp) v1.i_2.a.n()).getAssets().d0("lucky.pak");
		System.out.println("Lucyk remove");
		return super.b0();
	}

	public void buildScreen() {
		background = new TextureActor(GameAssets.getDialogScreen().j("blur"));
		background.n0(0, 0);
		background.s0(800, 1344);
		G0(background);

		// Needs to load before the wheel parts below, which take their regions from this atlas.
		atlas = GameAssets.loadPak("lucky.pak");
		SoundManager.getInstance().playMusic(SoundManager.MusicTrack.Menu, true);
		z2.e_2 circle = new z2.e_2(atlas.j("on_circle"));
		circle.n0((G().g0() - circle.J()) / 2, 200);
		circle.k0(circle.J() / 2, circle.y() / 2);
		G0(circle);

		float diaTitleY = circle.M() + circle.y() + 20;

		wheel = new z2.e_2(atlas.j("bonus"));
		wheel.n0(circle.K() + (circle.J() - wheel.J()) / 2 - 2, circle.M() + (circle.y() - wheel.y()) / 2 + 1);
		wheel.k0(wheel.J() / 2, wheel.y() / 2);
		G0(wheel);

		centerCircle = new ActionButton(atlas.j("center_circle"));
		centerCircle.n0(wheel.K() + (wheel.J() - centerCircle.J()) / 2, wheel.M() + (wheel.y() - centerCircle.y()) / 2);
		G0(centerCircle);

		spinButton = new ActionButton(GameAssets.getDialogScreen().j("btn_buy"));
		spinButton.setLabelOffset(Localization.getInstance().getText("btn_spin"), "button", 9, 0);
		spinButton.n0(wheel.K() + (wheel.J() - spinButton.J()) / 2, wheel.M() - spinButton.y() - 50);
		G0(spinButton);

		dialogTitle = new TextureSprite(GameAssets.getDialogScreen().j("dlg_title"));
		dialogTitle.n0((G().g0() - dialogTitle.J())/2, diaTitleY);
		G0(dialogTitle);

		dailyRewardTitle = new TextLabel(Localization.getInstance().getText("daily_reward"), "fntTitle");
		dailyRewardTitle.x0(dialogTitle.J()-30);
		dailyRewardTitle.L0(1);
		dailyRewardTitle.n0(dialogTitle.K()+15, dialogTitle.M() + 20);
		dailyRewardTitle.V0(Localization.getInstance().getScale("reward_title"));
		G0(dailyRewardTitle);

		hand = new ActionButton(atlas.j("hand"));
		hand.n0(spinButton.K() + spinButton.J() / 2 - 5, spinButton.M() + spinButton.y() / 2 - hand.y() - 10);
		hand.u0(x2.i_2.disabled);
		G0(hand);
		hand.playPressAnimation();

		arrow = new z2.e_2(atlas.j("arrow"));
		arrow.n0((G().g0() - arrow.J()) / 2, circle.M() + circle.y() - arrow.y() - 3);
		G0(arrow);
		startY = circle.M();

		y2.l_2 onSpinButtonAction = spinEndAction(false);

		spinButton.setClickAction(onSpinButtonAction);

		centerCircle.setClickAction(onSpinButtonAction);

		coinCounter = new CoinBar();
		coinCounter.n0(20, dialogTitle.M() + dialogTitle.y() + 77 - coinCounter.y());
		G0(coinCounter);

		e2.n_2 backIconTile = new e2.n_2(GameAssets.getDialogScreen().j("btn_back"));
		backIconTile.a(true, false);
		closeButton = new ActionButton(backIconTile);
		closeButton.n0(G().g0() - closeButton.J() - 10, coinCounter.M());
		G0(closeButton);

		closeButton.setClickAction(y2.a_2.u(new Runnable() {
			@Override
			public void run() {
				b0();
				GameMaster.getInstance().showScreen(GameMaster.ScreenType.LEVEL);
			}
		}));

		playButton = new ActionButton(atlas.j("btn_play"));
		float space = (G().g0() - playButton.J()*2)/3;
		playButton.n0(space* 2 + playButton.J(), wheel.M() - playButton.y() - 50);
		G0(playButton);
		playButton.setClickAction(y2.a_2.u(new Runnable() {
											  @Override
											  public void run() {
												  b0();
												  GameMaster.getInstance().showScreen(GameMaster.ScreenType.LEVEL);
											  }
										  }
		));
		playButton.w0(false);

		doubleButton = new ActionButton(atlas.j("btn_x2"));
		// Placed in the left third, next to the play button, and added to the screen only by
		// showPrizeIcon.
		doubleButton.n0(space, playButton.M());

		ArrayList<SoundManager.SoundEvent> loadArray = new ArrayList<SoundManager.SoundEvent>();
		loadArray.add(SoundManager.SoundEvent.DailyReward);
		SoundManager.getInstance().loadSounds(loadArray);
	}

}
