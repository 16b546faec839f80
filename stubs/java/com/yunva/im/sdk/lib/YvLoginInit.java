package com.yunva.im.sdk.lib;

import android.app.Application;

/**
 * Stand-in for the start of the voice-chat SDK, which is not here: it keeps the app id.
 */
public class YvLoginInit {
	private static String s_AppId;

	public static void initApplicationOnCreate(Application application, String appId) {
		s_AppId = appId;
	}
}
