/*
 * Static helpers used across the SDK: name and password checks that return a localized message or
 * null, and a second private preference file named sdkpref, separate from LRPreference's. There is
 * also the 'key=value|' parser that LRPreference reads its file with, number parsing with
 * defaults, MD5 hex and URL encoding, and device and network identity lookups. The only calls
 * between these methods are getIntPref to getStringPref, saveIntPref to saveStringPref,
 * getDeviceId to getImei and getLocalMacAddress, and getLocalIPAddress to intToIp.
 */
package com.zenvorio.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主要用于计算时间和Md5,url转码
 * 
 */
@TargetApi(3)
public class Util {

	public static final String LRID = "LRID";
	public static final int LR_LOGIN_RESULT = 1001;
	public static final int LR_CHANGEID_RESULT = 1002;
	public static final int LR_PAY_RESULT = 1003;
	public static final int LR_REGISTER_RESULT = 1004;
	public static final int LR_CHANGEPWD_RESULT = 1005;

	private static Dialog proDialog = null;

	/**
	 * The context is not used. The result is the default locale's country code in upper case, and
	 * it is empty when the locale has no country.
	 */
	public static String GetCountryZipCode(Context context) {
		Locale locale = Locale.getDefault();
		return locale.getCountry().toUpperCase();
	}
	
	/**
	 * Returns null when both inputs pass, or else the message for the first failed check. The
	 * checks run in this order: name empty, under 2 or over 30 characters; password empty, under 4
	 * or over 30 characters; then the name and password characters. For example, name "ab" with
	 * password "abc" gives the password-too-short message.
	 */
	public static String checkNamePwd(Activity acty, String name, String pass) {
		String info = null;
		int resId = 0;

		if (name == null || name.length() <= 0) {
			resId = acty.getResources().getIdentifier("eg_string_user_hint_name_empty", "string", acty.getPackageName());
		} else if (name.length() < 2) {
			resId = acty.getResources().getIdentifier("eg_string_user_hint_name_short", "string", acty.getPackageName());
		} else if (name.length() > 30) {
			resId = acty.getResources().getIdentifier("eg_string_user_hint_name_long", "string", acty.getPackageName());
		} else if (pass == null || pass.length() <=0) {
			resId = acty.getResources().getIdentifier("eg_string_user_hint_pwd_empty", "string", acty.getPackageName());
		} else if (pass.length() < 4) {
			resId = acty.getResources().getIdentifier("eg_string_user_hint_pwd_short", "string", acty.getPackageName());
		} else if (pass.length() > 30) {
			resId = acty.getResources().getIdentifier("eg_string_user_hint_pwd_long", "string", acty.getPackageName());
		}
		// This is reached only with lengths in range, so name and pass are non-null here. Names
		// may also contain CJK ideographs, but passwords only ASCII letters, digits and
		// underscore.
		if (resId == 0) {
			Pattern pattern = Pattern.compile("[0-9a-zA-Z\u4e00-\u9fa5_]+");
			Matcher matcher = pattern.matcher(name);
			boolean result = matcher.matches();
			if (!result) {
				resId = acty.getResources().getIdentifier("eg_string_user_hint_name_invalid", "string", acty.getPackageName());
			}
		}
		if (resId == 0) {
			Pattern pattern = Pattern.compile("[0-9a-zA-Z_]+");
			Matcher matcher = pattern.matcher(pass);
			boolean result = matcher.matches();
			if (!result) {
				resId = acty.getResources().getIdentifier("eg_string_user_hint_pwd_invalid", "string", acty.getPackageName());
			}

		}
		// getIdentifier gives 0 for a missing resource name, and a failing getString is swallowed.
		// In both cases info stays null, the same result as valid input.
		if (resId != 0) {
			try {
				info = acty.getString(resId);
			} catch (Exception e) {
			}
		}
		LogUtils.d("Util", "checkNamePwd:"+name+" valid:"+(resId==0) + " info:"+info);
		return info;
	}

	/**
	 * Works like checkNamePwd but for a password change. The old password is only checked for
	 * being present, and the new one must be 6 to 30 characters of ASCII letters, digits or
	 * underscore.
	 */
	public static String checkInputPwd(Activity acty, String pwdOld, String pwd) {
		String info = null;
		int resId = 0;

		if (pwd == null || pwd.length() <= 0 || pwdOld == null || pwdOld.length()<=0) {
			resId = acty.getResources().getIdentifier("eg_string_user_hint_pwd_empty", "string", acty.getPackageName());
		} else if (pwd.length() < 6) {
			resId = acty.getResources().getIdentifier("eg_string_user_hint_pwd_short", "string", acty.getPackageName());
		} else if (pwd.length() > 30) {
			resId = acty.getResources().getIdentifier("eg_string_user_hint_pwd_long", "string", acty.getPackageName());
		}
		if (resId == 0) {
			Pattern pattern = Pattern.compile("[0-9a-zA-Z_]+");
			Matcher matcher = pattern.matcher(pwd);
			boolean result = matcher.matches();
			if (!result) {
				resId = acty.getResources().getIdentifier("eg_string_user_hint_pwd_invalid", "string", acty.getPackageName());
			}
		}
		if (resId != 0) {
			try {
				info =acty.getString(resId);
			} catch (Exception e) {
			}
		}
		LogUtils.d("Util", "checkInputPwd valid:"+(resId==0) + " info:"+info);
		return info;
	}

