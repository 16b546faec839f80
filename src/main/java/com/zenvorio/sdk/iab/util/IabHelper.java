/*
 * Drives purchases through the Play billing service bound over AIDL. startSetup binds the service
 * and, once connected, asks whether in-app billing is supported; only an OK answer sets
 * m_SetupDone, which launchPurchaseFlow and consumeAsync require. A purchase is split in two:
 * launchPurchaseFlow opens the buy screen and keeps the listener and request code, and the
 * activity must pass its result to handleActivityResult, which verifies the signature and builds a
 * Purchase. m_AsyncOperation names the running operation, so a second operation, or dispose,
 * throws until the first ends.
 */
package com.zenvorio.sdk.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.zenvorio.sdk.utils.LogUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Runs in-app purchases against Google Play's billing service (in-app billing API version 3): it
 * binds the service, starts a purchase's buy screen, verifies the purchase that comes back with
 * the app's public key and consumes it. One async operation runs at a time.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative, which keeps them apart from the billing service's
	 * non-negative response codes in one IabResult.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	private Context m_Context;
	private String m_Base64PublicKey;
	/**
	 * consumeAsync posts its result through this main-looper handler, so FlagEndAsync and the
	 * consume listener run on the main thread rather than the worker thread.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper());
	private IInAppBillingService m_Service;
	private ServiceConnection m_ServiceConn;
	private boolean m_SetupDone = false;
	/**
	 * Set by dispose; a service connection that arrives afterwards returns early and does not
	 * revive a helper that has been torn down.
	 */
	private boolean m_Disposed = false;
	/**
	 * Name of the running async operation, or null when none runs; FlagStartAsync sets it and
	 * FlagEndAsync clears it.
	 */
	private String m_AsyncOperation = null;
	/**
	 * Purchase in flight: handleActivityResult acts only when its request code matches and the
	 * listener is non-null, then clears the listener so a repeated result is ignored.
	 */
	private int m_RequestCode;
	private OnIabPurchaseFinishedListener m_PurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the application context, so binding and unbinding do not depend on the lifetime of
		// any one activity.
		m_Context = context.getApplicationContext();
		m_Base64PublicKey = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binds only if some service answers the bind intent; otherwise the listener hears
		// BILLING_UNAVAILABLE at once and m_ServiceConn stays null, so a later dispose skips
		// unbindService.
		List<ResolveInfo> services = m_Context.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		m_ServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (m_Disposed) {
					return;
				}
				m_Service = IInAppBillingService.Stub.asInterface(service);
				try {
					int response = m_Service.isBillingSupported(API_VERSION, m_Context.getPackageName(), ITEM_TYPE_INAPP);
					// Any response other than OK goes to the listener with m_SetupDone left false,
					// and purchase calls will then throw IllegalStateException from
					// CheckSetupDone.
					m_SetupDone = response == BILLING_RESPONSE_RESULT_OK;
					listener.onIabSetupFinished(new IabResult(response, m_SetupDone ? "Setup successful." : "In-app billing not supported."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				m_Service = null;
			}
		};
		// The setup listener is called later from onServiceConnected, not from this method.
		m_Context.bindService(serviceIntent, m_ServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
			throws IabAsyncInProgressException {
		// The setup check throws before the async flag is set, so a failed check leaves no
		// operation marked as running.
		CheckSetupDone("launchPurchaseFlow");
		FlagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			// The last argument fills the developer payload slot; when the response is OK the buy
			// screen's PendingIntent comes back in the bundle under BUY_INTENT.
			Bundle buyIntentBundle = m_Service.getBuyIntent(API_VERSION, m_Context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = GetResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// On success the flag stays set, because the operation ends only when
				// handleActivityResult receives the buy screen's answer.
				m_RequestCode = requestCode;
				m_PurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item " + sku);
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
		}
		// Each failure path clears the listener and the flag before calling back, so the callback
		// may start a new operation.
		m_PurchaseListener = null;
		FlagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Acts on the result of the purchase flow's own request code only; returns whether it did.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != m_RequestCode || m_PurchaseListener == null) {
			return false;
		}
		// The listener and flag are cleared before any result is built, so a second delivery of
		// this result returns false and the callback may start another operation.
		OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		m_PurchaseListener = null;
		FlagEndAsync();

		IabResult result;
		Purchase purchase = null;
		// A missing Intent counts as a bad response, while an absent RESPONSE_CODE reads as OK.
		// Example: RESULT_OK with data null gives response -1002, so the 'Problem purchasing item'
		// branch reports -1002.
		int response = data == null ? IABHELPER_BAD_RESPONSE : GetResponseCode(data.getExtras());
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (purchaseData == null || dataSignature == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature.");
			} else if (!Verify(purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		LogUtils.d(TAG, "Purchase finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		CheckSetupDone("consume");
		FlagStartAsync("consume");
		// The remote call runs on a new thread; its result returns to the main thread through
		// m_Handler, where the flag is cleared before the listener runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					int response = m_Service.consumePurchase(API_VERSION, m_Context.getPackageName(), purchase.getToken());
					result = new IabResult(response, "Consumed sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
				}
				final IabResult consumeResult = result;
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						FlagEndAsync();
						listener.onConsumeFinished(purchase, consumeResult);
					}
				});
			}
		}).start();
	}

	public void dispose() throws IabAsyncInProgressException {
		// A purchase waiting for its activity result still holds the flag, so dispose throws until
		// handleActivityResult has run.
		if (m_AsyncOperation != null) {
			throw new IabAsyncInProgressException("Can't dispose because an async operation (" + m_AsyncOperation + ") is in progress.");
		}
		m_SetupDone = false;
		// With this set, a service connection that completes after dispose does nothing.
		m_Disposed = true;
		if (m_ServiceConn != null) {
			m_Context.unbindService(m_ServiceConn);
			m_ServiceConn = null;
		}
		m_Service = null;
	}

	private void CheckSetupDone(String operation) {
		if (!m_SetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void FlagStartAsync(String operation) throws IabAsyncInProgressException {
		if (m_AsyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + m_AsyncOperation + ") is in progress.");
		}
		m_AsyncOperation = operation;
	}

	private void FlagEndAsync() {
		m_AsyncOperation = null;
	}

	/** The service leaves the response code out when it is OK. */
	private int GetResponseCode(Bundle bundle) {
		// A null bundle reads the same as a missing code, and a value that is not a Number maps to
		// IABHELPER_BAD_RESPONSE.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
	}

	/**
	 * Decodes the Base64 X.509 public key and checks the Base64 signature over the UTF-8 bytes of
	 * the JSON with SHA1withRSA; any exception, a bad key or bad Base64 included, makes it return
	 * false rather than throw.
	 */
	private boolean Verify(String signedData, String signature) {
		try {
			byte[] keyBytes = Base64.decode(m_Base64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			LogUtils.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
