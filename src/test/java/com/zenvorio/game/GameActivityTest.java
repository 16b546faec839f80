/*
 * Robolectric tests of the game activity's lifecycle, its pause screen and its answers to the
 * engine, with every check made on the "Zenvorio" preferences, started activities or the Unity
 * log. Each test starts through GameTestSupport, which clears the SDK's static singletons first,
 * so a test does not inherit another's state. Screen broadcasts go through the main looper, so
 * each one is followed by an idle before anything is asserted.
 */
package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Sets the shadow PowerManager's interactive flag before broadcasting, so a receiver that
	 * reads isInteractive sees a state that matches the action; the idle then runs the receiver
	 * before the caller asserts.
	 */
	private static void Screen(Context context, boolean on, String action) {
		shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
		context.sendBroadcast(new Intent(action));
		GameTestSupport.Idle();
	}

	@Test
	public void gameStartSetsUpSdkAndKeepsItsFlags() {
		ActivityController<BaseGameActivity> controller = GameTestSupport.StartGameController();
		SharedPreferences prefs = controller.get().getSharedPreferences("Zenvorio", Context.MODE_MULTI_PROCESS);
		assertTrue(SDKManager.Instance().IsInit());
		assertTrue(SDKManager.Instance().GetSupportGotye());
		assertTrue(prefs.getBoolean(Defines.KEY_IS_BASE_GAME_ACTIVITY_ALIVE, false));

		// Written after start-up, so only a later task can remove it; advancing the clock 5
		// seconds lets delayed main-looper work run, and the test expects the key gone by then.
		prefs.edit().putBoolean(Defines.KEY_RESTART_STATE, true).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(prefs.contains(Defines.KEY_RESTART_STATE));

		// Passing true as the default means the assertion fails unless the key is actually stored
		// as false, not merely absent.
		controller.pause().stop();
		assertFalse(prefs.getBoolean(Defines.KEY_IS_BASE_GAME_ACTIVITY_ALIVE, true));
	}

	@Test
	public void screenOffOpensPauseScreenOnce() {
		BaseGameActivity game = GameTestSupport.StartGame();
		Screen(game, false, Intent.ACTION_SCREEN_OFF);
		// getNextStartedActivity removes the intent it returns, so the null below means the second
		// screen-off started nothing new.
		assertEquals(GamePauseActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		Screen(game, false, Intent.ACTION_SCREEN_OFF);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void pauseScreenClosesWhenScreenOnAndUnlocked() {
		Context app = RuntimeEnvironment.getApplication();
		// The screen is marked off before the pause activity is built, so it starts as if opened
		// by a screen-off.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		GamePauseActivity pause = Robolectric.buildActivity(GamePauseActivity.class).setup().get();
		GameTestSupport.SetTopActivity(pause);

		Screen(pause, true, Intent.ACTION_SCREEN_ON);
		// The clock moves 10 ms so that a close posted with a short delay has also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(pause.isFinishing());
	}

	@Test
	public void lockedPauseScreenClosesWhenUserIsPresent() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		GamePauseActivity pause = Robolectric.buildActivity(GamePauseActivity.class).setup().get();
		GameTestSupport.SetTopActivity(pause);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Restricted input mode set to true makes the keyguard report itself as locked.
		shadowOf(keyguard).setinRestrictedInputMode(true);

		Screen(pause, true, Intent.ACTION_SCREEN_ON);
		// A full second passes and the screen is still expected to stay open, so screen-on alone
		// does not close it while locked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse("locked", pause.isFinishing());

		shadowOf(keyguard).setinRestrictedInputMode(false);
		// USER_PRESENT arrives only after the keyguard is set back to unlocked, as it would after
		// the user unlocks.
		Screen(pause, true, Intent.ACTION_USER_PRESENT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(pause.isFinishing());
	}

	@Test
	public void engineCallbacksAnswerSuccess() {
		GameTestSupport.StartGame();
		SDKManager.Instance().CheckAppVersion();
		SDKManager.Instance().BackPressed();
		// Each reply is logged as "object.method(message)"; 0 is the result the test expects for
		// success, and the order follows the calls.
		assertEquals(Arrays.asList("SDKHandler.OnAppVersionCheckResult(0)", "SDKHandler.OnBackPressed(0)"),
				GameTestSupport.UnityMessages());
	}
}
