package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start: it keeps the application context.
 */
public final class FacebookSdk {
	private static Context s_ApplicationContext;

	public static void sdkInitialize(Context applicationContext) {
		s_ApplicationContext = applicationContext;
	}
}
