/*
 * Default device services. Every analytics call formats its arguments into one line of the libGDX
 * log under the tag "Platform". Ads go through the Ads class, and rating, sharing, store and
 * achievement requests only log. Methods taking a callback call it back at once (shareLevel,
 * queryPackage) or when Ads runs the Runnable handed to it. Subclasses override these methods, and
 * store is a public field they can replace. queryPackage and saveBackground write into SaveData,
 * and only saveBackground also saves it.
 */
package managers;

import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseManager;

import ads.Ads;

import store.BillingStandIn;

import levels.BoardHost;
import levels.SaveData;

/**
 * What only the device can do: ads, the store, sharing, analytics. This is the desktop platform:
 * analytics and store pages are written to the log, ads go to the ad stand-in. The Android start
 * hands in its own subclass.
 */
public class Platform {
	/** The purchase manager of the in-app store; here the billing stand-in. */
	public PurchaseManager store = new BillingStandIn();

	/**
	 * Every message of this class goes through here, so they all share one log tag.
	 */
	private void log(String message) {
		Gdx.app.log("Platform", message);
	}

	public void logEvent(String category, String action, String label) {
		log("event " + category + " " + action + " " + label);
	}

	public void logScreen(String page) {
		log("screen " + page);
	}

	public void logLevelActive(String level, String next) {
		log("level_active " + level + " " + next);
	}

	public void logLevelComplete(int mode, int level, int score, int stars, int fails, int counter) {
		log("level_complete mode=" + mode + " level=" + level + " score=" + score + " stars=" + stars + " fails=" + fails + " counter=" + counter);
	}

	public void logLevelSaved(int score, int level, boolean firstWin, int stars, int mode) {
		log("level_saved score=" + score + " level=" + level + " firstWin=" + firstWin + " stars=" + stars + " mode=" + mode);
	}

	public void logLevelFailed(int level, int mode, int score, int fails) {
		log("level_failed level=" + level + " mode=" + mode + " score=" + score + " fails=" + fails);
	}

	public void logLevelProgress(int mode, int packScore, int packCount) {
		log("level_progress mode=" + mode + " packScore=" + packScore + " packCount=" + packCount);
	}

	public void logTotalStars(int stars, int mode) {
		log("total_stars " + stars + " mode=" + mode);
	}

	public void logLevelExit(int mode) {
		log("level_exit mode=" + mode);
	}

	public void showRewardedVideo(final BoardHost.RewardCallback callback) {
		// The board callback is wrapped in a Runnable, so a reward reaches the board only if Ads
		// runs it.
		Ads.showRewardedVideo(new Runnable() {
			@Override
			public void run() {
				callback.onRewarded();
			}
		});
	}

	public void showInterstitial(int mode) {
		// No callback: nothing waits for this interstitial to close.
		Ads.showInterstitial(null);
	}

	public void showInterstitial(final BoardHost.Callback afterClose) {
		Ads.showInterstitial(new Runnable() {
			@Override
			public void run() {
				afterClose.onComplete();
			}
		});
	}

	public void showBanner() {
		Ads.showBanner(true);
	}

	public void hideBanner() {
		Ads.showBanner(false);
	}

	public void rateApp() {
		log("rate: store page of this game");
	}

	public void shareApp() {
		log("share: this game");
	}

	public void shareLevel(int score, int mode, int level, int stars, BoardHost.Callback callback) {
		log("share: level " + level + " score " + score + " stars " + stars + " mode " + mode);
		// Completes at once, so the caller goes on as though the share finished.
		callback.onComplete();
	}

	public void showAchievements() {
		log("achievements: no game services on this platform");
	}

	public void openStore(String packageName) {
		log("store page of " + packageName);
	}

	/** Nothing is installed beside the game here, so the package is reported as not installed. */
	public void queryPackage(String packageName, BoardHost.Callback callback) {
		// The key is "installed_" plus the package name, such as "installed_com.example.app". It
		// is written as false but not saved here.
		SaveData.putBoolean("installed_" + packageName, false);
		callback.onComplete();
	}

	public void saveBackground(String name) {
		// Records the background as owned and saves straight away.
		SaveData.putBoolean("background_" + name, true);
		SaveData.save();
	}

	public void showMessage(String message) {
		log("message: " + message);
	}

	public String getLanguageCode() {
		// The default locale's language, such as "en". It matches the codes
		// Localization.setLanguage takes in its file names.
		return Locale.getDefault().getLanguage();
	}
}
