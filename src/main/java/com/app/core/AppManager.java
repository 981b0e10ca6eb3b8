/*
 * Static holder for the single AppController and UserService, both built by init from the same
 * server URL; the getters return null until init has run.
 */
package com.app.core;

import android.content.Context;

/**
 * The app calls init once, before any widget is created.
 */
public class AppManager {
	private static AppController appController;
	private static UserService userService;

	public static void init(Context context, String serverUrl) {
		appController = new AppController(new FunctionRouter(context.getApplicationContext(), serverUrl));
		userService = new UserService(serverUrl);
	}

	public static AppController getAppController() {
		return appController;
	}

	public static UserService getUserService() {
		return userService;
	}
}
