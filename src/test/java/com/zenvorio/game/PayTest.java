/*
 * Tests Google Play in-app billing as driven through SDKManager. PaidBillingService is bound
 * in-process in place of the Play Store's service; each test generates an RSA key pair, hands the
 * encoded public key to initGGPay, and signs PURCHASE_DATA with the private key. Buy starts a
 * purchase, checks that the buy intent was launched with request code 10001, and feeds the
 * purchase result back through onActivityResult. The tests cover refusal before login and on bad
 * JSON, failure without a billing service, a verified purchase being reported to Unity and
 * consumed, a purchase signed with a foreign key, and the SDK's own test screen.
 */
package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.CallbackManager;
import com.fenrevel.dragonform.R;
import com.zenvorio.sdk.LRSDK;
import com.zenvorio.sdk.TestActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * purchaseState 0 marks the purchase as completed; token-1 is the token that consumePurchase
	 * is later expected to receive.
	 */
	private static final String PURCHASE_DATA =
			"{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";

	/** A billing service that answers paid, for the tests only: this device has none. */
	private static class PaidBillingService extends IInAppBillingService.Stub {
		/**
		 * The latch and the volatile field let the test wait for, and then read, a consume that
		 * may be made on another thread.
		 */
		final CountDownLatch m_Consumed = new CountDownLatch(1);
		volatile String m_ConsumedToken;

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// 0 is the billing API's OK response code, so billing is reported as supported.
			return 0;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			// The app launches this PendingIntent's IntentSender, which the shadow records as the
			// last IntentSender request; FLAG_IMMUTABLE is required when creating PendingIntents
			// on newer API levels.
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("com.android.vending.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// The token is stored before countDown, so a thread whose await returns true also sees
			// it.
			m_ConsumedToken = purchaseToken;
			m_Consumed.countDown();
			return 0;
		}
	}

	private static String Sign(PrivateKey key, String data) throws Exception {
		// The signature is Base64 over SHA1withRSA of the UTF-8 bytes, and the app checks it
		// against the public key passed to initGGPay.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	/** Starts the game, logged in as tourist, with the paid billing service and the test's key. */
	private static BaseGameActivity StartPaidGame(PaidBillingService service, KeyPair keys) {
		BaseGameActivity game = GameTestSupport.StartGame();
		// The resolve info and the bind mapping make bindService on this intent connect to the
		// given service; asInterface then finds it through its local binder.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "BillingService";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), service);
		// The public key is passed as Base64 of its X.509 encoding (the form getEncoded returns),
		// and the tourist login comes before any purchase because pay is refused before login.
		LRSDK.getInstance().initGGPay(game, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		SDKManager.Instance().LoginTourist();
		GameTestSupport.Idle();
		return game;
	}

	/** Buys a gem; the buy screen answers paid with the purchase data and the given signature. */
	private static void Buy(BaseGameActivity game, String signature) {
		SDKManager.Instance().StartPay("{\"productId\":\"gem\"}");
		GameTestSupport.Idle();
		// The result below must use this same code for the activity to treat it as the purchase
		// result.
		assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		// These extras carry the keys a v3 purchase result uses: the response code, the purchase
		// JSON and its signature.
		game.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", PURCHASE_DATA).putExtra("INAPP_DATA_SIGNATURE", signature));
		GameTestSupport.Idle();
	}

	private static KeyPair NewKeys() throws Exception {
		// Every call makes a new, unrelated pair, so a signature from one pair does not verify
		// with another's public key.
		return KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	@Test
	public void payIsRefusedBeforeLoginAndOnBadJson() {
		BaseGameActivity game = GameTestSupport.StartGame();
		// Called before LoginTourist, so this first attempt is expected to log "Pay Error Before
		// Login"; "gem" below is not JSON, so parsing it fails.
		SDKManager.Instance().StartPay("{\"productId\":\"gem\"}");
		SDKManager.Instance().LoginTourist();
		GameTestSupport.Idle();
		SDKManager.Instance().StartPay("gem");
		GameTestSupport.Idle();

		assertTrue(GameTestSupport.LogMessages("SDKManager").contains("Pay Error Before Login"));
		assertTrue(GameTestSupport.LogMessages("SDKManager").contains("doSdkPay Parse payJsonData failed gem"));
		// Neither refused attempt is expected to reach Google billing.
		assertFalse(GameTestSupport.LogMessages("#LR:PayHelper").contains("Error In Pay Google"));
	}

	@Test
	public void payFailsWhenBillingIsUnavailable() {
		BaseGameActivity game = GameTestSupport.StartGame();
		SDKManager.Instance().LoginTourist();
		GameTestSupport.Idle();
		SDKManager.Instance().StartPay("{\"productId\":\"gem\"}");
		GameTestSupport.Idle();

		assertTrue(GameTestSupport.LogMessages("#LR:PayHelper").contains("Error In Pay Google"));
		assertNull(shadowOf(game).getLastIntentSenderRequest());
		// Entry 0 is the login result, so the pay result is at 1; 2 is the code the test expects
		// for failure.
		assertEquals("SDKHandler.OnSDKPayResult(2)", GameTestSupport.UnityMessages().get(1));
	}

	@Test
	public void paidPurchaseReachesUnityAndIsConsumed() throws Exception {
		KeyPair keys = NewKeys();
		PaidBillingService service = new PaidBillingService();
		BaseGameActivity game = StartPaidGame(service, keys);
		String signature = Sign(keys.getPrivate(), PURCHASE_DATA);
		Buy(game, signature);

		// Index 1 skips the login result at index 0.
		String message = GameTestSupport.UnityMessages().get(1);
		assertTrue(message, message.startsWith("SDKHandler.OnPurchaseSuccess("));
		// Strips the method prefix and the closing parenthesis, leaving the JSON argument.
		JSONObject result = new JSONObject(message.substring("SDKHandler.OnPurchaseSuccess(".length(), message.length() - 1));
		assertEquals("gem", result.getString("productId"));
		assertEquals(PURCHASE_DATA, result.getString("purchaseData"));
		assertEquals(signature, result.getString("dataSignature"));
		// Waits up to 5 seconds for the consume, then checks it was made with the purchase's
		// token.
		assertTrue(service.m_Consumed.await(5, TimeUnit.SECONDS));
		assertEquals("token-1", service.m_ConsumedToken);
	}

	@Test
	public void purchaseWithForeignSignatureFails() throws Exception {
		PaidBillingService service = new PaidBillingService();
		BaseGameActivity game = StartPaidGame(service, NewKeys());
		// The signature comes from a second key pair, so it cannot verify against the public key
		// the app was given.
		Buy(game, Sign(NewKeys().getPrivate(), PURCHASE_DATA));

		assertEquals(Arrays.asList("SDKHandler.OnSDKLoginResult(0)", "SDKHandler.OnSDKPayResult(2)"), GameTestSupport.UnityMessages());
		// No consume is expected within 100 ms for a purchase that failed verification.
		assertFalse(service.m_Consumed.await(100, TimeUnit.MILLISECONDS));
	}

	@Test
	public void sdkTestScreenStartsPurchaseAndFacebookLogin() {
		// Reset by hand, since this test does not start the game through StartGameController.
		GameTestSupport.ResetSdk();
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.action_bar_title));

		// No billing service is registered here, and the test expects the device-login button to
		// end in a logged OnPurchaseFailed.
		activity.OnDeviceLoginClick(null);
		GameTestSupport.Idle();
		assertTrue(GameTestSupport.LogMessages("TestActivity").contains("OnPurchaseFailed"));

		activity.OnFBLoginClick(null);
		GameTestSupport.Idle();
		// The Facebook login screen is expected to be started for a result with the SDK's login
		// request code.
		assertEquals(CallbackManager.REQUEST_LOGIN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}
}
