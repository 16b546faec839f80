package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's app invite dialog: show starts the app invite screen for result.
 */
public class AppInviteDialog {
	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		CallbackManager.startScreen(activity, CallbackManager.REQUEST_APP_INVITE, "APP_INVITE", content.getValues());
	}
}
