/*
 * Drives Android runtime-permission requests for one activity and reports back through one
 * callback, but only once every requested permission is held. requestPermissions stores the
 * activity, callback and permission list in fields that the later result handlers reuse. The host
 * activity must therefore forward its onRequestPermissionsResult and onActivityResult calls here.
 * While anything is still denied, a dialog that cannot be dismissed either re-runs the system
 * prompt or opens the app's settings page. Returning from settings restarts the whole check, so a
 * denial never ends in a callback.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class PermissionsGrant {

	private final static String TAG = "PermissionsGrant";
	
	/**
	 * Request code for the system prompt; onRequestPermissionsResult ignores every other code.
	 */
	private static final int PERMISSION_REQUEST_CODE = 144;
	
	/**
	 * Public so the host activity can recognise the return from the settings screen that
	 * startAppSettings opens.
	 */
	public static final int SETTINGS_REQ_CODE = 16061;
	private static final String PACKAGE_URL_SCHEME = "package:";
	
	private Activity mActivity;

	private PermissionCallbacks mPermissionCallbacks = null;
	private String[] mRequestPermissions=null;
	
	/**
	 * A null activity returns silently without storing anything. The callback must be non-null,
	 * because it is invoked directly. On API levels below M, or when everything is already
	 * granted, it runs synchronously before this method returns.
	 */
	public void requestPermissions(Activity activity, PermissionCallbacks callback, String[] requestPermissions) {
		if (null == activity) {
			return;
		}
		mActivity = activity;
		mRequestPermissions = requestPermissions;
		Log.i(TAG, "mPermissionCallbacks = callback;");
		mPermissionCallbacks = callback;

		if (hasPermissions(activity, requestPermissions)) {
			Log.i(TAG, "Get all Permissions do Nothing");
			allPermissionsGranted();
		} else {
			executePermissionsRequest(activity, requestPermissions, PERMISSION_REQUEST_CODE);
		}
	}
	/**
	 * Every permission in the list is checked, not only the denied ones. The first one for which
	 * the system would show no rationale routes the dialog to settings; otherwise the dialog
	 * re-runs the system prompt.
	 */
	private void requestPermissionsAgain(String[] perms) {
		for (String perm : perms) {
			if (!shouldShowRequestPermissionRationale(mActivity, perm)) {
				// Never ask again: only the app's settings can grant it now.
				showMissingPermissionDialog(perms, true);
				return;
			}
		}
		showMissingPermissionDialog(perms, false);
	}

	private static boolean shouldShowRequestPermissionRationale(Activity host, String perm) {
		return ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
	}

	private static void executePermissionsRequest(Activity activity, String[] requestPermissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, requestPermissions, requestCode);
	}

	private void allPermissionsGranted() {
		mPermissionCallbacks.onAllPermissionsGranted();
	}

	/**
	 * The permissions and grantResults arguments are never read. A denial loops: the dialog's
	 * button re-prompts, and that answer lands back here.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		    case PERMISSION_REQUEST_CODE: {
		      // An interrupted request answers with empty arrays, so the requested permissions are checked.
		      if (hasPermissions(mActivity, mRequestPermissions)) {
		        Log.i(TAG, "onRequestPermissionsResult");
				allPermissionsGranted();
		      } else {
				requestPermissionsAgain(mRequestPermissions);
		      }
		    }
		  }
	}

	/**
	 * Only the settings request code triggers a recheck, using the stored activity, callback and
	 * list; if permissions are still missing, the prompt or dialog appears again.
	 */
	public void onActivityResult(int requestCode) {
		// Back from the app's settings: check again.
		if (requestCode == SETTINGS_REQ_CODE) {
			requestPermissions(mActivity, mPermissionCallbacks, mRequestPermissions);
		}
	}
	
	private void showMissingPermissionDialog(final String[] perms, final boolean toSettings) 
	{
		Log.i(TAG, " showMissingPermissionDialog");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
	    // getIdentifier returns 0 when the app package has no string with that name.
	    int resIdTitle = mActivity.getResources().getIdentifier("com_zenvorio_permissions_grant_title", "string", mActivity.getPackageName());
	    int resIdInfo = mActivity.getResources().getIdentifier("com_zenvorio_permissions_grant_info", "string", mActivity.getPackageName());
	    int resIdAllow = mActivity.getResources().getIdentifier("com_zenvorio_permissions_grant_allow", "string", mActivity.getPackageName());
		
	    builder.setTitle(resIdTitle);
	    builder.setMessage(resIdInfo);

		builder.setPositiveButton(resIdAllow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//启动Activity让用户授权
				if (toSettings) {
					startAppSettings(mActivity);
				} else {
					executePermissionsRequest(mActivity, perms, PERMISSION_REQUEST_CODE);
				}
			}
		});

		// There is no negative button and back cannot cancel the dialog, so it is left only
		// through the allow button.
		builder.setCancelable(false);
		builder.show();
	}

	private static void startAppSettings(Activity activity) 
	{
		Log.i(TAG, " startAppSettings");
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI opens the settings page for this app; its result comes back through
		// onActivityResult with SETTINGS_REQ_CODE.
		intent.setData(Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName()));
		activity.startActivityForResult(intent, SETTINGS_REQ_CODE);
	}

	/**
	 * Stops at the first permission that is not granted; an empty array yields true.
	 */
	public static boolean hasPermissions(Activity activity, String[] requestPermissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			for (String perm : requestPermissions) {
				boolean hasPerm = (PermissionChecker.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED);
				Log.i(TAG, perm + ": " + hasPerm);
				if (!hasPerm) {
					return false;
				}
			}
			return true;
		}
		// Always return true for SDK < M, let the system deal with the permissions
		Log.w(TAG, "hasPermissions: API version < M, returning true by default");
		return true;
	}

	public interface PermissionCallbacks{
		void onAllPermissionsGranted();
	}
}
