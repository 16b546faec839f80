/*
 * Provides the abstract base for a platform SDK bridge that a Unity game calls into. Subclasses
 * implement init, login, logout and payment. This class supplies defaults that reply to the Unity
 * object through UnitySendMessage, gathers device and network details into strings, wraps
 * MiPushClient calls, and keeps a file-backed key/value store of game preferences. setContext must
 * run before any other instance method, because nearly all of them read m_Activity or m_Handler.
 * The preference map loads lazily on first access. Setters only mark it dirty until GamePrefsSave
 * writes it, while the delete methods write at once.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zenvorio.sdk.utils.IOUtils;
import com.zenvorio.sdk.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSDKManager {
	/**
	 * Both fields stay null until setContext, so any method that reads them before that throws a
	 * NullPointerException.
	 */
	protected Activity m_Activity;
	protected Handler m_Handler;
	
	public void setContext(Activity context, Handler handle)
	{
		m_Activity = context;
		m_Handler = handle;
	}
	
	/**
	 * Each concrete SDK subclass implements these core account and payment operations; the base
	 * class never calls them itself.
	 */
	public abstract void InitSDK(String code, String secret, String packageName);
	public abstract void SetLogLevel(int level);
	public abstract void SetOrientation(int direct);
	public abstract void Login();
	public abstract void GameOver();
	public abstract void Logout();
	public abstract String GetSID();
	public abstract void StartPay(String gameorderid);
	public abstract String GetToken();
	public abstract boolean IsInit();
	public abstract boolean IsLogin();
	public abstract String GetUserName();
	
	/**
	 * Removes the "zenvorio_restart" entry (the same key as Defines.KEY_RESTART_STATE) 5000 ms
	 * after the call, on the thread of the handler given to setContext. MODE_MULTI_PROCESS only
	 * exists from Honeycomb (API 11), so older devices fall back to MODE_PRIVATE. commit writes
	 * synchronously on that thread.
	 */
	public void clearRestartState(){
		m_Handler.postDelayed(new Runnable() { 
            public void run() { 
                SharedPreferences settings = m_Activity.getSharedPreferences( 
                		"Zenvorio", 
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS); 
                SharedPreferences.Editor editor = settings.edit(); 
                editor.remove( 
                		"zenvorio_restart"); 
                editor.commit(); 
            } 
        }, 
        5000); 
	}
	
	/**
	 * The lifecycle hooks below are empty defaults, so a subclass overrides only the ones its SDK
	 * needs.
	 */
	public void onCreate(Bundle savedInstanceState){
	}
	
	public void onPause(){
	}
	
	public void onResume(){
	}
	
	public void onStop(){
	}
	
	public void onStart(){
	}
	
	public void onDestroy(){
	}
	
	public void onRestart(){
	}
	
	public void onNewIntent(Intent intent){
	}
	
	public void onConfigurationChanged(Configuration config){
	}
	
	public void onActivityResult(int requestCode, int resultCode, final Intent data){
	}
	
	public void onSaveInstanceState(Bundle outState){
		
	}
	/**
	 * Defaults to true and is only stored and returned here; no other code shown reads it.
	 */
	private boolean supportGotye = true;
	public void SetSupportGotye(boolean enable){
		supportGotye = enable;
	}
	public boolean GetSupportGotye()
	{
		return supportGotye;
	}
	
	public void CheckAppVersion(){
		// The default needs no check, so it reports success ("0") to OnAppVersionCheckResult
		// straight away.
		UnityPlayer.UnitySendMessage(Defines.MONO_SDK_HANDLER, Defines.Method_OnAppVersionCheckResult, Defines.Method_Param_Success);
	}
	public void OnGameEvent(int gameEvent, String eventData)
	{
	}
	public void LogSwitch()
	{
	}
	public void UploadUserInfo(String infoString)
	{
	}
	public void RecordRechargeSuccess(float count)
	{
	}
	public void Start3rdPay(String params)
	{
		
	}
	
	
	/**
	 * Both extension parameters default to an empty string for SDKs that add nothing.
	 */
	public String GetAuthExtenParam(){
		return "";
	}
	public String GetPurchaseExtenParam(){
		return "";
	}
	
	public static final int PURCHASE_PIPLE_MODE_SERVER = 1;//default mode
	public static final int PURCHASE_PIPLE_MODE_CLIENT = 2;
	/**
	 * Subclasses that want client-side purchase handling override this to return
	 * PURCHASE_PIPLE_MODE_CLIENT.
	 */
	public int GetPurchasePipleMode(){
		return PURCHASE_PIPLE_MODE_SERVER;
	}
	
	public void BackPressed(){
		// By default the back key is handed to the Unity side, which decides what to do with it.
		UnityPlayer.UnitySendMessage(Defines.MONO_SDK_HANDLER, Defines.Method_OnBackPressed, Defines.Method_Param_Success);
	}
	
	public void OnApplicationQuit(){
		
	}
	
	/**
	 * Starts StartActivity in a new task without an animation, then finishes this activity and
	 * ends the process. startActivity must come before System.exit(0) so the launch request
	 * reaches the system before the process dies.
	 */
	public void RestartMono(){
		ComponentName componentName = new ComponentName(m_Activity.getPackageName(), "com.zenvorio.game.StartActivity");
		Intent newIntent = new Intent(); // Create new Intent
		newIntent.setComponent(componentName);

		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		m_Activity.startActivity(newIntent);
		
		m_Activity.finish();
		System.exit(0);
		
	}
	
	public void GetAntiAddictionStatus(){
		
	}
	
	/**
	 * Joins the names of all running app processes, each followed by a semicolon; for example two
	 * processes give "a;b;".
	 */
	public String GetProcessNameList() {
		ActivityManager mActivityManager =(ActivityManager)m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
		StringBuilder msb = new StringBuilder();
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			msb.append(appProcess.processName).append(";");
		}
		return msb.toString();
	}
	
	/**
	 * Builds a JSON string of device, app and network facts. A JSONException or a missing package
	 * is only printed, so the keys put before the failure are kept. A failed package lookup at
	 * getPackageInfo happens before any put, so the result is "{}".
	 */
	public String GetStatisticsData(){
		JSONObject jsonObject = new JSONObject(); 
		TelephonyManager telephonyManager = null;
		PackageManager pkManager = null;
		PackageInfo pkInfo = null;
		try {
			telephonyManager = (TelephonyManager)m_Activity.getSystemService(Context.TELEPHONY_SERVICE);  
			pkManager = m_Activity.getPackageManager();
			pkInfo = pkManager.getPackageInfo(m_Activity.getPackageName(), 0);
			
			jsonObject.put("platform", Build.DISPLAY);
			jsonObject.put("equidid", Util.getImei(m_Activity));
			jsonObject.put("appVersion", pkInfo.versionCode);
			jsonObject.put("MobileModel", Build.MODEL);
			InnerIpAddressHelper IPAddressHelper = new InnerIpAddressHelper();
			String ip = IPAddressHelper.getIpAddress(m_Activity);
			// If no address was found, ip is null; org.json's put with a null value removes the
			// key, so "ip" is then left out.
			jsonObject.put("ip", ip);
			 
			Display screenDisplay = m_Activity.getWindowManager().getDefaultDisplay();
			// The screen size is written as width*height, for example "1080*1920".
			jsonObject.put("Screen", (screenDisplay.getWidth() +"*"+screenDisplay.getHeight()));  
			jsonObject.put("Mobileversion", Build.ID); 
			jsonObject.put("operator", telephonyManager.getNetworkOperatorName());
			
			
			/* 获取网络 */  
             ConnectivityManager connectivityManager = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);  
             NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
             String currentNetName = "undefind";  
             // With no active network, the name stays "undefind".
             if (networkInfo == null) {  
                 
             } else {  
                 if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
                     currentNetName = "wifi";  
                 } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {  
                     int networkType = networkInfo.getSubtype();  
                     // The mobile subtype is mapped to a generation label; any subtype not listed,
                     // including newer ones, falls to "undefind".
                     switch (networkType) {  
                         // 2G  
                         case TelephonyManager.NETWORK_TYPE_GPRS:  
                         case TelephonyManager.NETWORK_TYPE_EDGE:  
                         case TelephonyManager.NETWORK_TYPE_CDMA:  
                         	currentNetName = "2G";
                         break;  
                         // 3G  
                         case TelephonyManager.NETWORK_TYPE_UMTS:  
                         case TelephonyManager.NETWORK_TYPE_EVDO_0:  
                         case TelephonyManager.NETWORK_TYPE_EVDO_A:  
                         case TelephonyManager.NETWORK_TYPE_HSDPA:  
                         case TelephonyManager.NETWORK_TYPE_EVDO_B:  
                         	currentNetName = "3G"; 
                         break;  
                         // 4G  
                         case TelephonyManager.NETWORK_TYPE_LTE:  
                         	currentNetName = "4G"; 
                         break;  
                         default:  
                         	currentNetName = "undefind";; 
                         break;  
                     }  
                 } else {  
                     currentNetName = "undefind";  
                 }  
             }  
			
			jsonObject.put("netmode",currentNetName);
         
		} catch (JSONException e) {  
            e.printStackTrace();  
        } catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		 
		return jsonObject.toString();
	}
	/**
	 * Uses the Wi-Fi address while Wi-Fi is enabled, and otherwise the address InetAddress reports
	 * for the local host.
	 */
	class InnerIpAddressHelper{
		public String getIpAddress(Activity context){
			String result = null;
			//Get wifi service  
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
			//Judge wifi is on or not  
			if (wifiManager.isWifiEnabled()) {  
				result = getIpAddressFromWifi(wifiManager);
			} else {  
				result = getLocalIpAddress();
			}
			return result;
		}
		
		private String getIpAddressFromWifi(WifiManager wifiManager) {  
		    //Already in wifi network, get the wifi info
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		    //Get the int ip address  
		    int ipAddress = wifiInfo.getIpAddress();
		    //Turn into string ip address
		   
		    return intToIp(ipAddress);  
		}
		
		private String getLocalIpAddress() {
	        String ipAddress = null;
	        try {
	        	InetAddress inetAddress = InetAddress.getLocalHost();
	        	// On UnknownHostException the stack trace is printed and null is returned.
	        	ipAddress = inetAddress.getHostAddress();
	        } catch (UnknownHostException ex) {
	            ex.printStackTrace();
	        }  
	        return ipAddress;
	    }
		
		private String intToIp(int i) {
		    return (i & 0xFF) + "." +
		            ((i >> 8) & 0xFF) + "." +
		            ((i >> 16) & 0xFF) + "." +
		            ((i >> 24) & 0xFF);
		} 
	}
	private static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }
	/**
	 * Returns the first non-empty identifier it finds, tried in order IMEI, Wi-Fi MAC, SIM serial,
	 * each prefixed with "imei", "wifi" or "sn". For example, IMEI 123 gives "imei123". If none is
	 * found, or any exception is thrown, it returns "null".
	 */
	public String GetDeviceId(){
		 Context context = m_Activity;
		 StringBuilder sb = new StringBuilder();   
        try {
        	
        	
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Util.getImei(context);
            if (!isEmpty(imei)) {
            	sb.append("imei");  
                sb.append(imei);  
                Log.e("getDeviceId : " , sb.toString());
                return sb.toString();  
            } 
            
            WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
    		String wifiMac = info.getMacAddress();
    		if(!isEmpty(wifiMac) ){
    			sb.append("wifi");  
    			sb.append(wifiMac);  
    			Log.e("getDeviceId : " , sb.toString());
    			return sb.toString();  
    		}
    		
    		
    		
    		String sim = tm.getSimSerialNumber();
            if (!isEmpty(sim) ) {
                sb.append("sn");  
                sb.append(sim);  
                Log.e("getDeviceId : " , sb.toString());
                return sb.toString();  
            } 
        } catch (Exception e) {
            
        	Log.e("getDeviceId : " ,"Fail");
            // The builder is cleared so the fallback result is exactly "null" and carries no
            // partial prefix.
            if (sb.length() > 0) {  
                sb.delete(0, sb.length());  
            }  
        } 
            
        sb.append("null");  
        Log.e("getDeviceId : " , sb.toString());
        return sb.toString(); 
	}
	
	
	public String getMetaStringValue(String key) {
        ApplicationInfo ai = null;  
        try {  
 
             // GET_META_DATA is required, or ApplicationInfo.metaData is not filled in.
             ai = m_Activity.getPackageManager().getApplicationInfo(m_Activity.getPackageName(), PackageManager.GET_META_DATA);  
        } catch (PackageManager.NameNotFoundException e) {  
             e.printStackTrace();  
        }  
    
        if (null != ai) {  

             // Bundle.getString returns null when the key is absent or its value is not a String.
             return ai.metaData.getString(key);  
        }  
        return "";
    }
	
	public void registerPush(){
		// The first character of each meta-data value is dropped before the values are passed to
		// registerPush.
		String appId = getMetaStringValue("XiaoMiPushAppID").substring(1);;
	    String appKey = getMetaStringValue("XiaoMiPushAppAppKey").substring(1);
	    Log.i("MiPush", "registerPush appId "+appId+" appKey "+appKey);
	    MiPushClient.registerPush(m_Activity, appId, appKey);
	}
	
	public void unregisterPush(){
		// This and the push wrappers that follow log their arguments under the tag "MiPush", then
		// forward them to MiPushClient with the activity as the context.
		Log.i("MiPush", "unregisterPush");
		MiPushClient.unregisterPush(m_Activity);
	}
	
	public void setAlias(String alias, String category){
		Log.i("MiPush", "setAlias "+alias+" "+category);
		MiPushClient.setAlias(m_Activity  ,  alias ,   category);
	}
	
	public void unsetAlias(String alias, String category){
		Log.i("MiPush", "unsetAlias "+alias+" "+category);
		MiPushClient.unsetAlias(m_Activity ,  alias ,  category);
	}
	
	public void subscribe(String topic, String category){
		Log.i("MiPush", "subscribe "+topic+" "+category);
		MiPushClient.subscribe(m_Activity,  topic, category);
	}
	
	public void unsubscribe(String topic, String category){
		Log.i("MiPush", "unsubscribe "+topic+" "+category);
		MiPushClient.unsubscribe(m_Activity,  topic,category);
	}
	
	public void pausePush(String category){
		Log.i("MiPush", "pausePush "+category);
		MiPushClient.pausePush(m_Activity,  category);
	}
	
	public void resumePush(String category){
		Log.i("MiPush", "resumePush "+category);
		MiPushClient.resumePush(m_Activity,  category);
	}
	
	public void setAcceptTime(int startHour,int startMin,int endHour,int endMin,String category){
		Log.i("MiPush", "setAcceptTime "+startHour+" "+startMin+" "+endHour+" "+endMin+" "+category);
		MiPushClient.setAcceptTime(m_Activity,startHour,startMin,endHour,endMin,category);
	}
	
	public List<String> getAllAlias(){
		Log.i("MiPush", "getAllAlias ");
		return MiPushClient.getAllAlias(m_Activity);
	}
	
	public List<String> getAllTopic(){
		Log.i("MiPush", "getAllTopic ");
		return MiPushClient.getAllTopic(m_Activity);
	}
	
	public void reportMessageClicked(String messageId){
		Log.i("MiPush", "reportMessageClicked "+messageId);
		MiPushClient.reportMessageClicked(m_Activity,messageId);
	}
	
	public void checkManifest() throws IllegalArgumentException{
		Log.i("MiPush", "checkManifest");
		// An IllegalArgumentException thrown by the client passes straight to the caller.
		MiPushClient.checkManifest(m_Activity);
	}
	
	public void clearNotification(){
		Log.i("MiPush", "clearNotification ");
		MiPushClient.clearNotification(m_Activity);
	}
	
	public void clearNotification(int id){
		Log.i("MiPush", "clearNotification "+id);
		// This overload clears only the notification with the given id.
		MiPushClient.clearNotification(m_Activity,id);
	}
	
	public void setLocalNotificationType(int type){
		Log.i("MiPush", "setLocalNotificationType "+type);

		MiPushClient.setLocalNotificationType(m_Activity, type);
	}
	
	public void clearLocalNotificationType(){
		Log.i("MiPush", "clearLocalNotificationType ");

		MiPushClient.clearLocalNotificationType(m_Activity);
	}
	
	public String getRegId(){
		Log.i("MiPush", "getRegId");
        return MiPushClient.getRegId(m_Activity);
	}
	
	//本地文件偏好设置
	private String GetPrefresFolderPath(){
		// Returns null when the SD card path is null, and callers treat that as storage being
		// unavailable.
		String sysPath = MonoJavaHelper.GetSDCardAbsPath();
		if(sysPath==null)
			return null;
		return sysPath+"/.lingrengame";
	}
	
	/**
	 * For example, "<sdcard>/.lingrengame/<package>.obj". It returns "" when there is no folder,
	 * and opening "" then fails with FileNotFoundException.
	 */
	private String GetPrefresFilePath(){
		String folderPath = GetPrefresFolderPath();
		if(folderPath==null)
			return "";
		return folderPath+"/"+m_Activity.getPackageName()+".obj";
	}
	
	/**
	 * The map stays null until InitGamePrefres succeeds. The dirty flag is set by every put and
	 * cleared by a load or a completed write.
	 */
	private HashMap<String ,Object> m_PrefresMap = null;
	private boolean m_IsPrefresDirty = false;
	// The file lies in shared storage: only the map and the value types that GamePrefsSet* store are read back.
	private static final List<String> PREFRES_CLASSES = Arrays.asList(HashMap.class.getName(),
			Integer.class.getName(), Float.class.getName(), Number.class.getName());
	/**
	 * The filter in resolveClass rejects any other class with InvalidClassException, an
	 * IOException, so the map stays null. Number is listed because resolveClass is also called for
	 * the superclass descriptor of Integer and Float. String values still load, since serialized
	 * Strings never pass through resolveClass.
	 */
	private void ReadGamePrefres(){
		Log.i("GamePrefs","ReadGamePrefres:"+GetPrefresFilePath());
		ObjectInputStream ois;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(GetPrefresFilePath());
			ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!PREFRES_CLASSES.contains(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Not a game preference type");
					}
					return super.resolveClass(desc);
				}
			};
			// This is an unchecked cast; a file holding something other than a HashMap would fail
			// here with ClassCastException, which is not caught.
			m_PrefresMap =  (HashMap<String , Object>) ois.readObject();
		    ois.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeInputStream(fis);
		}
		if(m_PrefresMap==null){
			// An unreadable file is replaced on the next save, so the game can store its preferences again.
			Log.e("GamePrefs","ReadGamePrefres Failed, Start Empty");
			m_PrefresMap = new HashMap<String,Object>();
			return;
		}
		Log.i("GamePrefs","ReadGamePrefres Success");
	}
	
	/**
	 * Does nothing while the map is null. The dirty flag is cleared only after writeObject and
	 * close succeed, so after a failed write a later GamePrefsSave tries again.
	 */
	private void WriteGamePrefres(){
		if(m_PrefresMap==null)
			return;
		Log.i("GamePrefs","WriteGamePrefres:"+GetPrefresFilePath());
		ObjectOutputStream oos;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(GetPrefresFilePath());
			oos = new ObjectOutputStream(fos);
	        oos.writeObject(m_PrefresMap);
	        oos.close();
	        m_IsPrefresDirty = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeOutputStream(fos);
		}
	}
	
	/**
	 * Runs only while the map is null. If there is no folder, or mkdirs fails, the map stays null,
	 * so the store reports itself disabled and the next access retries.
	 */
	private void InitGamePrefres(){
		if(m_PrefresMap==null){
			String folerPath = GetPrefresFolderPath();
			if(folerPath == null) {
				Log.e("GamePrefs","Game Folder Path Is Null!");
			}else {
				File folder = new File(folerPath);
				if(!folder.exists()){
					if(!folder.mkdirs()){
						Log.e("GamePrefs","Game Folder Create Error!:"+folerPath);
						return;
					}
					Log.i("GamePrefs","Create Prefres Folder Success");
				}
				
				File file = new File(GetPrefresFilePath());
				if(file.exists()) {
					Log.i("GamePrefs","Try Reload PrefresFile...");
					ReadGamePrefres();
				}else {
					m_PrefresMap = new HashMap<String,Object>();
				}
				// A freshly loaded or new map matches the file, so there is nothing pending to
				// save.
				m_IsPrefresDirty = false;
			}
			
			
			
		}
	}
	
	
	//存储器偏好设置
	public void GamePrefsSave(){
		// Writes only if some setter changed the map since the last load or write.
		if(m_IsPrefresDirty) WriteGamePrefres();
	}
	
	private boolean IsGamePrefsEnable(){
		// Lazily loads the store on first use; false means the map could not be prepared.
		if(m_PrefresMap==null)InitGamePrefres();
		return m_PrefresMap!=null;
	}
	
	/**
	 * Writes at once, ignoring the dirty flag. Because a successful write also clears it, any
	 * values set earlier are saved in the same write.
	 */
	public void GamePrefsDeleteAll(){
		if(IsGamePrefsEnable()) {
			m_PrefresMap.clear();
			WriteGamePrefres();
		}
	}
	public void GamePrefsDeleteKey(String key){
		if(IsGamePrefsEnable()) {
			m_PrefresMap.remove(key);
			WriteGamePrefres();
		}
	}
	
	
	public float GamePrefsGetFloat(String key, float defaultValue){
		// The cast must match the type the key was stored with. After GamePrefsSetInt("lv", 3),
		// GamePrefsGetFloat("lv", 0) throws ClassCastException, because the value is an Integer.
		if(IsGamePrefsEnable() && m_PrefresMap.containsKey(key)) return ((Float)m_PrefresMap.get(key)).floatValue();
		return defaultValue;
	}
	
	public int GamePrefsGetInt(String key, int defaultValue){
		if(IsGamePrefsEnable() && m_PrefresMap.containsKey(key)) return ((Integer)m_PrefresMap.get(key)).intValue();
		return defaultValue;
	}
	
	public String GamePrefsGetString(String key, String defaultValue){
		// A key stored with a null value returns null, not defaultValue, because containsKey is
		// still true.
		if(IsGamePrefsEnable() && m_PrefresMap.containsKey(key)) return ((String)m_PrefresMap.get(key));
		return defaultValue;
	}
	
	public boolean GamePrefsHasKey(String key){
		if(!IsGamePrefsEnable()) return false;
		return m_PrefresMap.containsKey(key);
	}
	
	/**
	 * Only changes memory and marks the map dirty. Nothing reaches the file until GamePrefsSave or
	 * a delete method runs, and while storage is unavailable the value is dropped.
	 */
	private void PutValue2PrefresMap(String key, Object obj){
		if(IsGamePrefsEnable()) {
			if(m_PrefresMap.containsKey(key)) m_PrefresMap.remove(key);
			m_PrefresMap.put(key, obj);
			m_IsPrefresDirty = true;
		}
	}
	
	public void GamePrefsSetFloat(String key, float value){
		// Values are boxed as Float or Integer, so the deserialization filter accepts them when
		// the file is read back.
		PutValue2PrefresMap(key,Float.valueOf(value));
	}
	
	public void GamePrefsSetInt(String key, int value){
		PutValue2PrefresMap(key,Integer.valueOf(value));
	}
	
	public void GamePrefsSetString(String key, String value){
		PutValue2PrefresMap(key,value);
	}
	
	public String GetInnerStoragePath(){
		return MonoJavaHelper.GetInnerStoragePath(m_Activity);
	}

	public boolean IsSimpleChinese(){
		// Only the country of the default locale is checked. For example, zh_CN gives true, while
		// zh_TW and en_US give false.
		String country = Locale.getDefault().getCountry();
		if(country.equals("CN")){ //获取简体中文、繁体中文
			return true;
		}
		else if(country.equals("TW")){
			return false;
		}else {
			return false;
		}
	}
}
