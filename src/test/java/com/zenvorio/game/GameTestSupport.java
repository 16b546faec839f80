/*
 * Shared helpers for the game tests: they reset the SDK's static singletons by reflection, start
 * BaseGameActivity from an explicit component intent, record an activity as the top of the running
 * task, drain the main looper, and read back what was logged under a tag. StartGameController
 * calls ResetSdk first, so a test that starts the game through it gets fresh singletons; tests
 * that build other activities call ResetSdk themselves.
 */
package com.zenvorio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;
import com.zenvorio.sdk.LRSDK;
import com.zenvorio.sdk.LRSDKDefaultImpl;
import com.zenvorio.sdk.LoginMgr;
import com.zenvorio.sdk.PayHelper;
import com.zenvorio.sdk.fb.FacebookInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as StartActivity does, on a fresh SDK, and reads what Unity is sent. */
final class GameTestSupport {
	private GameTestSupport() {
	}

	/** The SDK's singletons live as long as the process; each test starts as a new process. */
	static void ResetSdk() {
		// The field names are passed as strings, so renaming a field in these classes breaks the
		// reset at run time rather than at compile time.
		ReflectionHelpers.setStaticField(SDKManager.class, "s_Instance", null);
		ReflectionHelpers.setStaticField(LRSDK.class, "m_Instance", null);
		ReflectionHelpers.setStaticField(LRSDKDefaultImpl.class, "mInstance", null);
		ReflectionHelpers.setStaticField(LoginMgr.class, "mInstance", null);
		ReflectionHelpers.setStaticField(FacebookInterface.class, "s_Instance", null);
		ReflectionHelpers.setStaticField(PayHelper.class, "s_Instance", null);
		// Clears any Facebook token an earlier test left, so no test starts already logged in.
		AccessToken.setCurrentAccessToken(null);
		// The pause screen's static count would otherwise carry over from an earlier test in the
		// same sandbox.
		GamePauseActivity.INSTANCE_COUNT = 0;
	}

	static ActivityController<BaseGameActivity> StartGameController() {
		ResetSdk();
		// Set before setup so the activity sees mounted external storage while it is being
		// created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The class is named by string, the same name LaunchTest expects StartActivity to start.
		Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
				"com.zenvorio.game.BaseGameActivity"));
		// setup() drives the activity through create, start and resume before returning.
		ActivityController<BaseGameActivity> controller = Robolectric.buildActivity(BaseGameActivity.class, intent).setup();
		SetTopActivity(controller.get());
		return controller;
	}

	static BaseGameActivity StartGame() {
		return StartGameController().get();
	}

	/** Robolectric lists no running task unless told; the device lists the activity on top. */
	static void SetTopActivity(Activity activity) {
		// The list is replaced rather than added to, so the most recent call decides which
		// activity is on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	static void Idle() {
		// idle() runs only tasks already due; tests that need delayed work use idleFor to move the
		// clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What Unity was sent, each as "object.method(message)". */
	static List<String> UnityMessages() {
		return LogMessages(UnityPlayer.TAG);
	}

	/**
	 * Returns a new list in log order, empty if nothing was logged, so callers such as PushTest
	 * may overwrite its entries.
	 */
	static List<String> LogMessages(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
