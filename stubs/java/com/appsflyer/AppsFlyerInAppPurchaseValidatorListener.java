package com.appsflyer;

/**
 * Stand-in for the AppsFlyer attribution service's purchase validation listener.
 */
public interface AppsFlyerInAppPurchaseValidatorListener {
	void onValidateInApp();

	void onValidateInAppFailure(String error);
}
