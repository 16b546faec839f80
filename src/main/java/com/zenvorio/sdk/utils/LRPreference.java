/*
 * Stores SDK account settings as string key-values in two places: a 'key=value|' text file under
 * external storage, used while that storage is mounted, and app-private SharedPreferences. The
 * name and password keys skip the file and use only private preferences. Reads try the file before
 * private preferences. Writes rewrite the whole file from a merged map and drop to private
 * preferences when that write fails. Integers are stored as their decimal strings.
 */
package com.zenvorio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 存储SharedPreferences
 */
public class LRPreference {
	private static final String TAG = "LRSDK.Pref";

	private static void logDbg(String info) {
		LogUtils.d(TAG, info);
	}
	
	// kvstring = "login_type=3|login_directly=0|"
	private static String LR_SDK_PREF_TAG = "com.zenvorio.sdk.acc";
	/**
	 * With the storage root these give the path <external root>/com.zenvorio.sdk/acc; the
	 * directory is created on first write.
	 */
	private static String LR_SDK_SDCARD_DIR = "/com.zenvorio.sdk";
	private static String LR_SDK_SDCARD_FILE = "/acc";

	//acc info
	public static String LR_SDK_ISFIRST     = "isfirst";
	public static String LR_PREF_NAME       = "name";
	public static String LR_PREF_PWD        = "pwd";
	public static String LR_PREF_REMEMBER_PWD = "remember_pwd";
	public static String LR_PREF_PWD_LEN 	= "pwd_len";
	public static String LR_PREF_LOGIN_DIRECTLY = "login_directly";
	public static String LR_PREF_LOGIN_TYPE		= "login_type";
	public static String LR_PREF_ISBINDED		= "isbinged";

    
    /**
     * Returns defValue for a missing key, because readString gives an empty string then, and also
     * for text that does not parse, such as "abc".
     */
    public static int readInt(Context context, String key, int defValue)
    {
    	String valueS = readString(context, key);
    	if (valueS == null || valueS.length()<=0) {
    		return defValue;
		}
    	return Util.getIntFromString(valueS, defValue);
    }

    /**
     * A key found in the file hides any copy in private preferences; a key found in neither place
     * gives an empty string.
     */
    public static String readString(Context context, String key)
    {
    	String value = null;
    	boolean isSdcardOK = !isAccountKey(key) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    	if (isSdcardOK) {
			Map<String, String> kvMap = readPrefsFromSdcard();
			if (kvMap != null && kvMap.containsKey(key)) {
				value = kvMap.get(key);
				logDbg("readString from sdcard:" + key);
				return value;
			}
		}
    	SharedPreferences share = context.getSharedPreferences(LR_SDK_PREF_TAG, Context.MODE_PRIVATE);
    	value = share.getString(key, "");
    	logDbg("readString from data:" + key);
		return value;
    }

    public static boolean saveInt(Context context, String key, int value) 
    {
    	return saveString(context, key, String.valueOf(value));
    }

    /**
     * Reads the current file, adds or replaces the key and writes every entry back, so other keys
     * survive. A missing or unreadable file starts from an empty map, which then replaces the file
     * with just this key.
     */
    public static boolean saveString(Context context, String key, String value)
    {
    	boolean isSdcardOK = !isAccountKey(key) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if (isSdcardOK) {
    		Map<String, String> kvMap = readPrefsFromSdcard();
    		if (kvMap == null ) {
    			kvMap = new HashMap<String, String>();
    		}
    		if (kvMap != null) {
				kvMap.put(key, value);
			}
    		// If the file write fails, the value goes to private preferences. A later read finds
    		// it there unless the file still holds an older value for the same key.
    		boolean writeToSdcardOk = writePrefsToSdcard(kvMap);
    		if (writeToSdcardOk) {
    			logDbg("saveString to sdcard:" + key);
    			return true;
    		}
		}
    	// directly save to data dir if save to sdcard failed
    	SharedPreferences share = context.getSharedPreferences(LR_SDK_PREF_TAG, Context.MODE_PRIVATE);
    	logDbg("saveString to data:" + key);
        return share.edit().putString(key,value).commit();
    }

