/*
 * Static helpers that hand storage paths to game and native code: the app's private files
 * directory, the installed package file, external storage paths, and the directory that holds the
 * game's managed assemblies. SetApplication must be called first, because GetApplicaitonAbsPath,
 * GetPackageResourcePath and GetGameDllDirPath read the stored Application.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class MonoJavaHelper
{
	/**
	 * Null until SetApplication runs, so calling any getter that reads it before then throws a
	 * NullPointerException.
	 */
	private static Application s_Application=null;
	
	//SO_文件加载用接口	
	
	public static void SetApplication(Application app) {
		s_Application = app;
	}
	
	public static String GetApplicaitonAbsPath(){
		return s_Application.getApplicationContext().getFilesDir().getAbsolutePath();
	}
	
	public static String GetPackageResourcePath()
	{
		return s_Application.getApplicationContext().getPackageResourcePath();
	}
	
	public static String GetSDCardPath(){
		return Environment.getExternalStorageDirectory().getPath(); 
	}
	
	public static String GetSDCardAbsPath()
	{
		boolean sdcardExist = IsSDCardMounted();
		if(sdcardExist)
		{
			return Environment.getExternalStorageDirectory().getAbsolutePath();  
		}
		// Returns null rather than an empty string when storage is not mounted, so callers must
		// null-check.
		return null;
	}
	
	private static boolean IsSDCardMounted() {
		//判断sd卡是否存在
		boolean sdcardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		return sdcardExist;
	}
	
	
	public static String GetInnerStoragePath(Activity activity) {
		// The trailing slash lets callers append a file name directly.
		return activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
	}
	
	/**
	 * Prefers <external>/Android/data/<package>/files/Res/AssistObj/ when Assembly-CSharp.dll
	 * exists there, and otherwise falls back to <filesDir>/Res/AssistObj/. Both paths end with a
	 * slash. The mount state only changes what is logged, not the path that is built.
	 */
	public static String GetGameDllDirPath(Activity activity) {
		String strTag = "MonoJavaHelper";

		String strGameDir = null;
		String externalStorageState = Environment.getExternalStorageState();
		boolean sdcardExist = Environment.MEDIA_MOUNTED.equals(externalStorageState);
		if(sdcardExist)
		{
			strGameDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ s_Application.getPackageName() + "/files/Res/AssistObj/";
			
			Log.e("##MonoJavaHelper","SD Card Path:"+strGameDir);
		}
		else {
			strGameDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
					+ s_Application.getPackageName() + "/files/Res/AssistObj/";
			Log.e(strTag, "ExternalStorageState Not UseAble:" + externalStorageState);
		}
		
		// If probing the file throws, for example a SecurityException from exists(), the exception
		// is swallowed and the external path is returned unchanged.
		try
		{
			File fSo=new File(strGameDir+"Assembly-CSharp.dll");
			if(!fSo.exists())
			{
				strGameDir = activity.getApplicationContext().getFilesDir().getAbsolutePath();
				strGameDir= strGameDir + "/Res/AssistObj/";
			}
		}
		catch(Exception e1)
		{
			
		}
		
		return strGameDir;
	}
	

}
