/*
 * A game activity on top of the Unity native player activity that forwards lifecycle, result and
 * saved-state callbacks to one shared SDKManager. onCreate passes the game DLL directory to native
 * code, binds the SDK manager to this activity and its Handler, starts the IM login kit from
 * manifest meta-data, and registers for screen on/off events through ScreenObserver. Screen events
 * and onPause share a counter that decides when GamePauseActivity is opened. onResume and onStop
 * record in shared preferences whether this activity is live.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.lang.reflect.Field;
import java.util.List;

public class BaseGameActivity extends UnityPlayerNativeActivity 
	implements ScreenObserver.ScreenStateListener {

	static{
		Log.i("##BaseGameActivity", "## Begin Load Lib jni-helper");
		System.loadLibrary("jni-helper");
	}
	private static final String TAG = BaseGameActivity.class.getSimpleName();
	/**
	 * Shared by every instance and returned by getSdkManager; it stays null until the first
	 * onCreate assigns it.
	 */
	private static SDKManager s_SDKManager;
	/**
	 * Counts onCreate calls over the process's life and is never lowered; a value above 1 only
	 * produces error logs.
	 */
	private static int s_ActivityCreateCount=0;
	
	private Handler m_Handler=new Handler();
	private ScreenObserver m_ScreenObserver;
	/**
	 * -1 marks the size as not yet read; the first onResume fills width and height from the
	 * display metrics.
	 */
	private int m_ScreenDefaultWidth=-1;
	private int m_ScreenDefaultHeight=-1;
	private boolean m_NeedPostConfigurationChanged=false;
	/**
	 * Screen-off state: 0 at start and after the pause screen opens, -1 after a screen-on event, 1
	 * after the next screen-off. Only a positive value lets OpenPauseActivity start
	 * GamePauseActivity.
	 */
	private int m_ScreenOffCount=0;
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("QuietRiver", "## SDK BaseGameActivity onCreate");
		// Both steps run before super.onCreate, so the game DLL directory reaches native code
		// ahead of the base activity's own setup.
		MonoJavaHelper.SetApplication(this.getApplication());
		this.SetGameDllDirPathJNI(MonoJavaHelper.GetGameDllDirPath(this));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		s_ActivityCreateCount++;
		if(s_ActivityCreateCount>1){
			for(int i=0;i<3;i++){
				Log.e(TAG, "### ERROR: Activity Dulipte Create:"+s_ActivityCreateCount);
			}
		}
		
		// The manager needs this activity and Handler before LaunchIM, which sets its Gotye flag,
		// and before any later lifecycle callback is forwarded to it.
		s_SDKManager=SDKManager.Instance();	

		s_SDKManager.setContext(this, m_Handler);
		
		LaunchIM();
		s_SDKManager.onCreate(savedInstanceState);
		m_ScreenObserver=new ScreenObserver(this);
		m_ScreenObserver.startObserver(this);

	}
	
	public static SDKManager getSdkManager(){
		return s_SDKManager;
	}
	
	/**
	 * Reads the YvImSdkAppId entry from the application's manifest meta-data and hands it to
	 * YvLoginInit. A missing meta-data bundle or key makes the get or toString call throw, which
	 * the Throwable catch turns into SetSupportGotye(false), as it does any failure inside the
	 * init call.
	 */
	private void LaunchIM(){		
		try {
			 ApplicationInfo appInfo = this.getPackageManager()
					 .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			 String msg=appInfo.metaData.get("YvImSdkAppId").toString();
			 Log.i("IM", "MainActivity "+msg);
			 YvLoginInit.initApplicationOnCreate(getApplication(), msg);
			 s_SDKManager.SetSupportGotye(true);
		} catch (NameNotFoundException e) {
			 s_SDKManager.SetSupportGotye(false);
			 Log.e("IM", "LaunchIM Fail");
		}
		catch (Throwable e) {
			 s_SDKManager.SetSupportGotye(false);
			 Log.e("IM", "LaunchIM Fail");
		}
		
	}
	
	private void InitGetui(){
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		s_SDKManager.onConfigurationChanged(newConfig);
		m_NeedPostConfigurationChanged=true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		s_SDKManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		s_SDKManager.onSaveInstanceState(outState);
	}

	public native String SetGameDllDirPathJNI(String dirPath);
	
	/**
	 * Opens the pause screen only when this activity heads the top task, the screen went off since
	 * the last screen-on, and no GamePauseActivity instance exists. Example: screen-on sets -1,
	 * screen-off sets 1, and with this activity on top and no pause instance the count drops to 0
	 * and the pause screen starts.
	 */
	private void OpenPauseActivity(){
		if(isTopActivity(this)){
			if(m_ScreenOffCount>0 && GamePauseActivity.INSTANCE_COUNT==0){
				Log.i(TAG, "Open PauseActivity Success");
				m_ScreenOffCount=0;
				Intent intent=new Intent(this, GamePauseActivity.class);
				startActivity(intent);
			}
			else{
				Log.i(TAG, "OpenPauseActivity Failed :"+m_ScreenOffCount+" GamePauseActivity:"+GamePauseActivity.INSTANCE_COUNT);
			}
		}
	}
	public void onPause() {
		Log.i(TAG, "## onPause");
		super.onPause();
		s_SDKManager.onPause();		
		// Called again here so a screen-off that could not open the pause screen, leaving the
		// count at 1, gets another try when the activity pauses.
		OpenPauseActivity();
	}

	public void onResume() {
		Log.i(TAG, "## onResume");
		super.onResume();
		s_SDKManager.onResume();
		s_SDKManager.clearRestartState();
		// Paired with the false written in onStop, so the stored flag reads true only between
		// resume and stop.
		writeBaseGameActivityStatus(true);
		// Runs only on the first resume, while the width still holds -1.
		if(m_ScreenDefaultWidth<0){
			InitScreenDefaultSize();
		}
		
	}

	
	@Override
	public void onStop() {
		super.onStop();
		s_SDKManager.onStop();
		writeBaseGameActivityStatus(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		s_SDKManager.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		s_SDKManager.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		s_SDKManager.onRestart();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		s_SDKManager.onNewIntent(intent);
	}

	/**
	 * Stores the flag under is_base_game_activity_alive in the Zenvorio preferences; from
	 * Honeycomb on, MODE_MULTI_PROCESS makes other processes reload the file, and commit writes
	 * synchronously before returning.
	 */
	public void writeBaseGameActivityStatus(boolean status){
	    final SharedPreferences prefs = getSharedPreferences("Zenvorio", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
	            Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean("is_base_game_activity_alive", status);
	    editor.commit();
	}

	private void ConfigureUnityPlayerView(Configuration newConfig){
		Log.i(TAG, "Try ConfigureUnityPlayerView.");
		UnityPlayer player=GetUnityPlayer();
		if(player==null){
			Log.e(TAG,"UnityPlayer Is Null");
		}
		else{
			int old_w=player.getView().getLayoutParams().width;
			int old_h=player.getView().getLayoutParams().height;
			player.getView().getLayoutParams().width=m_ScreenDefaultWidth;
			player.getView().getLayoutParams().height=m_ScreenDefaultHeight;			
			player.configurationChanged(newConfig);
			Log.i(TAG, "ConfigureUnityPlayerView Old Width:"+old_w+" Height:"+old_h);
			Log.i(TAG, "ConfigureUnityPlayerView Setting Width:"
						+m_ScreenDefaultWidth+" Height:"+m_ScreenDefaultHeight);
		}
	}
	private void DebugCurrentViewInfo(){
		UnityPlayer player=GetUnityPlayer();
		if(player!=null){
			Log.i(TAG, "ConfigureUnityPlayerView new Width:"+player.getView().getLayoutParams().width
					+" Height:"+player.getView().getLayoutParams().height);
			Log.i(TAG, "ConfigureUnityPlayerView Surface Width:"+player.getView().getWidth()
					+" Height:"+player.getView().getHeight());
		}
	}
	private UnityPlayer GetUnityPlayer(){
		UnityPlayer player=null;
		Class<?> clazz=this.getClass().getSuperclass();
		Field[] fields=clazz.getDeclaredFields();
		Field playerField=GetUnityPlayerField(fields);
		if(playerField==null){
			Log.e(TAG, "UnityPlayer Field Is Null");
		}
		else{
			try {
				player=(UnityPlayer) playerField.get(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				player=null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				player=null;
			}
		}
		
		return player;
	}
	private Field GetUnityPlayerField(Field[] fields){
		Field retField=null;
		for(int i=0;i<fields.length;i++){
			if(fields[i].getName().equals("mUnityPlayer")){
				retField=fields[i];
				break;
			}
		}
		return retField;
	}
	
	private void InitScreenDefaultSize(){
		DisplayMetrics metrics=this.getResources().getDisplayMetrics();
		m_ScreenDefaultWidth=metrics.widthPixels;
		m_ScreenDefaultHeight=metrics.heightPixels;
	}
	
	@Override
	public void onScreenOn() {
		// Arms the counter so the next onScreenOff tries to open the pause screen.
		m_ScreenOffCount=-1;
		Log.i(TAG, "# onScreenOn");
	}

	@Override
	public void onScreenOff() {
		// Only the first screen-off after a screen-on acts; with the count at 0 or 1 a repeated
		// screen-off only logs.
		if(m_ScreenOffCount<0){
			m_ScreenOffCount=1;
			OpenPauseActivity();
		}
		Log.i(TAG, "OnScreenOff:"+m_ScreenOffCount);
		
	}

	@Override
	public void onUserPresent() {
	}
	
		
	 /**
	  * Compares against the top activity of the first running task by substring, so a top class
	  * name of com.zenvorio.game.BaseGameActivity matches a host whose simple name is
	  * BaseGameActivity.
	  */
	 private boolean isTopActivity(Activity host){ 
		ActivityManager am=(ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info=am.getRunningTasks(1);//Returns a list representing the first number of running tasks
		ComponentName topActivity=info.get(0).topActivity;
		Log.i("QuietRiver", "TopActivity Name:"+topActivity.getClassName());
		Log.i("QuietRiver", "Activity Name:"+host.getClass().getSimpleName());		
		return topActivity.getClassName().contains(host.getClass().getSimpleName());
	 }
}
