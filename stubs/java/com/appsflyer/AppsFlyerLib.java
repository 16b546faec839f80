package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution service's client. It keeps the ids and listeners it is
 * given and logs each tracked event with its values under the tag "AppsFlyer"; there is no
 * server, so no conversion data arrives.
 */
public class AppsFlyerLib {
	public static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib s_Instance = new AppsFlyerLib();

	private String m_AppId;
	private String m_Imei;
	private String m_AndroidId;
	private String m_GcmProjectId;
	private String m_DevKey;
	private AppsFlyerConversionListener m_ConversionListener;
	private AppsFlyerInAppPurchaseValidatorListener m_ValidatorListener;

	public static AppsFlyerLib getInstance() {
		return s_Instance;
	}

	public void setAppId(String appId) {
		m_AppId = appId;
	}

	public void setImeiData(String imei) {
		m_Imei = imei;
	}

	public void setAndroidIdData(String androidId) {
		m_AndroidId = androidId;
	}

	public void setGCMProjectID(Context context, String projectId) {
		m_GcmProjectId = projectId;
	}

	public void startTracking(Application application, String devKey) {
		m_DevKey = devKey;
		Log.i(TAG, "startTracking " + m_AppId + " imei:" + m_Imei + " androidId:" + m_AndroidId);
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		m_ConversionListener = listener;
	}

	public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
		m_ValidatorListener = listener;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}
}
