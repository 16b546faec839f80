/*
 * Robolectric tests of Facebook login, account binding, sharing and invites through SDKManager.
 * Each test makes the game open a Facebook screen, then Answer returns that screen's result, and
 * the test checks the messages sent to Unity, the login type stored by LoginMgr and the current
 * AccessToken. StartGameWithToken sets a token first, so share and invite can open their screens
 * without a login.
 */
package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.zenvorio.sdk.LoginMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/** Plays the Facebook screen that the game opened last: it answers with the result and extras. */
	private static void Answer(Activity game, int expectedRequestCode, int resultCode, Intent data) {
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		// The request code tells which CallbackManager flow the game started, so opening a login
		// where a share was expected fails here.
		assertEquals(expectedRequestCode, screen.requestCode);
		shadowOf(game).receiveResult(screen.intent, resultCode, data);
		GameTestSupport.Idle();
	}

	/**
	 * Extras of a successful login: user id, name and a one-entry permission list.
	 */
	private static Intent User(String id, String name) {
		return new Intent().putExtra(CallbackManager.EXTRA_USER_ID, id).putExtra(CallbackManager.EXTRA_NAME, name)
				.putStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS, new ArrayList<String>(Arrays.asList("publish_actions")));
	}

	private static BaseGameActivity StartGameWithToken() {
		BaseGameActivity game = GameTestSupport.StartGame();
		// A token whose expiry is Long.MAX_VALUE milliseconds, so it never lapses during the test.
		AccessToken.setCurrentAccessToken(new AccessToken("fb42", "Ann", Arrays.asList("publish_actions"), new Date(Long.MAX_VALUE)));
		return game;
	}

	@Test
	public void facebookLoginSucceedsAndIsRepeatedByLogin() {
		BaseGameActivity game = GameTestSupport.StartGame();
		SDKManager.Instance().LoginFacebook(false);
		GameTestSupport.Idle();
		Answer(game, CallbackManager.REQUEST_LOGIN, Activity.RESULT_OK, User("fb42", "Ann"));

		assertEquals(Collections.singletonList("SDKHandler.OnSDKLoginResult(0)"), GameTestSupport.UnityMessages());
		assertEquals("facebook", SDKManager.Instance().GetLastLoginType());
		// After an OK login the Facebook user id becomes the SID and LoginMgr stores login type 2.
		assertEquals("fb42", SDKManager.Instance().GetSID());
		assertEquals(2, LoginMgr.GetInstance().getLastLoginType());

		// Login repeats the Facebook login from the kept token: no new screen opens and a second
		// result 0 is sent.
		SDKManager.Instance().Login();
		GameTestSupport.Idle();
		assertNull("the token is kept", shadowOf(game).getNextStartedActivityForResult());
		assertEquals(2, GameTestSupport.UnityMessages().size());
		assertEquals("SDKHandler.OnSDKLoginResult(0)", GameTestSupport.UnityMessages().get(1));
	}

	@Test
	public void cancelledOrFailedFacebookLoginFails() {
		BaseGameActivity game = GameTestSupport.StartGame();
		SDKManager.Instance().LoginFacebook(false);
		GameTestSupport.Idle();
		// A cancel and an OK answer carrying EXTRA_ERROR both count as failure, each sending code
		// 1.
		Answer(game, CallbackManager.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
		SDKManager.Instance().LoginFacebook(false);
		GameTestSupport.Idle();
		Answer(game, CallbackManager.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));

		assertEquals(Arrays.asList("SDKHandler.OnSDKLoginResult(1)", "SDKHandler.OnSDKLoginResult(1)"), GameTestSupport.UnityMessages());
		assertFalse(SDKManager.Instance().IsLogin());
	}

	@Test
	public void bindKeepsGameLoginAndClearsHistory() {
		BaseGameActivity game = GameTestSupport.StartGame();
		SDKManager.Instance().LoginTourist();
		GameTestSupport.Idle();
		// Binding with true after a tourist login reports success but keeps the tourist session,
		// while the stored login type drops to 0 and the current token is cleared.
		SDKManager.Instance().LoginFacebook(true);
		GameTestSupport.Idle();
		Answer(game, CallbackManager.REQUEST_LOGIN, Activity.RESULT_OK, User("fb42", "Ann"));

		assertEquals(Arrays.asList("SDKHandler.OnSDKLoginResult(0)", "SDKHandler.OnSDKLoginResult(0)"), GameTestSupport.UnityMessages());
		assertTrue(SDKManager.Instance().IsLogin());
		assertTrue(SDKManager.Instance().IsTourist());
		assertEquals(0, LoginMgr.GetInstance().getLastLoginType());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void shareReportsTheShareScreensAnswer() {
		BaseGameActivity game = StartGameWithToken();
		SDKManager.Instance().Share2Facebook("Dragons", "Fly", "https://example.com/game", "https://example.com/a.png");
		GameTestSupport.Idle();
		// A share with or without an image URL opens the share screen; RESULT_OK reports 0 and
		// RESULT_CANCELED reports 1.
		Answer(game, CallbackManager.REQUEST_SHARE, Activity.RESULT_OK, null);
		SDKManager.Instance().Share2Facebook("Dragons", "Fly", "https://example.com/game", null);
		GameTestSupport.Idle();
		Answer(game, CallbackManager.REQUEST_SHARE, Activity.RESULT_CANCELED, null);

		assertEquals(Arrays.asList("SDKHandler.OnShare2SocialPlatformResult(0)", "SDKHandler.OnShare2SocialPlatformResult(1)"),
				GameTestSupport.UnityMessages());
	}

	@Test
	public void inviteReportsRecipientsOrCancel() {
		BaseGameActivity game = StartGameWithToken();
		SDKManager.Instance().InviteSocialFriend("Join me");
		GameTestSupport.Idle();
		// An OK answer with the recipient list reports 0; a cancel reports 1.
		Answer(game, CallbackManager.REQUEST_GAME_REQUEST, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(CallbackManager.EXTRA_RECIPIENTS, new ArrayList<String>(Arrays.asList("fb7"))));
		SDKManager.Instance().InviteSocialFriend("Join me");
		GameTestSupport.Idle();
		Answer(game, CallbackManager.REQUEST_GAME_REQUEST, Activity.RESULT_CANCELED, null);

		assertEquals(Arrays.asList("SDKHandler.OnInviteSocialFriendResult(0)", "SDKHandler.OnInviteSocialFriendResult(1)"),
				GameTestSupport.UnityMessages());
	}

	@Test
	public void inviteWhoseLoginFailsReportsOnlyTheInvite() {
		BaseGameActivity game = GameTestSupport.StartGame();
		SDKManager.Instance().InviteSocialFriend("Join me");
		GameTestSupport.Idle();
		// Without a token the invite opens a login screen first; when that is cancelled only the
		// invite's failure is sent, with no login result.
		Answer(game, CallbackManager.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);

		assertEquals(Collections.singletonList("SDKHandler.OnInviteSocialFriendResult(1)"), GameTestSupport.UnityMessages());
	}

	@Test
	public void pendingActionSurvivesRecreation() {
		ActivityController<BaseGameActivity> game = GameTestSupport.StartGameController();
		SDKManager.Instance().InviteSocialFriend("Join me");
		GameTestSupport.Idle();
		Bundle saved = new Bundle();
		// The pending invite goes into the saved Bundle; an activity rebuilt from it after
		// GameTestSupport.ResetSdk saves it again under the same key, so the Bundle alone carries
		// the action.
		game.saveInstanceState(saved);

		GameTestSupport.ResetSdk();
		Bundle savedAgain = new Bundle();
		Robolectric.buildActivity(BaseGameActivity.class).setup(saved).saveInstanceState(savedAgain);
		assertEquals("REQUEST", savedAgain.getString("com.zenvorio.sdk.third.fb.any:PendingAction"));
	}
}
