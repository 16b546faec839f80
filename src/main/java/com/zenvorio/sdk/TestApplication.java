/*
 * Application subclass whose constructor and onCreate add nothing to the framework defaults.
 */
package com.zenvorio.sdk;

import android.app.Application;

public class TestApplication extends Application {
	public TestApplication() {
		
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
