/*
 * Application class whose creation step only runs the framework's default onCreate.
 */
package com.zenvorio.game;

import android.app.Application;

public class BaseGameApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

	}
}
