package ads;

import com.badlogic.gdx.Gdx;

/**
 * Stand-in for the ad network (rewarded video, interstitial, banner). No ad is fetched or shown:
 * each call is logged, a rewarded video counts as watched to the end and an interstitial as closed.
 */
public class Ads {
	public static void showRewardedVideo(Runnable onWatched) {
		Gdx.app.log("Ads", "rewarded video watched");
		onWatched.run();
	}

	public static void showInterstitial(Runnable onClosed) {
		Gdx.app.log("Ads", "interstitial closed");
		if (onClosed != null) onClosed.run();
	}

	public static void showBanner(boolean visible) {
		Gdx.app.log("Ads", visible ? "banner shown" : "banner hidden");
	}
}
