/*
 * Starts the game in a 480 by 806 window through the LWJGL3 backend, with the base Platform that
 * AndroidPlatform overrides on phones.
 */
package com.cyrira.jewelsancient2;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import managers.Platform;

/** The desktop start. */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Jewels Ancient 2");
		config.setWindowedMode(480, 806);
		new Lwjgl3Application(new JewelsApp(new Platform()), config);
	}
}
