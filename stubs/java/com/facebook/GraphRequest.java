package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request. With no network, the "me" request answers on
 * the main thread with the user that the token names: its id, and its name where the login gave
 * one.
 */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken m_Token;
	private final GraphJSONObjectCallback m_Callback;

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		m_Token = token;
		m_Callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject user = new JSONObject();
				try {
					user.put("id", m_Token.getUserId());
					user.put("name", m_Token.m_Name);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				m_Callback.onCompleted(user, new GraphResponse());
			}
		});
	}
}
