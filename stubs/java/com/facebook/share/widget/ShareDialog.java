package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's share dialog: show starts the share screen for result.
 */
public class ShareDialog {
	private final Activity m_Activity;

	public ShareDialog(Activity activity) {
		m_Activity = activity;
	}

	/**
	 * Always true, whatever the content type. The SDK's answer depends on whether the device can
	 * show that content.
	 */
	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(CallbackManager.REQUEST_SHARE, callback, new CallbackManager.ResultReader<Sharer.Result>() {
			@Override
			public Sharer.Result read(Bundle extras) {
				return new Sharer.Result();
			}
		});
	}

	public void show(ShareContent content) {
		CallbackManager.startScreen(m_Activity, CallbackManager.REQUEST_SHARE, "SHARE", content.getValues());
	}
}
