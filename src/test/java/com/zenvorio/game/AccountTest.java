/*
 * Robolectric tests of the account side, driven through SDKManager after GameTestSupport starts
 * the game. Each login test sets the device id, calls SDKManager, calls GameTestSupport.Idle and
 * then checks the strings sent to Unity, whose SDKHandler callbacks carry 0 for success and 1 for
 * failure in these cases. Other tests check where LRPreference keeps values as the external
 * storage state changes, and which message Util gives for each bad name or password.
 */
package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fenrevel.dragonform.R;
import com.zenvorio.sdk.LoginMgr;
import com.zenvorio.sdk.utils.LRPreference;
import com.zenvorio.sdk.utils.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String IMEI = "860000000000001";

	/**
	 * Sets the id on the shadow TelephonyManager after the game starts; passing null leaves the
	 * tourist login without an IMEI.
	 */
	private static SDKManager StartGameWithDeviceId(String imei) {
		BaseGameActivity game = GameTestSupport.StartGame();
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		return SDKManager.Instance();
	}

	@Test
	public void touristLoginUsesDeviceId() {
		SDKManager sdk = StartGameWithDeviceId(IMEI);
		sdk.LoginTourist();
		GameTestSupport.Idle();

		assertEquals(Collections.singletonList("SDKHandler.OnSDKLoginResult(0)"), GameTestSupport.UnityMessages());
		// The tourist's SID and token are both the device id, and LoginMgr records the tourist
		// login as type 3.
		assertEquals(IMEI, sdk.GetSID());
		assertEquals(IMEI, sdk.GetToken());
		assertTrue(sdk.IsLogin());
		assertTrue(sdk.IsTourist());
		assertEquals("tourist", sdk.GetLastLoginType());
		assertEquals(3, LoginMgr.GetInstance().getLastLoginType());
	}

	@Test
	public void touristLoginWithoutDeviceIdFails() {
		SDKManager sdk = StartGameWithDeviceId(null);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The MAC address is cleared too, so the login has neither the IMEI nor the MAC and must
		// report code 1.
		shadowOf(info).setMacAddress(null);
		shadowOf(wifi).setConnectionInfo(info);

		sdk.LoginTourist();
		GameTestSupport.Idle();
		assertEquals(Collections.singletonList("SDKHandler.OnSDKLoginResult(1)"), GameTestSupport.UnityMessages());
		assertFalse(sdk.IsLogin());
	}

	@Test
	public void loginRepeatsTheLastLoginType() {
		SDKManager sdk = StartGameWithDeviceId(IMEI);
		sdk.Login();
		GameTestSupport.Idle();
		// No stored type: the local login info is invalid.
		assertEquals(Collections.singletonList("SDKHandler.OnLocalLoginInfoInvalid(1)"), GameTestSupport.UnityMessages());

		// A tourist login stores type 3, so FastLogin logs in again without another tourist call;
		// the message list keeps every message since start, hence three entries.
		sdk.LoginTourist();
		GameTestSupport.Idle();
		sdk.FastLogin();
		GameTestSupport.Idle();
		assertEquals(Arrays.asList("SDKHandler.OnLocalLoginInfoInvalid(1)", "SDKHandler.OnSDKLoginResult(0)",
				"SDKHandler.OnSDKLoginResult(0)"), GameTestSupport.UnityMessages());
		assertTrue(sdk.IsTourist());
	}

	@Test
	public void logoutClearsLoginAndStoredType() {
		SDKManager sdk = StartGameWithDeviceId(IMEI);
		sdk.LoginTourist();
		GameTestSupport.Idle();
		sdk.Logout();
		GameTestSupport.Idle();

		// Index 1, because the tourist login's own result is message 0.
		assertEquals("SDKHandler.OnSDKLogout(0)", GameTestSupport.UnityMessages().get(1));
		assertFalse(sdk.IsLogin());
		assertEquals("", sdk.GetSID());
		// Logout resets the stored login type from 3 to 0.
		assertEquals(0, LoginMgr.GetInstance().getLastLoginType());
	}

	@Test
	public void preferencesLiveOnExternalStorageWhenMounted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// While mounted, the login type is written to the acc file on external storage and not to
		// the shared preferences, whose entry stays empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LRPreference.saveInt(app, LRPreference.LR_PREF_LOGIN_TYPE, 3);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.zenvorio.sdk/acc").exists());
		assertEquals(3, LRPreference.readInt(app, LRPreference.LR_PREF_LOGIN_TYPE, 0));
		assertEquals("", app.getSharedPreferences("com.zenvorio.sdk.acc", 0).getString(LRPreference.LR_PREF_LOGIN_TYPE, ""));
		LRPreference.saveString(app, LRPreference.LR_PREF_PWD, "secret_1");
		assertEquals("secret_1", LRPreference.readString(app, LRPreference.LR_PREF_PWD));
		// The password reads back through readString, yet its text must not appear in the card
		// file.
		assertFalse("the password stays off shared storage", new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "com.zenvorio.sdk/acc").toPath()), "UTF-8").contains("secret_1"));

		// Once unmounted, the value on the card can't be read and the default 0 returns; a new
		// save goes to shared preferences, stored as the string "2".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("the card's value is out of reach", 0, LRPreference.readInt(app, LRPreference.LR_PREF_LOGIN_TYPE, 0));
		LRPreference.saveInt(app, LRPreference.LR_PREF_LOGIN_TYPE, 2);
		assertEquals(2, LRPreference.readInt(app, LRPreference.LR_PREF_LOGIN_TYPE, 0));
		assertEquals("2", app.getSharedPreferences("com.zenvorio.sdk.acc", 0).getString(LRPreference.LR_PREF_LOGIN_TYPE, ""));
	}

	@Test
	public void inputValidationNamesTheFault() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		String longText = "abcdefghijklmnopqrstuvwxyz012345";
		// checkNamePwd returns the message naming the fault, or null when both pass. The cases fix
		// the rules: a name of 0 or 1 characters or of 32 (longText) fails while 4 passes; a null
		// password counts as empty, 3 characters is short and 4 passes; a space in the name or '-'
		// in the password is invalid, while non-Latin letters, digits and '_' are allowed.
		assertEquals(activity.getString(R.string.eg_string_user_hint_name_empty), Util.checkNamePwd(activity, "", "pass"));
		assertEquals(activity.getString(R.string.eg_string_user_hint_name_short), Util.checkNamePwd(activity, "a", "pass"));
		assertEquals(activity.getString(R.string.eg_string_user_hint_name_long), Util.checkNamePwd(activity, longText, "pass"));
		assertEquals(activity.getString(R.string.eg_string_user_hint_pwd_empty), Util.checkNamePwd(activity, "hero", null));
		assertEquals(activity.getString(R.string.eg_string_user_hint_pwd_short), Util.checkNamePwd(activity, "hero", "abc"));
		assertEquals(activity.getString(R.string.eg_string_user_hint_pwd_long), Util.checkNamePwd(activity, "hero", longText));
		assertEquals(activity.getString(R.string.eg_string_user_hint_name_invalid), Util.checkNamePwd(activity, "he ro", "pass"));
		assertEquals(activity.getString(R.string.eg_string_user_hint_pwd_invalid), Util.checkNamePwd(activity, "英雄_1", "pa-ss"));
		assertNull(Util.checkNamePwd(activity, "英雄_1", "pass_1"));

		// For checkInputPwd the first argument must not be empty, and a new password of five
		// characters is already short while eight ('secret_1') passes.
		assertEquals(activity.getString(R.string.eg_string_user_hint_pwd_empty), Util.checkInputPwd(activity, "", "secret"));
		assertEquals(activity.getString(R.string.eg_string_user_hint_pwd_short), Util.checkInputPwd(activity, "old", "pass1"));
		assertEquals(activity.getString(R.string.eg_string_user_hint_pwd_long), Util.checkInputPwd(activity, "old", longText));
		assertEquals(activity.getString(R.string.eg_string_user_hint_pwd_invalid), Util.checkInputPwd(activity, "old", "secret!"));
		assertNull(Util.checkInputPwd(activity, "old", "secret_1"));
	}
}
