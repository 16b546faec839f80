/*
 * Tests StartActivity, the launcher screen. On start it removes a stale Assembly-CSharp.dll and
 * records the start version only once that removal succeeds, so a failed delete is retried on the
 * next start. It then asks for storage permission: a grant starts BaseGameActivity and finishes
 * the launcher; a denial shows a dialog whose positive button either asks again or, when the
 * system would no longer ask, opens the app's settings and starts the game once the permission is
 * found granted on return.
 */
package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * One array serves both as the permissions granted to the shadow application and as the
	 * permissions passed to onRequestPermissionsResult.
	 */
	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Each call builds a new StartActivity, but all of them share the test's files directory and
	 * preferences, which is what lets a second launch see the first one's work.
	 */
	private StartActivity Launch() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	@Test
	public void newerVersionDeletesStaleDllOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dll = new File(app.getFilesDir(), "Res/AssistObj/Assembly-CSharp.dll");
		// The && makes the assertion fail unless both the folders and the file were newly created.
		assertTrue(dll.getParentFile().mkdirs() && dll.createNewFile());

		Launch();
		assertFalse(dll.exists());
		// The test expects 1 to be recorded; the default 0 means no version has been stored yet.
		assertEquals(1, app.getSharedPreferences("Zenvorio", 0).getInt(Defines.KEY_LAST_START_VERSION, 0));

		assertTrue(dll.createNewFile());
		// The stored version now matches, so this second launch is expected to leave the recreated
		// file alone.
		Launch();
		assertTrue("the same version keeps the DLL", dll.exists());
	}

	@Test
	public void failedDllDeleteIsRetriedOnTheNextStart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dll = new File(app.getFilesDir(), "Res/AssistObj/Assembly-CSharp.dll");
		// Making the DLL path a directory with a file inside makes File.delete on it fail, since a
		// non-empty directory cannot be deleted.
		File inside = new File(dll, "held");
		assertTrue(dll.mkdirs() && inside.createNewFile());

		Launch();
		assertTrue(dll.exists());
		// The version stays unrecorded (0) after the failed delete, which is what makes the next
		// launch try again.
		assertEquals(0, app.getSharedPreferences("Zenvorio", 0).getInt(Defines.KEY_LAST_START_VERSION, 0));

		// Emptying the directory lets the retry's delete succeed, after which the version is
		// recorded.
		assertTrue(inside.delete());
		Launch();
		assertFalse(dll.exists());
		assertEquals(1, app.getSharedPreferences("Zenvorio", 0).getInt(Defines.KEY_LAST_START_VERSION, 0));
	}

	@Test
	public void grantedStoragePermissionStartsGame() {
		StartActivity activity = Launch();
		// Launching is enough to trigger the request; the shadow keeps the last request made.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		// The permission is granted in the shadow application first, so a permission check inside
		// the callback agrees with the result array.
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zenvorio.game.BaseGameActivity", started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deniedStoragePermissionShowsDialogWhoseAllowAsksAgain() {
		StartActivity activity = Launch();
		// A true rationale marks the user as still askable; it has to be set before the result is
		// delivered.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(com.fenrevel.dragonform.R.string.com_zenvorio_permissions_grant_info),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertFalse("the game does not start", activity.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameTestSupport.Idle();
		// A different request object shows that the positive button asked for the permission
		// again.
		assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void permissionDeniedForGoodIsGrantedInTheAppsSettings() {
		StartActivity activity = Launch();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The rationale stays at its default of false, which the activity takes as denied for
		// good.
		activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameTestSupport.Idle();
		assertSame("no new request: the system would deny it at once", request, shadowOf(activity).getLastRequestedPermission());

		// The settings screen is started for a result; the test returns RESULT_CANCELED and still
		// expects the game to start, so the activity decides on the permission it finds granted,
		// not on the result code.
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals("com.zenvorio.game.BaseGameActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
