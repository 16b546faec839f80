package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog: show starts the game request screen for
 * result, whose answer names the recipients.
 */
public class GameRequestDialog {
	/**
	 * Holds only the recipients, empty when the answer names none. The SDK's result also gives a
	 * request id.
	 */
	public static final class Result {
		private final List<String> m_Recipients;

		private Result(List<String> recipients) {
			m_Recipients = recipients == null ? new ArrayList<String>() : recipients;
		}

		public List<String> getRequestRecipients() {
			return m_Recipients;
		}
	}

	private final Activity m_Activity;

	public GameRequestDialog(Activity activity) {
		m_Activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.registerCallback(CallbackManager.REQUEST_GAME_REQUEST, callback, new CallbackManager.ResultReader<Result>() {
			@Override
			public Result read(Bundle extras) {
				return new Result(extras.getStringArrayList(CallbackManager.EXTRA_RECIPIENTS));
			}
		});
	}

	public void show(GameRequestContent content) {
		CallbackManager.startScreen(m_Activity, CallbackManager.REQUEST_GAME_REQUEST, "GAME_REQUEST", content.getValues());
	}
}
