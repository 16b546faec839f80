package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution service's conversion listener.
 */
public interface AppsFlyerConversionListener {
	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onInstallConversionFailure(String error);

	void onAppOpenAttribution(Map<String, String> conversionData);

	void onAttributionFailure(String error);
}
