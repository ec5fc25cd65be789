/*
 * Turns the game's Platform calls into Android calls. Calls that open activities, show toasts or
 * reach Play Games are posted to the activity's UI thread with runOnUiThread. queryPackage and
 * getLanguageCode run on the caller's thread and answer at once. Both share methods build one
 * plain-text send intent and show the system chooser for it.
 */
package com.cyrira.jewelsancient2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.cyrira.util.MyGamePlayServices;

import levels.BoardHost;
import levels.SaveData;
import managers.Platform;

/**
 * The platform on a phone: the store page, rating, sharing, messages and installed apps go to
 * Android, the achievements to Play Games, the language is the device's. Ads, billing and analytics
 * stay as on the desktop.
 * Calls come from the game thread and are run on the activity's thread.
 */
public class AndroidPlatform extends Platform {
	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
	private final Activity activity;

	public AndroidPlatform(Activity activity) {
		this.activity = activity;
	}

	/** Rating is done on the game's own store page. */
	@Override
	public void rateApp() {
		openStore(activity.getPackageName());
	}

	/** Opens the package's page in the store app, or on the web where no store app is installed. */
	@Override
	public void openStore(final String packageName) {
		activity.runOnUiThread(() -> {
			try {
				// The market scheme is handled by a store app. With none installed, startActivity
				// throws ActivityNotFoundException and the web page is opened instead.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException e) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName)));
			}
		});
	}

	/** Offers the game's store page to the apps that share text. */
	@Override
	public void shareApp() {
		share(STORE_PAGE + activity.getPackageName());
	}

	/** Offers the level's result with the game's store page to the apps that share text. */
	@Override
	public void shareLevel(int score, int mode, int level, int stars, BoardHost.Callback callback) {
		share("Level " + level + ": " + score + " points, " + stars + " stars! " + STORE_PAGE + activity.getPackageName());
		// The callback runs right after the chooser is posted, not after the player has shared
		// anything.
		callback.onComplete();
	}

	private void share(String text) {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		activity.runOnUiThread(() -> activity.startActivity(Intent.createChooser(share, null)));
	}

	@Override
	public void showMessage(final String message) {
		activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
	}

	/** Keeps whether the package is installed as SaveData.isInstalled reads it. */
	@Override
	public void queryPackage(String packageName, BoardHost.Callback callback) {
		boolean installed = true;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which sets installed to false. The callback runs on the calling thread after the
			// flag is stored.
			activity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		SaveData.putBoolean("installed_" + packageName, installed);
		callback.onComplete();
	}

	@Override
	public void showAchievements() {
		activity.runOnUiThread(() -> MyGamePlayServices.getInstance().onShowAchievementsRequested(activity));
	}

	@Override
	public String getLanguageCode() {
		Configuration configuration = activity.getResources().getConfiguration();
		// getLocales exists from API level 24, and older devices read the locale field. The first
		// locale of the list is the user's preferred one, and only its language code is returned.
		return (Build.VERSION.SDK_INT >= 24 ? configuration.getLocales().get(0) : configuration.locale).getLanguage();
	}
}
