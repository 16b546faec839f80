package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's callback manager. The Facebook screens (login, share, game
 * request, app invite) are not here: each is started for result with one of the request codes
 * below, and its answer comes back through onActivityResult, to the callback registered for that
 * code: an error in the extras, onError; OK, onSuccess with the result read from the extras;
 * anything else, onCancel.
 */
public class CallbackManager {
	public static final int REQUEST_LOGIN = 6401;
	public static final int REQUEST_SHARE = 6402;
	public static final int REQUEST_GAME_REQUEST = 6403;
	public static final int REQUEST_APP_INVITE = 6404;

	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_RECIPIENTS = "recipients";
	public static final String EXTRA_ERROR = "error";

	/** Reads a screen's result from the extras of its answer. */
	public interface ResultReader<T> {
		T read(Bundle extras);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, Registration<?>> m_Registrations = new HashMap<Integer, Registration<?>>();

	public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, ResultReader<T> reader) {
		m_Registrations.put(requestCode, new Registration<T>(callback, reader));
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Registration<?> registration = m_Registrations.get(requestCode);
		if (registration == null) {
			return false;
		}
		Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		registration.deliver(resultCode, extras);
		return true;
	}

	/** Starts a Facebook screen for result, with what it is to show in the extras. */
	public static void startScreen(Activity activity, int requestCode, String screen, Bundle values) {
		activity.startActivityForResult(new Intent("com.facebook." + screen).putExtras(values), requestCode);
	}

	private static class Registration<T> {
		private final FacebookCallback<T> m_Callback;
		private final ResultReader<T> m_Reader;

		Registration(FacebookCallback<T> callback, ResultReader<T> reader) {
			m_Callback = callback;
			m_Reader = reader;
		}

		void deliver(int resultCode, Bundle extras) {
			if (extras.containsKey(EXTRA_ERROR)) {
				m_Callback.onError(new FacebookException(extras.getString(EXTRA_ERROR)));
			} else if (resultCode == Activity.RESULT_OK) {
				m_Callback.onSuccess(m_Reader.read(extras));
			} else {
				m_Callback.onCancel();
			}
		}
	}
}
