/*
 * Public singleton facade over the login and payment SDK. Every call is delegated to the
 * LRSDKDefaultImpl singleton, and UserInfo plus the callback interfaces carry login results back
 * to the caller. init creates the Handler on the calling thread. The login, logout, account-switch
 * and Google payment methods post their work to that handler, so they return at once and run later
 * on that thread's looper. init therefore has to be called before any of those posting methods,
 * since the handler is null until then.
 */
package com.zenvorio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenvorio.sdk.pay.IPurchaseResultListener;

import java.util.Map;

public class LRSDK implements LRSDKLifeCycle {
    private static final String TAG = "ZenvoRioSDK";
    /**
     * Login-type values match the numbers LoginMgr saves as the last login type. A saved 3 leads
     * to device login and 2 to Facebook login, while 1 is rejected by LoginMgr.Login as
     * unsupported.
     */
    public static final int LOGIN_TYPE_LOCAL = 1;	
    public static final int LOGIN_TYPE_FB = 2;
    public static final int LOGIN_TYPE_DEVICE = 3;
    /**
     * These result codes equal LoginMgr's CODE_LOGIN_* values (0 to 3), so the two sets are used
     * interchangeably in callbacks and in UserInfo.code.
     */
    public static final int CODE_USER_LOGIN_SUCCESS = 0;
    public static final int CODE_USER_LOGIN_CANCEL = 1;
    public static final int CODE_USER_LOGIN_FAIL = 2;
    public static final int CODE_USER_LOGOUT = 3;

    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    private static LRSDK m_Instance = null;
    private Handler m_Handler = null;

    /**
     * Holds one login result. A fresh instance starts with code CODE_USER_LOGIN_FAIL, so it counts
     * as logged in only after code is set to success and a uid is present.
     */
    public static class UserInfo {

    	public String account;
		public boolean isnew = false;
		public boolean phonebound = false;
		public boolean emailBound = false;
		public int code = CODE_USER_LOGIN_FAIL;
		public boolean silent = false;

		public String thirdUid = null;
		public String thirdAccountType = null;
		public String thirdNickName = null;

		public String uid;
		public String token;
		
		public String toString() {
			return String.format("uid:%s thirdAccountType:%s, thirdUID:%s", uid, thirdAccountType, thirdUid);
		}

		/**
		 * True for a logged-in user with no account name, unless the login was silent. For
		 * example, uid "x", code 0, account null and silent false give true.
		 */
		public boolean needBind() {
			return isLogined() && (this.account == null || this.account.length() <= 0) && !silent;
		}
		
		public boolean isLogined() {
			return uid != null && code == CODE_USER_LOGIN_SUCCESS;				
		}
		
		/**
		 * Resets identity and flags to the not-logged-in state. silent and thirdNickName are left
		 * as they are.
		 */
		public void clear() {
			uid = null;
			account = null;
			token = null;
			isnew = false;
			phonebound = false;
			emailBound = false;
			code = CODE_USER_LOGIN_FAIL;
			thirdAccountType = null;
			thirdUid = null;
		}
	}
	
	public static interface LRSDKCallback {
		void onLoginResult(int code, int loginType, UserInfo loginInfo );
	}
	
	/**
	 * Adds no methods; it is the distinct type accepted by setLoginCallback and passed into
	 * LoginMgr.
	 */
	public static interface LoginCallback extends LRSDKCallback {
	}

	public static LRSDK getInstance() {
		if (m_Instance == null )
			m_Instance = new LRSDK();
		return m_Instance;
	}

	/**
	 * brief 初始化函数
	 */
	public void init(Activity activity ,String appId, String clientAppKey, String channelId) {
		// The argument order differs from LRSDKDefaultImpl.init, which takes channelId before
		// clientAppKey; the call below reorders them to match.
		m_Handler = new Handler();
		LRSDKDefaultImpl.getInstance().init(activity,appId, channelId, clientAppKey);

	}