	/**
	 * Reads sdkpref, not LRPreference's file. A missing key gives null, Integer.valueOf throws on
	 * it and defValue is returned, just as for non-numeric text.
	 */
	public static int getIntPref(Context context, String key, int defValue) {
		int value = defValue;
		try {
			String valueS = getStringPref(context, key);
			value = Integer.valueOf(valueS);
		} catch (Exception e) {
		}
		return value;
	}

	public static void saveIntPref(Context context, String key, int value) {
		String valueS = String.valueOf(value);
		saveStringPref(context, key, valueS);
	}

	public static String getStringPref(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("sdkpref",Context.MODE_PRIVATE);
		String value = pref.getString(key, null);
		return value;
	}

	/**
	 * A null or empty value removes the key, so getStringPref then returns null; commit writes
	 * synchronously.
	 */
	public static void saveStringPref(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences("sdkpref",Context.MODE_PRIVATE);
		if (value != null && value.length() > 0) {
			pref.edit().putString(key, value).commit();
		} else {
			pref.edit().remove(key).commit();
		}
	}

	/**
	 * Splits on '|' and keeps only pieces with '=' after at least one character. The first two
	 * '='-separated parts become key and value, and a later duplicate key replaces an earlier one.
	 * For example, "login_type=3|x=|=5|a=b=c" maps login_type to 3 and a to b. "x=" is dropped
	 * because split removes the trailing empty part, and "=5" has no key.
	 */
	public static Map<String, String> getKeyValueMap(String buyInfoNative) {
		Map<String, String> tmpKeyValueMap = new HashMap<String, String>();
		
		String[] buyInfo = buyInfoNative.split("\\|");
		int i;
		for (i = 0; i < buyInfo.length; ++i) {
			int pos = buyInfo[i].indexOf("=");
			if (pos > 0) {
				String[] itemInfo = buyInfo[i].split("=");
				if (itemInfo.length < 2)
					continue;
				tmpKeyValueMap.put(itemInfo[0], itemInfo[1]);
			}
		}
		return tmpKeyValueMap;
	}

	/**
	 * Any parse failure, including null or text such as "12a", returns defValue.
	 */
	public static int getIntFromString(String valueS, int defValue) {
		int value = defValue;
		try {
			value = Integer.parseInt(valueS);
		} catch (Exception ex) {
		}
		return value;
	}

	public static float getFloatFromString(String valueS, float defValue) {
		float value = defValue;
		try {
			value = Float.parseFloat(valueS);
		} catch (Exception ex) {
		}
		return value;
	}

	/**
	 * Reads the extra as a string and parses it, so an extra stored as an int rather than a string
	 * yields defValue.
	 */
	public static int getIntFromExtra(Intent intent, String name, int defValue)  {
		String valueS = intent.getStringExtra(name);
		int errId = defValue;
		if (valueS != null && valueS.length() > 0) {
			try {
				errId = Integer.parseInt(valueS);
			} catch (Exception e) {
			}
		}
		return errId;
	}

	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		// Each byte becomes two lowercase hex digits, with a leading 0 below 0x10; for example,
		// 0x0A becomes "0a". The 16-byte digest gives 32 characters.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static String urlEncodeUtf8(String data) {
		String ret = "";
		try {
			// Null input and an encoding failure both give an empty string.
			ret = data == null ? "" : URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Keeps the first 15 characters of Time.toString, the compact date and time part without the
	 * time zone.
	 */
	public static String gettime() {
		Time time = new Time();
		time.setToNow();
		String currtime = time.toString().substring(0, 15);
		return currtime;
	}

	/**
	 * Only dismisses the dialog; proDialog keeps its reference.
	 */
	public static void hideloading() {
		if (proDialog != null)
			proDialog.dismiss();
	}

	/**
	 * Returns null when the Wi-Fi service or its connection info is unavailable.
	 */
	public static String getLocalMacAddress(Context mContext) {
		String macAddress = null;
		WifiInfo info = null;
		WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		info = ( null == wifiMgr ? null : wifiMgr.getConnectionInfo()); 
		if (null != info) {
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}

	public static String getLocalIPAddress(Context mContext) {
		String IPAddress = null;
		WifiInfo info = null;
		WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		info = ( null == wifiMgr ? null : wifiMgr.getConnectionInfo()); 
		if (null != info) {
			IPAddress = intToIp(info.getIpAddress());
		}
		return IPAddress;
	}

	public static String getImei(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		try {
			return telManager.getDeviceId(); 
		} catch (SecurityException e) {
			// Without the phone permission there is no device id; the callers fall back to other ids.
			return null;
		}
	}

	/**
	 * Tries the IMEI, then the Wi-Fi MAC, then a fixed text, so the result is never null.
	 */
	public static String getDeviceId(Context context) {
		String devId = getImei(context);
		if (devId == null) {
			devId = getLocalMacAddress(context);
		}
		if (devId == null) {
			devId = "CannotGetDeviceId";
		}
		return devId;
	}

	/**
	 * For example, 0x0100A8C0 gives 192.168.0.1.
	 */
	public static String intToIp(int i) {
		// WifiInfo gives the address with its first octet in the lowest byte.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF) ;
	}

	/**
	 * Device model and Android release, joined by a comma.
	 */
	public static String getLocalInfo() {
		//phone type and sys version
		String info = Build.MODEL+","+Build.VERSION.RELEASE;
		return info;
	}
}
