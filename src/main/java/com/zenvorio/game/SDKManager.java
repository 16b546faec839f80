/*
 * Singleton bridge between the Unity game and the LRSDK login and payment calls, AppsFlyer
 * attribution, and FacebookInterface sharing. onCreate initialises LRSDK, registers
 * m_LoginCallback and starts AppsFlyer tracking, and the lifecycle overrides forward to LRSDK.
 * Login requests go out through LRSDK. The callback then updates the uid, token, tourist and login
 * fields and reports to the Unity object SDKHandler via UnitySendMessage, with "0" for success and
 * "1" for failure. Share, invite, link and pay work is posted to the inherited m_Handler, and
 * results are reported back the same way.
 */
package com.zenvorio.game;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.zenvorio.sdk.LRSDK;
import com.zenvorio.sdk.fb.FacebookInterface;
import com.zenvorio.sdk.pay.IPurchaseResultListener;
import com.zenvorio.sdk.pay.PurchaseResultInfo;
import com.zenvorio.sdk.utils.Util;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends BaseSDKManager {
	/**
	 * Created lazily on the first Instance() call.
	 */
	private static SDKManager s_Instance = null;

	public static final boolean NEED_SHOW_SPLASH_IMAGE = false;// 是否需要显示Splash大图
	private static final String APP_ID = "";
	private static final String APP_KEY = "";
	private static final String CHANNEL_ID = "";

	private static final String m_Base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	private static final String LOG_TAG = "SDKManager";

	/**
	 * Set true only as the last step of onCreate; IsInit reports it.
	 */
	private boolean m_HasInit = false;
	/**
	 * Gates StartPay. Only non-bind login callbacks and Logout change it.
	 */
	private boolean m_IsLogin = false;

	private String m_Uid = "";
	private String m_UserName = "";
	private String m_Token = "";
	// 是不是游客账号
	private boolean m_IsTourist = false;
	// 是否是绑定账号
	private boolean m_IsBindAccount = false;
	// 最近一次成功登陆的方式
	private String m_LoginTypeName = "";

	// Appsfly
	private static final String m_DevKey_AppFlyers = "YOUR_APPSFLYER_DEV_KEY";
	/**
	 * Assigned in initAppFly, so TrackAppsflyEvent before onCreate would dereference null.
	 */
	private AppsFlyerTrack m_Track = null;

	// SDK相关接口
	private LRSDK.LoginCallback m_LoginCallback = new LRSDK.LoginCallback() {
		@Override
		public void onLoginResult(int code, int loginType, LRSDK.UserInfo userInfo) {
			// Starts from the current state, so codes outside the switch leave m_IsLogin
			// unchanged.
			boolean newLoginState = m_IsLogin;
			// A normal login replaces uid, token and the tourist flag, and a null userInfo clears
			// the strings. A bind overwrites only uid and token, and only when userInfo is
			// present.
			if (!m_IsBindAccount) {
				updateLoginInfo(userInfo);
			} else {// 绑定账号 无需重置用户游服信息
				if (userInfo != null) {
					m_Uid = userInfo.uid;
					m_Token = userInfo.uid;
				}
			}
			switch (code) {
			case LRSDK.CODE_USER_LOGIN_SUCCESS:
				// 登陆成功
				newLoginState = true;
				// The success path dereferences userInfo, so a success code is expected to arrive
				// with user info.
				m_LoginTypeName = userInfo.thirdAccountType;
				if (m_IsBindAccount) {
					LRSDK.getInstance().clearLogHistory();
				}
				UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLoginResult", "0");
				break;
			// Cancel and fail take identical paths. A LOGIN_TYPE_LOCAL attempt reports
			// OnLocalLoginInfoInvalid; any other type reports OnSDKLoginResult; both send "1".
			case LRSDK.CODE_USER_LOGIN_CANCEL:
				// 登陆失败
				if (loginType == LRSDK.LOGIN_TYPE_LOCAL) {// 本地信息无效
					newLoginState = false;
					UnityPlayer.UnitySendMessage("SDKHandler", "OnLocalLoginInfoInvalid", "1");
				} else {
					newLoginState = false;
					UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLoginResult", "1");
				}
				break;
			case LRSDK.CODE_USER_LOGIN_FAIL:
				if (loginType == LRSDK.LOGIN_TYPE_LOCAL) {// 本地信息无效
					newLoginState = false;
					UnityPlayer.UnitySendMessage("SDKHandler", "OnLocalLoginInfoInvalid", "1");
				} else {
					newLoginState = false;
					UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLoginResult", "1");
				}
				break;
			// Only the state is cleared; this path sends nothing to Unity.
			case LRSDK.CODE_USER_LOGOUT:
				newLoginState = false;
				break;
			default:
				break;
			}

			// A bind never changes the login state, even on failure. The flag is then cleared, so
			// the next callback counts as a normal login unless LoginFacebook(true) sets it again.
			if (!m_IsBindAccount) {
				m_IsLogin = newLoginState;
			}
			m_IsBindAccount = false;
		}
	};

	public static SDKManager Instance() {
		if (s_Instance == null) {
			s_Instance = new SDKManager();
		}
		return s_Instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// SDK内部逻辑 初始化
		LRSDK.getInstance().init(m_Activity, APP_ID, APP_KEY, CHANNEL_ID);
		// Order here is init, then callback registration, then the SDK's onCreate, then payment
		// setup.
		LRSDK.getInstance().setLoginCallback(m_LoginCallback);
		LRSDK.getInstance().onCreate(savedInstanceState);
		LRSDK.getInstance().initGGPay(m_Activity,m_Base64EncodedPublicKey);

		// 初始化分析统计模块
		initAppFly();
		// 初始化FB
		initFacebook();
		FBTrack_AppActive();

		m_HasInit = true;
	}
	
	
	private void initFacebook()
	{
	}

	/**
	 * Appsflyer事件类
	 */
	public void TrackAppsflyEvent(String eventName, String eventValue) {
		Log.i("TrackAppsflyEvent", "E:" + eventName + " #:" + eventValue);
		// Event name and value are passed through unchanged together with the inherited m_Handler.
		m_Track.PostEvent(m_Handler, eventName, eventValue);
	}
	
	/**********************************FB追踪***********************************/
	public void FBTrack_AppActive()
	{
	}
	
	public void FBTrack_Purchase(float value)
	{
	}
	
	public void FBTrack_Register()
	{
	}
	
	public void FBTrack_GuildComplate()
	{
	}
	
	public void FBTrack_Rate()
	{
	}
	
	public void FBTrack_Invite()
	{
	}
	
	public void FBTrack_CreateGuild()
	{
	}
	
	public void FBTrack_JoinGuild()
	{
	}
	
	@Override
	public void RecordRechargeSuccess(float value)
	{
	}
	

	/**
	 * Device identifiers are set on AppsFlyerLib before startTracking is called; the conversion
	 * and validation listeners registered afterwards only log results.
	 */
	private void initAppFly() {
		// App Fly
		m_Track = new AppsFlyerTrack(m_Activity);
		AppsFlyerLib.getInstance().setAppId("YOUR_APP_ID");
		AppsFlyerLib.getInstance().setImeiData(Util.getDeviceId(m_Activity));
		String android_id = Settings.System.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		AppsFlyerLib.getInstance().setAndroidIdData(android_id);
		AppsFlyerLib.getInstance().setGCMProjectID(m_Activity, "YOUR_GCM_PROJECT_ID");
		AppsFlyerLib.getInstance().startTracking(m_Activity.getApplication(), m_DevKey_AppFlyers);

		AppsFlyerLib.getInstance().registerConversionListener(m_Activity, new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(final Map<String, String> conversionData) {
				Log.i("AppsFlyerUnity", "getting conversion data: " + conversionData.toString());
			}

			@Override
			public void onInstallConversionFailure(String error) {
				// Called when there's an error obtaining AppsFlyer conversion data
				Log.i("AppsFlyerUnity", "error getting conversion data: " + error);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {

			}

			@Override
			public void onAttributionFailure(String s) {
				Log.e("AppsFlyerUnity", "onAttributionFailure:" + s);
			}
		});

		AppsFlyerLib.getInstance().registerValidatorListener(m_Activity, new AppsFlyerInAppPurchaseValidatorListener() {
			@Override
			public void onValidateInApp() {
			}

			@Override
			public void onValidateInAppFailure(String error) {
				Log.i("AppsFlyerUnity", "onValidateInAppFailure called " + error);
			}
		});

	}

	public SDKManager() {
	}

	private void resetLoginInfo() {
		m_Uid = "";
		m_UserName = "";
		m_Token = "";
	}

	/**
	 * Tourist status is true only when thirdAccountType equals "tourist" exactly; any other value,
	 * including null, gives false.
	 */
	private void updateLoginInfo(LRSDK.UserInfo userInfo) {
		if (userInfo == null) {
			resetLoginInfo();
		} else {
			m_Uid = userInfo.uid;
			m_Token = userInfo.uid;
			if ("tourist".equals(userInfo.thirdAccountType)) {
				m_IsTourist = true;
			} else {
				m_IsTourist = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LRSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		LRSDK.getInstance().onSaveInstanceState(bundle);
	}

	@Override
	public void onPause() {
		LRSDK.getInstance().onPause();
	}

	@Override
	public void onResume() {
		LRSDK.getInstance().onResume();
	}

	@Override
	public void onStop() {
		LRSDK.getInstance().onStop();
	}

	@Override
	public void onStart() {
		LRSDK.getInstance().onStart();
	}

	@Override
	public void onDestroy() {
		LRSDK.getInstance().destroy();
	}

	@Override
	public void GameOver() {
		Log.i(LOG_TAG, "## OnGameOver");
	}

	@Override
	public void InitSDK(String myAppId, String myAppKey, String myChannelCode) {
		Log.i(LOG_TAG, "## InitSDK");
	}

	@Override
	public void SetLogLevel(int level) {
	}

	@Override
	public void SetOrientation(int orientation) {
	}

	@Override
	public void Login() {
		// Login and FastLogin issue the same call, while LoginTourist uses loginFast. All three
		// clear the bind flag so the callback treats the result as a normal login.
		m_IsBindAccount = false;
		LRSDK.getInstance().login();
	}

	public void FastLogin() {
		m_IsBindAccount = false;
		LRSDK.getInstance().login();
	}

	public void LoginTourist() {
		m_IsBindAccount = false;
		LRSDK.getInstance().loginFast();
	}

	public void LoginFacebook(boolean isBindAccount) {
		// With true, the coming callback keeps the current login state and tourist flag and
		// updates only uid and token.
		m_IsBindAccount = isBindAccount;
		LRSDK.getInstance().loginFastFB();
	}

	@Override
	public void Logout() {
		// Clears the flag and notifies Unity at once, without waiting for any answer from LRSDK.
		m_IsLogin = false;

		LRSDK.getInstance().logOut();
		UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLogout", "0");
	}

	// 返回上次登陆成功的类型
	public String GetLastLoginType() {
		// Set only on a successful login callback, binds included; it stays empty before the first
		// success.
		return m_LoginTypeName;
	}

	// ShareFacebook
	public void Share2Facebook(String title, String desc, String url, String imageURL) {
		// 分享Facebook
		final Map<String, String> info = new HashMap<String, String>();
		info.put("Title", title);
		info.put("Desc", desc);
		info.put("Url", url);
		info.put("ImageUrl", imageURL);

		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				FacebookInterface.GetInstance().Feed(info, new FacebookInterface.FeedCallback() {
					@Override
					public void onFeedResult(int resultCode) {
						// Only result code 0 counts as a successful share.
						if (resultCode == 0) {
							UnityPlayer.UnitySendMessage("SDKHandler", "OnShare2SocialPlatformResult", "0");
						} else {
							UnityPlayer.UnitySendMessage("SDKHandler", "OnShare2SocialPlatformResult", "1");
						}
					}
				});
			}
		});
	}

	// InviteFriend
	public void InviteSocialFriend(final String message) {
		// 邀请朋友
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				FacebookInterface.GetInstance().Request(message, new FacebookInterface.InviteCallback() {
					@Override
					public void onInviteResut(int resultCode) {
						// Any positive code counts as success here, unlike share: for example 3
						// sends "0", while 0 or -1 sends "1".
						if (resultCode > 0) {
							UnityPlayer.UnitySendMessage("SDKHandler", "OnInviteSocialFriendResult", "0");
						} else {
							UnityPlayer.UnitySendMessage("SDKHandler", "OnInviteSocialFriendResult", "1");
						}
					}
				});
			}
		});
	}

	// Follow
	public void Follow2SocialPlatform(String finalUrl) {
		this.Jump2SocialPage(finalUrl);
		// Success is reported immediately, before the posted view intent runs and whether or not
		// an app can open the URL.
		UnityPlayer.UnitySendMessage("SDKHandler", "OnFollow2SocialPlatformResult", "0");
	}

	// Jump To Url
	public void Jump2SocialPage(final String pageUrl) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse(pageUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					m_Activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("SDKManager", "## Activity Not Find...");
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void UploadUserInfo(String jsonUserInfo) {
		Log.i(LOG_TAG, "## UploadUserInfo");
	}

	@Override
	public boolean IsLogin() {
		return m_IsLogin;
	}

	@Override
	public boolean IsInit() {
		return m_HasInit;
	}

	@Override
	public String GetSID() {
		return m_Uid;
	}

	@Override
	public String GetUserName() {
		return m_UserName;
	}

	@Override
	public String GetToken() {
		return m_Token;
	}

	public boolean IsTourist() {
		return m_IsTourist;
	}

	@Override
	public void StartPay(String payJsonData) {
		// No pay response reaches Unity when paying before login or when the JSON cannot be
		// parsed, so the game must not wait for one in those cases.
		if (!m_IsLogin) {
			Log.e(LOG_TAG, "Pay Error Before Login");
			return;
		}

		String productId = "";
		try {
			JSONObject jsonObject = new JSONObject(payJsonData);
			// getString throws when productId is missing and takes the same failure path. For
			// example, {"productId":"gem_100"} becomes SKU gem_100.
			productId = jsonObject.getString("productId");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "doSdkPay Parse payJsonData failed " + payJsonData);
			return;
		}

		// The map is built before posting, so the purchase uses m_Uid as it was at the time of
		// this call.
		final Map<String, String> payMap = new HashMap<String, String>();
		payMap.put("SKU", productId);
		payMap.put("Uid", m_Uid);

		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LRSDK.getInstance().payGG(m_Activity, payMap, new IPurchaseResultListener() {
					@Override
					public void OnPurchaseSuccess(PurchaseResultInfo purchaseResultInfo) {
						// Success sends JSON with productId, purchaseData and dataSignature to
						// OnPurchaseSuccess. Failure sends only Defines.PayResultTypeFailed, as
						// text, to Defines.Method_OnPayResponse, and drops status and msg.
						UnityPlayer.UnitySendMessage("SDKHandler", "OnPurchaseSuccess",
								BuildPayResultString(purchaseResultInfo));
					}

					@Override
					public void OnPurchaseFailed(int status, String msg) {
						UnityPlayer.UnitySendMessage("SDKHandler", Defines.Method_OnPayResponse,
								String.valueOf(Defines.PayResultTypeFailed));
					}
				});
			}
		});
	}

	private String BuildPayResultString(PurchaseResultInfo purchaseResultInfo) {
		// A put failure is only logged, and org.json's put with a null value removes the key, so
		// the string can hold fewer than three keys.
		JSONObject result = new JSONObject();
		try {
			result.put("productId", purchaseResultInfo.getSku());
			result.put("purchaseData", purchaseResultInfo.getPurchaseData());
			result.put("dataSignature", purchaseResultInfo.getDataSignature());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 设备上报信息放入SDK
	 */
	public static String getDeviceInfo(Context context) {
		// Returns {"mac":...,"device_id":...}, where device_id falls back from IMEI to the MAC and
		// then to ANDROID_ID. For example, an empty IMEI together with the placeholder MAC goes
		// straight to ANDROID_ID. Any exception, such as a missing wifi service, makes the method
		// return null.
		try {
			JSONObject json = new JSONObject();
			String device_id = Util.getImei(context);
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			// The MAC is stored even when it is the placeholder; only device_id skips it.
			json.put("mac", mac);

			// From Android 6 on, every device reports this same placeholder MAC address.
			if (TextUtils.isEmpty(device_id) && !"02:00:00:00:00:00".equals(mac)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
