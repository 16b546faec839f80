/*
 * Provides a full-screen activity that closes itself once the device is usable again. It registers
 * with a screen observer for screen-on and user-present callbacks and also checks on resume. It
 * finishes only when the screen is on and unlocked, and only while it is the top activity. A
 * one-shot flag and the observer shutdown make sure only one delayed finish is posted, whichever
 * callback fires first. INSTANCE_COUNT is a static count of live instances, raised in onCreate and
 * lowered in onDestroy.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class GamePauseActivity extends Activity implements ScreenObserver.ScreenStateListener{

	private Handler m_Handler = new Handler();
	private ScreenObserver m_ScreenObserver;
	public static int INSTANCE_COUNT = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		INSTANCE_COUNT++;
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//全屏底层窗口
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The activity passes itself as the listener, so the observer's screen callbacks land in
		// the methods below.
		m_ScreenObserver = new ScreenObserver(this);
		m_ScreenObserver.startObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		
		INSTANCE_COUNT--;
		ShutdownObServer();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// A resume while the screen is on and unlocked finishes after 100 ms; otherwise it waits
		// for a later callback.
		if (pm.isScreenOn() && !isScreenLocked(this)) {
			Log.i("GamePauseActivity", "GamePauseActivity onResume Finish");
			FinishSelf(100);
		}else{
			Log.i("GamePauseActivity", "GamePauseActivity onResume Finish Failed, Screen:"+pm.isScreenOn()+" Locked:"+isScreenLocked(this));
		}
	}
	
	private void ShutdownObServer(){
		if(m_ScreenObserver!=null){
			m_ScreenObserver.shutdownObserver();
			m_ScreenObserver = null;
		}
	}
	//判断是否在锁屏状态
	public static final boolean isScreenLocked(Context c) {
		KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		// inKeyguardRestrictedInputMode is true while the keyguard is shown, so the screen can be
		// on yet still count as locked.
		if(mKeyguardManager.inKeyguardRestrictedInputMode()){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public void onScreenOn() {
		//注意此时可能还处于锁屏状态
		if(!isScreenLocked(this)){
			Log.i("GamePauseActivity", "GamePauseActivity onScreenOn Finish");
			FinishSelf(10);
		}else{
			Log.i("GamePauseActivity", "GamePauseActivity onScreenOn Finish Failed, Screen: Locked:"+isScreenLocked(this));
		}
	}
	
		
	private boolean m_HasFinish = false;
	/**
	 * m_HasFinish makes sure only the first qualifying call posts finish. The observer is shut
	 * down early so no more callbacks arrive. Delays are 10 ms on screen-on, 100 ms on resume and
	 * 500 ms on user-present.
	 */
	private void FinishSelf(int nDelay){
		if(m_HasFinish==false && isTopActivity(this)){
			m_HasFinish = true;
			ShutdownObServer();
			
			m_Handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, nDelay);
		}
	}

	@Override
	public void onScreenOff() {
		
	}

	@Override
	public void onUserPresent() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Unlock has already happened here, so only the screen state is checked.
		if (pm.isScreenOn()) {
			Log.i("GamePauseActivity", "GamePauseActivity onUserPresent Finish");
			FinishSelf(500);
		}else{
			Log.i("GamePauseActivity", "GamePauseActivity onUserPresent Finish Failed, Screen:"+pm.isScreenOn()+" Locked:"+isScreenLocked(this));
		}
	}
	
	/**
	 * 判断当前界面是否是指定的activity
	 *
	 * @param activity
	 * @return
	 */
	private boolean isTopActivity(Activity activity) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns the front task first. Its top activity's full class name is
		// matched by substring against this activity's simple name, so
		// "com.zenvorio.game.GamePauseActivity" matches "GamePauseActivity".
		List< ActivityManager.RunningTaskInfo > runningTaskInfos = am.getRunningTasks(1);
		ComponentName topActivity = runningTaskInfos.get(0).topActivity;
		Log.i("SnowCold", "TopActivity Name:"+topActivity.getClassName());
		Log.i("SnowCold", "Activity Name:"+activity.getClass().getSimpleName());
		return topActivity.getClassName().contains(activity.getClass().getSimpleName());
	}

}
