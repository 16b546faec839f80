package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the Facebook SDK's login: it starts the login screen for result. A login that
 * succeeds makes a token, valid for 60 days, of the user id, name and permissions in the screen's
 * answer, and sets it as the current token.
 */
public class LoginManager {
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static final LoginManager s_Instance = new LoginManager();

	public static LoginManager getInstance() {
		return s_Instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(CallbackManager.REQUEST_LOGIN, callback, new CallbackManager.ResultReader<LoginResult>() {
			@Override
			public LoginResult read(Bundle extras) {
				AccessToken token = new AccessToken(extras.getString(CallbackManager.EXTRA_USER_ID),
						extras.getString(CallbackManager.EXTRA_NAME),
						extras.getStringArrayList(CallbackManager.EXTRA_PERMISSIONS),
						new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
				AccessToken.setCurrentAccessToken(token);
				return new LoginResult(token);
			}
		});
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		Bundle values = new Bundle();
		values.putStringArrayList(CallbackManager.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		CallbackManager.startScreen(activity, CallbackManager.REQUEST_LOGIN, "LOGIN", values);
	}
}
