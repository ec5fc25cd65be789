/*
 * The Android activity that hosts the game. onCreate runs the game with an AndroidPlatform bound
 * to this activity, then sets up Play Games. Resumes and activity results are passed to the same
 * MyGamePlayServices instance after the framework has handled them.
 */
package com.cyrira.jewelsancient2;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import com.cyrira.util.MyGamePlayServices;

/**
 * The Android start: runs the game with the Android platform and hands resumes and activity results
 * to Play Games.
 */
public class PikachuActivity extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		initialize(new JewelsApp(new AndroidPlatform(this)), config);
		// Runs after initialize, which creates the graphics that getGameGraphics returns.
		MyGamePlayServices.getInstance().init(this);
	}

	/** The game's graphics; Play Games shows its popups over their view. */
	public Graphics getGameGraphics() {
		return getGraphics();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyGamePlayServices.getInstance().onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first, so the backend sees the result before Play Games does.
		MyGamePlayServices.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