	public void initGGPay(Activity activity, String pbk)
	{
		LRSDKDefaultImpl.getInstance().initGGPay(activity, pbk);
	}
	/**
	 * Runs through the handler, so a missing SKU or a payment failure reaches the listener
	 * asynchronously, after this call has returned.
	 */
	public void payGG(final Activity activity, final Map<String, String> payInfo, final IPurchaseResultListener listener)
	{
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LRSDKDefaultImpl.getInstance().payGG(activity, payInfo, listener);
			}
		});
	}

	/**
	 * brief 设置sdk的activity上下文变量
	 */
	public void setActivity(Activity activity) {
		LRSDKDefaultImpl.getInstance().setActivity(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LRSDKDefaultImpl.getInstance().onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LRSDKDefaultImpl.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		LRSDKDefaultImpl.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		LRSDKDefaultImpl.getInstance().onStop();
	}

	@Override
	public void onStart() {
		LRSDKDefaultImpl.getInstance().onStart();
	}
	
	@Override
	public void onPause() {
		LRSDKDefaultImpl.getInstance().onPause();
	}

	@Override
	public void onResume() {
		LRSDKDefaultImpl.getInstance().onResume();
	}
	
	public void destroy() {
		LRSDKDefaultImpl.getInstance().destroy();		
	}
	
	public void setLoginCallback(LoginCallback loginCallback) {
		LRSDKDefaultImpl.getInstance().setLoginCallback(loginCallback);
	}

	/**
	 * brief 按上次登录方式登录
	 */
	public void login() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LRSDKDefaultImpl.getInstance().login();
			}
		});
	}

	/**
	 * brief 快速fb登录
	 */
	public void loginFastFB() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LRSDKDefaultImpl.getInstance().loginFastFb();
			}
		});
	}

	/**
	 * brief 快速游客登录
	 */
	public void loginFast() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LRSDKDefaultImpl.getInstance().loginFastDevice();
			}
		});
	}

	/**
	 * brief  切换账号
	 */
	public void switchAccount() {
		// Posted as one runnable, so the logout and the login that follows it in LRSDKDefaultImpl
		// run back to back on the handler thread.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LRSDKDefaultImpl.getInstance().switchAccount();
			}
		});
	}

	public void showRegWithUidView( String thirdUid  , String thirdAccountType ) {
		LRSDKDefaultImpl.getInstance().showRegWithUidView( thirdUid  , thirdAccountType);
	}

	public void loginFastSilent( String uid3rd, String accountType3rd,  final LoginCallback loginCallback) {
	}
	
	/**
	 * 是否已登录
	 */
	public boolean isLogined() {
		return LRSDKDefaultImpl.getInstance().isLogined();
	}
	
	/**
	 * 退出登录  (清除登录痕迹)
	 */
	public void logOut() {
		// Clears the user and notifies the callback with CODE_USER_LOGOUT. It then wipes the saved
		// login type and the auto-login flag and logs out of Facebook.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LRSDKDefaultImpl.getInstance().logOut();
			}
		});
	}

	/**
	 * 清除登陆痕迹
	 */
	public void clearLogHistory() {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				LRSDKDefaultImpl.getInstance().clearLogHistory();
			}
		});
	}
	
	public UserInfo getUserInfo() {
		return LRSDKDefaultImpl.getInstance().getUserInfo();
	}

	/**
	 * brief 设置屏幕方向
	 */
	public void setOrientation(int orientation) {
		LRSDKDefaultImpl.getInstance().setOrientation(orientation);
	}

	/**
	 * brief 获取屏幕方向
	 */
	public int getOrientation() {
		return LRSDKDefaultImpl.getInstance().getOrientation();
	}

	/**
	 * brief 设置是否输出调试log
	 */
	public void setDbgLogEnabled(boolean enable) {
		LRSDKDefaultImpl.getInstance().setDbgLogEnabled(enable);
	}
}
