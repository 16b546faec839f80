/*
 * Robolectric tests of what SDKManager reports about the device and of its side services:
 * AppsFlyer event tracking, the statistics JSON, the device id and its fallbacks, the process
 * list, storage path, language check, game preferences and the follow link. Each test starts the
 * game through GameTestSupport, sets values on Robolectric shadows of the system services, and
 * compares SDKManager's answers with them. Work that SDKManager posts shows its effect only after
 * GameTestSupport.Idle.
 */
package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.appsflyer.AppsFlyerLib;
import com.zenvorio.sdk.utils.Util;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private static final String IMEI = "860000000000001";

	/**
	 * Returns the lines logged under AppsFlyerLib.TAG minus the first, so comparisons cover only
	 * the events a test sends.
	 */
	private static List<String> TrackedEvents() {
		List<String> events = GameTestSupport.LogMessages(AppsFlyerLib.TAG);
		events.remove(0); // startTracking
		return events;
	}

	@Test
	public void trackedEventReachesAppsFlyerOnTheHandlersThread() {
		GameTestSupport.StartGame();
		SDKManager.Instance().TrackAppsflyEvent("af_purchase", "{\"af_revenue\":1.5,\"af_currency\":\"USD\"}");
		// Nothing is logged before Idle, which shows TrackAppsflyEvent posts the call instead of
		// making it at once.
		assertTrue(TrackedEvents().isEmpty());
		GameTestSupport.Idle();
		String event = TrackedEvents().get(0);
		assertTrue(event, event.startsWith("trackEvent af_purchase {"));
		// The values are checked as separate key=value pieces, so the test does not depend on
		// their order inside the braces.
		assertTrue(event, event.contains("af_revenue=1.5") && event.contains("af_currency=USD"));

		// An empty value string sends the event with an empty map, while text that is not JSON
		// sends no event and logs 'EventValue Error:' with the text under the AppsFlyerTrack tag.
		SDKManager.Instance().TrackAppsflyEvent("af_login", "");
		SDKManager.Instance().TrackAppsflyEvent("af_level", "{level");
		GameTestSupport.Idle();
		assertEquals(Arrays.asList(event, "trackEvent af_login {}"), TrackedEvents());
		assertEquals(Collections.singletonList("EventValue Error:{level"), GameTestSupport.LogMessages("AppsFlyerTrack"));
	}

	@Test
	public void statisticsDataDescribesTheDevice() throws Exception {
		BaseGameActivity game = GameTestSupport.StartGame();
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(IMEI);
		shadowOf(telephony).setNetworkOperatorName("Carrier");
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network plus an address on the Wi-Fi connection should make netmode
		// 'wifi' and ip that address, the same one Util.getLocalIPAddress returns.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.5"));
		shadowOf(wifi).setConnectionInfo(wifiInfo);

		JSONObject data = new JSONObject(SDKManager.Instance().GetStatisticsData());
		DisplayMetrics metrics = game.getResources().getDisplayMetrics();
		assertEquals(IMEI, data.getString("equidid"));
		assertEquals(1, data.getInt("appVersion"));
		// Screen is width*height in pixels from the display metrics, for example 480*800 for a 480
		// by 800 display.
		assertEquals(metrics.widthPixels + "*" + metrics.heightPixels, data.getString("Screen"));
		assertEquals("Carrier", data.getString("operator"));
		assertEquals("wifi", data.getString("netmode"));
		assertEquals("192.168.1.5", data.getString("ip"));
		assertEquals("192.168.1.5", Util.getLocalIPAddress(game));
		assertTrue(data.has("platform") && data.has("MobileModel") && data.has("ip") && data.has("Mobileversion"));
	}

	@Test
	public void deviceIdPrefersImeiThenMacAddress() throws Exception {
		BaseGameActivity game = GameTestSupport.StartGame();
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		String mac = ((android.net.wifi.WifiManager) game.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// With no IMEI, GetDeviceId is 'wifi' plus the MAC address, yet getDeviceInfo takes its
		// device_id from ANDROID_ID, set here, rather than from this MAC value.
		assertEquals("wifi" + mac, SDKManager.Instance().GetDeviceId());
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("the MAC address is the placeholder", "a1b2c3", new JSONObject(SDKManager.getDeviceInfo(game)).getString("device_id"));

		// Once an IMEI is set it wins in both places: GetDeviceId prefixes it with 'imei',
		// getDeviceInfo uses it bare and still reports the MAC under mac.
		shadowOf(telephony).setDeviceId(IMEI);
		assertEquals("imei" + IMEI, SDKManager.Instance().GetDeviceId());
		JSONObject info = new JSONObject(SDKManager.getDeviceInfo(game));
		assertEquals(IMEI, info.getString("device_id"));
		assertEquals(mac, info.getString("mac"));
	}

	@Test
	public void deviceInfoWithoutPhonePermissionFallsBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The phone-state permission is denied before the game starts; GetDeviceId then falls back
		// to the MAC, and the statistics JSON leaves equidid out rather than sending it empty.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		BaseGameActivity game = GameTestSupport.StartGame();
		String mac = ((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		assertEquals("wifi" + mac, SDKManager.Instance().GetDeviceId());
		assertEquals(mac, new JSONObject(SDKManager.getDeviceInfo(game)).getString("mac"));
		JSONObject data = new JSONObject(SDKManager.Instance().GetStatisticsData());
		assertFalse(data.has("equidid"));
		assertEquals(1, data.getInt("appVersion"));
	}

	@Test
	public void localeProcessesAndStorageComeFromTheDevice() {
		BaseGameActivity game = GameTestSupport.StartGame();
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.fenrevel.dragonform", 1, null),
				new ActivityManager.RunningAppProcessInfo("com.fenrevel.dragonform:pushservice", 2, null)));
		// Each process name is followed by ';', the last one included, so two processes give
		// 'a;b;'.
		assertEquals("com.fenrevel.dragonform;com.fenrevel.dragonform:pushservice;", SDKManager.Instance().GetProcessNameList());
		// The inner storage path is the files directory with a trailing '/'.
		assertEquals(game.getFilesDir().getAbsolutePath() + "/", SDKManager.Instance().GetInnerStoragePath());
		Locale locale = Locale.getDefault();
		try {
			// Only simplified Chinese counts: zh_CN passes and zh_TW fails; the finally block
			// restores the default locale so later tests see the original.
			Locale.setDefault(Locale.CHINA);
			assertTrue(SDKManager.Instance().IsSimpleChinese());
			Locale.setDefault(Locale.TAIWAN);
			assertFalse(SDKManager.Instance().IsSimpleChinese());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void gamePreferencesSurviveInTheirFile() {
		BaseGameActivity game = GameTestSupport.StartGame();
		SDKManager sdk = SDKManager.Instance();
		sdk.GamePrefsSetInt("level", 7);
		sdk.GamePrefsSetFloat("volume", 0.5f);
		sdk.GamePrefsSetString("name", "Ann");
		sdk.GamePrefsSetString("gone", "x");
		sdk.GamePrefsDeleteKey("gone");
		sdk.GamePrefsSave();

		// A fresh SDKManager on the same context reads the values back, so GamePrefsSave must
		// write them out; the deleted key stays gone, and GamePrefsDeleteAll is checked the same
		// way through a third instance.
		SDKManager next = new SDKManager();
		next.setContext(game, new Handler());
		assertEquals(7, next.GamePrefsGetInt("level", 0));
		assertEquals(0.5f, next.GamePrefsGetFloat("volume", 0f), 0f);
		assertEquals("Ann", next.GamePrefsGetString("name", ""));
		assertFalse(next.GamePrefsHasKey("gone"));

		next.GamePrefsDeleteAll();
		SDKManager cleared = new SDKManager();
		cleared.setContext(game, new Handler());
		assertFalse(cleared.GamePrefsHasKey("level"));
	}

	@Test
	public void gamePreferencesWithoutStorageGiveDefaults() {
		BaseGameActivity game = GameTestSupport.StartGame();
		// With external storage removed the test expects a set to have no effect: reads return the
		// caller's default and GamePrefsHasKey is false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SDKManager sdk = SDKManager.Instance();
		sdk.GamePrefsSetInt("level", 7);
		assertEquals(3, sdk.GamePrefsGetInt("level", 3));
		assertFalse(sdk.GamePrefsHasKey("level"));
	}

	@Test
	public void followOpensThePageAndAnswersSuccess() {
		BaseGameActivity game = GameTestSupport.StartGame();
		SDKManager.Instance().Follow2SocialPlatform("https://example.com/dragonform");
		// The success message is sent before Idle, while the ACTION_VIEW intent for the URL is
		// started only after Idle.
		assertEquals(Collections.singletonList("SDKHandler.OnFollow2SocialPlatformResult(0)"), GameTestSupport.UnityMessages());
		GameTestSupport.Idle();

		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/dragonform"), view.getData());
	}
}
