package com.zenvorio.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app from its launcher under Robolectric, its host here (see the README): the user
 * grants the storage permission, BaseGameActivity starts and sets up the SDKs, and the game's
 * scripts make their first calls. The log shows what the game is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();

		ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});

		Robolectric.buildActivity(BaseGameActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		SDKManager.Instance().CheckAppVersion();
		SDKManager.Instance().LoginTourist();
		GameTestSupport.Idle();
	}
}
