/*
 * Launch screen that hands off to the game activity. onCreate hides the title bar and keeps the
 * screen on. It then compares the installed versionCode with the one saved in preferences and,
 * after an upgrade, deletes a stored Assembly-CSharp.dll. Next it asks PermissionsGrant for the
 * storage permission, forwarding the activity's permission and activity results to it. When all
 * permissions are granted, the callback starts BaseGameActivity in a new task and finishes this
 * one.
 */
package com.zenvorio.game;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

public class StartActivity extends AppCompatActivity implements PermissionsGrant.PermissionCallbacks
{
    /**
     * Set to false on the first onResume, so the branch there runs once per activity instance.
     */
    private boolean m_IsFirstResume = true;
    private final static String TAG = "ZenvorioStartActivity";
    private Handler m_Handler = new Handler();
    private PermissionsGrant mPermissionsGrant = new PermissionsGrant();

    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 禁止屏幕暗屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The window feature and flags are applied before super.onCreate, because a window feature
        // has to be requested before any content is attached.
        super.onCreate(savedInstanceState);
        // The version check runs before the permission request, so the file deletion happens
        // whether or not the user grants the permission.
        FirstStartCheck();
        PermissionsCheck("onCreate!!!");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (m_IsFirstResume)
        {
            Log.i(TAG, "");
            m_IsFirstResume = false;
        }
    }

    public void RestartGameActivity()
    {
    }

    private void PermissionsCheck(String caller)
    {
        Log.i("StartActivity", " PermissionsChecker:" + caller);
        mPermissionsGrant.requestPermissions(this, this, PERMISSIONS);
    }

    /**
     * Names the target by a class-name string inside this package. The flags start it as a new
     * task without animation, overridePendingTransition(0, 0) drops the exit transition, and
     * finish removes this screen so Back does not return to it.
     */
    private void StartGameActivity()
    {
        ComponentName cn = new ComponentName(getPackageName(), "com.zenvorio.game.BaseGameActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //首次启动检测
    private void FirstStartCheck()
    {
        //判断状态
        SharedPreferences sharedPreferences = getSharedPreferences("Zenvorio", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // The preferences file is opened in MODE_MULTI_PROCESS from API 11 on, where that mode
        // exists, and in MODE_PRIVATE below it.
        int versionCodeOld = sharedPreferences.getInt("zenvorio_start_version", 0);
        int versionCodeNew = 0;
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCodeNew = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        Log.i(TAG, "Current Version:" + versionCodeNew);

        // Only an increase triggers deletion; a first install reads the default 0, so any positive
        // versionCode deletes once. If the package lookup fails, the new code stays 0 and nothing
        // is deleted or saved. A failed delete leaves the old version stored, so the next start
        // tries again.
        if (versionCodeNew > versionCodeOld && DeleteOldDll())
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("zenvorio_start_version", versionCodeNew);
            editor.commit();
        }

    }

    //DLL删除
    private boolean DeleteOldDll()
    {
        // Returns false only when the file exists and cannot be deleted, which also shows a long
        // toast. An absent file counts as success, so the new version still gets saved.
        MonoJavaHelper.SetApplication(getApplication());
        String dllPath = MonoJavaHelper.GetGameDllDirPath(this);

        // The file name is appended with no separator, so the directory string must already end in
        // one for the path to land inside that directory.
        dllPath += "Assembly-CSharp.dll";

        File dllFile = new File(dllPath);
        if (dllFile.exists())
        {
            if (dllFile.delete())
            {
                Log.i(TAG, "Delete Dll Finish...");
            }
            else
            {
                Log.i(TAG, "Delete Dll Failed...");
                Toast.makeText(this, "Out Dll Delete Failed", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        else
        {
            Log.i(TAG, "No Dll Find...");
        }
        return true;
    }

    /**
     * 渠道要求显示渠道图片用的
     */
    private void StartPlaySplash()
    {
        // Resolves the layout by resource name at runtime, then waits 1000 ms on m_Handler before
        // starting the permission request.
        int layoutId = getResources().getIdentifier("splash_channel_img_layout", "layout", this.getPackageName());
        setContentView(layoutId);
        m_Handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                PermissionsCheck("Splash");
            }
        }, 1000);
    }

    @Override
    public void onAllPermissionsGranted()
    {
        // StartGameActivity calls finish, but the log line after it still runs, because finish
        // only schedules the teardown.
        StartGameActivity();
        Log.i("StartActivity", " onAllPermissionsGranted:");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results reach PermissionsGrant only through this forwarding and through onActivityResult
        // below, which passes just the request code.
        mPermissionsGrant.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mPermissionsGrant.onActivityResult(requestCode);
    }
}