    /**
     * When storage is mounted and the file is emptied, only name and password are removed from
     * private preferences and the other private keys remain. Otherwise every private key is
     * cleared and the file is not touched.
     */
    public static boolean clearPrefs(Context context)
    {
    	boolean isSdcardOK = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if (isSdcardOK) {
    		boolean writeToSdcardOk = clearPrefsOfSdcard();
    		if (writeToSdcardOk) {
    			return context.getSharedPreferences(LR_SDK_PREF_TAG, Context.MODE_PRIVATE).edit()
    					.remove(LR_PREF_NAME).remove(LR_PREF_PWD).commit();
    		}
		}
    	SharedPreferences share = context.getSharedPreferences(LR_SDK_PREF_TAG, Context.MODE_PRIVATE);
    	logDbg("clearPrefs sharedpref");
        return share.edit().clear().commit();
    }
    
    // The account name and password stay in the app's own data, out of the shared external storage.
    private static boolean isAccountKey(String key)
    {
    	return LR_PREF_NAME.equals(key) || LR_PREF_PWD.equals(key);
    }

    /**
     * Returns null when the file is missing, empty or unreadable; callers treat null as no
     * entries.
     */
    private static Map<String, String> readPrefsFromSdcard()
    {
    	String AccFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + LR_SDK_SDCARD_DIR + LR_SDK_SDCARD_FILE;
    	File fAccFileName = new File(AccFileName);
    	Map<String, String> kvMap = null;
		FileInputStream isFile = null;
		if (fAccFileName.exists())
		{
			try
			{
				isFile = new FileInputStream(fAccFileName);
				if (isFile != null) {
					// available() is taken as the file size, and a single read fills the buffer.
					int len = isFile.available();
					if (len > 0) {
						// The extra zero byte ends the text after the last '|'. It forms a piece
						// with no '=', which getKeyValueMap skips.
						byte[] buf = new byte[len + 1];
						int readn = isFile.read(buf);
						if (readn > 0) {
							String kvString = new String(buf);
							kvMap = Util.getKeyValueMap(kvString);
							logDbg("Read:" + kvMap.keySet());
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				IOUtils.closeInputStream(isFile);
			}
		}

		return kvMap;
    }

	private static boolean clearPrefsOfSdcard() {
		Map<String, String> kvMap = new HashMap<String, String>();
    	return writePrefsToSdcard(kvMap);
	}


	/**
	 * Replaces the whole file with one 'key=value|' entry per map entry, in the map's iteration
	 * order. Returns false when the directory cannot be made or any step throws.
	 */
	private static boolean writePrefsToSdcard(Map<String, String> kvMap) {
		String AccFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + LR_SDK_SDCARD_DIR;
		File sdFile = new File(AccFilePath);

		if (!sdFile.exists()) {
			// mkdir creates only this one level, directly under the storage root.
			sdFile.mkdir();
		}
		if (!sdFile.exists()) {
			return false;
		}

		String AccFileName = sdFile.getAbsolutePath() + LR_SDK_SDCARD_FILE;
		File fAccFileName = new File(AccFileName);
		FileOutputStream osFile = null;
		try
		{
			osFile = new FileOutputStream(fAccFileName);
			if (osFile != null) {
				Set<String> keys = kvMap.keySet();
				Iterator<String> it = keys.iterator();
				StringBuilder sb = new StringBuilder();

				while (it.hasNext()) {
					String key = it.next();
					String value = kvMap.get(key);
					// A key or value containing '=' or '|' does not read back unchanged, since
					// getKeyValueMap splits on those characters; for example, the value a=b reads
					// back as a.
					sb.append(key+"="+value+"|");
				}

				osFile.write(sb.toString().getBytes());
				logDbg("Write:"+kvMap.keySet());
				osFile.flush();
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			IOUtils.closeOutputStream(osFile);
		}
		return false;
	}

}
