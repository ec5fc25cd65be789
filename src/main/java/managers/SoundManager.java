/*
 * Sound effects load through the application's AssetManager. loadSounds only queues files. Once
 * the manager has finished, onAssetsLoaded copies each loaded Sound into the map, and play stays
 * silent for events never loaded. Music streams straight from a file through Gdx.audio, one track
 * at a time. Both switches live in SaveData as SoundOff and MusicOff and are read on every call,
 * so a toggle takes effect at once and outlasts the session.
 */
package managers;

import java.util.EnumMap;
import java.util.List;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import com.cyrira.jewelsancient2.JewelsApp;

import levels.SaveData;

/**
 * Sound effects (sounds/<event>.ogg, loaded through the asset manager) and the menu music
 * (music/<track>.ogg). Sound effects and music can each be switched off; the choices are saved.
 */
public class SoundManager {
	public enum SoundEvent {
		BoatRockCollect, BoatRockGoHome, BreakBoxWood, BreakPottery, BreakRockBackplane, BreakSuperChain,
		BuildBigPyramidFinish, BuildPyramid, BuildPyramidFinish, ChocolateBreaker, ColorPop, DailyReward,
		DialogMissionOut, DoorClose, DoorOpen, Explostion, FireOn, Firework, GetBackplane, GetCoin, GetGold,
		GetJewelMission, GetKey, Good, Hammer, IceBreaker, KillMummy, LockBreaker, MagicBugFly, MagicRingFlyOut,
		MakeSpecial, MatchFail, MatchJewels, MoveRemain, RefreshBoard, RefreshBoardComplete, Select,
		ShowLevelMissions, SkeletonDie, SkeletonThrowIce, SkeletonThrowVoice, StretchGoldCell, Thunder,
		ToxicStretch
	}

	public enum Music {
		Menu
	}

	private static final SoundManager instance = new SoundManager();
	private final EnumMap<SoundEvent, Sound> sounds = new EnumMap<SoundEvent, Sound>(SoundEvent.class);
	/**
	 * Fully qualified because the nested enum Music hides the libGDX type.
	 */
	private com.badlogic.gdx.audio.Music music;
	/**
	 * The track that music was made from, compared by playMusic to skip reloading.
	 */
	private Music track;

	public static SoundManager getInstance() {
		return instance;
	}

	private static AssetManager assets() {
		// The asset manager belongs to the application listener, so sounds can only be queued once
		// that listener is running.
		return ((JewelsApp) Gdx.app.getApplicationListener()).getAssetManager();
	}

	private static String fileOf(SoundEvent event) {
		return "sounds/" + event + ".ogg";
	}

	public void init() {
		// Only forgets the map. The sounds stay in the asset manager, and onAssetsLoaded can pick
		// them up again.
		sounds.clear();
	}

	public void loadSounds() {
		for (SoundEvent event : SoundEvent.values())
			assets().load(fileOf(event), Sound.class);
	}

	public void loadSounds(List<SoundEvent> events) {
		for (SoundEvent event : events)
			assets().load(fileOf(event), Sound.class);
	}

	public void onAssetsLoaded() {
		for (SoundEvent event : SoundEvent.values())
			if (assets().isLoaded(fileOf(event)))
				sounds.put(event, assets().get(fileOf(event), Sound.class));
	}

	public void play(SoundEvent event) {
		Sound sound = sounds.get(event);
		if (sound != null && isEnabled())
			sound.play();
	}

	public void playMusic(Music track, boolean loop) {
		// Keeps the current track when it is the same one and it is playing, or when music is off.
		// In that case it stays loaded but paused, ready for toggleMusic.
		if (music != null && this.track == track && (music.isPlaying() || !isMusicEnabled()))
			return;
		// The old stream is disposed before the next one is opened, so only one track holds a
		// stream.
		if (music != null)
			music.dispose();
		this.track = track;
		music = Gdx.audio.newMusic(Gdx.files.internal("music/" + track + ".ogg"));
		music.setLooping(loop);
		// With music off the new track is loaded but not started; toggleMusic later plays it.
		if (isMusicEnabled())
			music.play();
	}

	public boolean isEnabled() {
		return !SaveData.getBoolean("SoundOff");
	}

	public void toggle() {
		// Stores the current on-state as the off flag, which flips it: while enabled, SoundOff
		// becomes true.
		SaveData.putBoolean("SoundOff", isEnabled());
		SaveData.save();
	}

	public boolean isMusicEnabled() {
		return !SaveData.getBoolean("MusicOff");
	}

	/** Switches the music off (the track pauses) or on again (it goes on). */
	public void toggleMusic() {
		SaveData.putBoolean("MusicOff", isMusicEnabled());
		SaveData.save();
		// Before any playMusic there is nothing to pause or play, only the flag changes.
		if (music != null) {
			if (isMusicEnabled())
				music.play();
			else
				music.pause();
		}
	}
}
