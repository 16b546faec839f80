/*
 * Singleton that performs logins and keeps the current UserInfo and the most recent login
 * callback. Login dispatches on the login type stored through LRPreference. Device login uses the
 * device id, and Facebook login waits for FacebookInterface. Both end in doFastRegister, which
 * builds a successful UserInfo locally from the third-party id, stores it and reports it before
 * the caller saves the login type. Preferences are read and written with the activity returned by
 * LRSDKDefaultImpl.getContext, so LRSDKDefaultImpl.init or setActivity must have run first.
 */
package com.zenvorio.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.zenvorio.sdk.fb.FacebookInterface;
import com.zenvorio.sdk.utils.LRPreference;
import com.zenvorio.sdk.utils.LogUtils;
import com.zenvorio.sdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginMgr {
	 
	private static LoginMgr mInstance = null;	
	private LRSDK.UserInfo mUserInfo;
	/**
	 * Replaced by each login entry point and used by DoLogout to report the logout.
	 */
	private LRSDK.LoginCallback m_LoginCallback;
	
    public static final int CODE_LOGIN_SUCCESS = 0;
    public static final int CODE_LOGIN_CANCEL = 1;
    public static final int CODE_LOGIN_FAIL = 2;
    public static final int CODE_LOGOUT = 3;
    
    public static final int CODE_REG_FAIL = 1005;
    public static final int CODE_REG_FAIL_USER_EXISTS = 1006;
    public static final int CODE_REG_FAIL_PARAM_INVALID = 1007;
    public static final int CODE_REG_FAIL_BOUND = 1008;

    public static final int CODE_GET_SMSCODE_SUCCESS = 1020;
    public static final int CODE_GET_SMSCODE_FAIL = 1021;
    public static final int CODE_BIND_PHONE_SUCCESS = 1022;
    public static final int CODE_BIND_PHONE_FAIL = 1023;
    public static final int CODE_RESETPWD_SUCCESS = 1024;
    public static final int CODE_RESETPWD_FAIL = 1025;

    public static final int CODE_BIND_EMAIL_SUCCESS = 1030;
    public static final int CODE_BIND_EMAIL_FAIL = 1031;

	
    /**
     * Login failure codes are offset from this base: 1001 for an unknown user and 1002 for a wrong
     * password.
     */
    private static final int LOGIN_CODE_START = 1000;
    
	public static final int CODE_LOGIN_FAIL_USER_INEXISTS = LOGIN_CODE_START + 1;
	public static final int CODE_LOGIN_FAIL_PWD_INVALID = LOGIN_CODE_START + 2;
	
	public static final int CODE_CHGPWD_SUCCESS = 1010;
	public static final int CODE_CHGPWD_FAIL = 1011;
	public static final int CODE_CHGPWD_FAIL_PWD_WRONG = 1012;
	public static final int CODE_CHGPWD_FAIL_USER_INEXISTS = 1013;
	
	private static final String TAG = "ZenvorioSDK.LoginMgr";	
	
    public interface LoginMgrCallback {
        public void onCallback( int code , String msg );
    }	
    
	public static LoginMgr GetInstance() {
		if( mInstance == null ) 
			mInstance = new LoginMgr();
		return mInstance;
	}

	public LRSDK.UserInfo GetUserInfo() {
		return mUserInfo;
	}
	
	/**
	 * Saved types 3 and 2 re-enter through LRSDKDefaultImpl, which passes its hook, not
	 * necessarily the callback given here. Type 0 (nothing saved, or cleared) and any other value,
	 * such as 1, report CODE_USER_LOGIN_FAIL with LOGIN_TYPE_LOCAL.
	 */
	public void Login(LRSDK.LoginCallback loginCallback) {
		m_LoginCallback = loginCallback;
        int lastLoginType = getLastLoginType();
        if( lastLoginType == 0 ) {
            LogUtils.e(TAG, "Last Login Type Is 0: Not Support");
            if( m_LoginCallback != null ) {
                m_LoginCallback.onLoginResult(  LRSDK.CODE_USER_LOGIN_FAIL, LRSDK.LOGIN_TYPE_LOCAL, null);
            }
            return ;
        } else if (lastLoginType == LRSDK.LOGIN_TYPE_DEVICE ) {
        	LRSDKDefaultImpl.getInstance().loginFastDevice();
        	return ;
        } else if (lastLoginType == LRSDK.LOGIN_TYPE_FB ) {
        	LRSDKDefaultImpl.getInstance().loginFastFb();
        	return;
		} else {
            LogUtils.e(TAG, "Last Login Type Not Support: "+ lastLoginType);
            if( m_LoginCallback != null ) {
                m_LoginCallback.onLoginResult(  LRSDK.CODE_USER_LOGIN_FAIL, LRSDK.LOGIN_TYPE_LOCAL, null);
            }
            return ;
        }
	}
	
	/**
	 * Clears the current user first, so isLogined stays false until doFastRegister stores the new
	 * one. A null id, or one containing "CannotGetDeviceId", reports failure without saving a
	 * login type.
	 */
	public void LoginFastDevice(LRSDK.LoginCallback loginCallback) {

		m_LoginCallback = loginCallback;
		mUserInfo = null;
		Context context = LRSDKDefaultImpl.getInstance().getContext();
		String uid3rd = Util.getDeviceId( context );
		
		if( uid3rd == null || uid3rd.contains("CannotGetDeviceId") ) {
        	loginCallback.onLoginResult( LRSDK.CODE_USER_LOGIN_FAIL, LRSDK.LOGIN_TYPE_DEVICE, null);
			return ;
		}
		// The callback fires inside doFastRegister before the type is saved, so code in the
		// callback still reads the previous last login type.
		doFastRegister(uid3rd, "tourist", false,LRSDK.LOGIN_TYPE_DEVICE,loginCallback);
        SaveLastLoginType(LRSDK.LOGIN_TYPE_DEVICE);
	}
	
	public void DoLogout() {
		mUserInfo = null;
		if( m_LoginCallback != null ) {
            m_LoginCallback.onLoginResult( LRSDK.CODE_USER_LOGOUT, LRSDK.LOGIN_TYPE_LOCAL, null);
        }
	}

    /**
     * Stores 1 or 0 under the auto-login key that isAutoLogin reads back.
     */
    public void SetAutoLogin(boolean enable ) {
        LogUtils.d(TAG, "setAutoLogin " + enable  );
        Context context =   LRSDKDefaultImpl.getInstance().getContext();
        LRPreference.saveInt(context,LRPreference.LR_PREF_LOGIN_DIRECTLY, enable?1:0);
	}
	
	/**
	 * Success needs retCode 0 and a non-empty Facebook uid. Anything else, including a null user,
	 * reports CODE_USER_LOGIN_FAIL with LOGIN_TYPE_FB and leaves the saved type unchanged. The
	 * result arrives through FacebookInterface's callback, and mUserInfo stays null until then.
	 */
	public void loginFastFb(final LRSDK.LoginCallback loginCallback) {
	    
		m_LoginCallback = loginCallback;
		mUserInfo = null;		
        FacebookInterface.GetInstance().Login(false, new FacebookInterface.LoginCallback() {
            @Override
            public void onLoginResult(final FacebookInterface.FbUserInfo user, int retCode) {
                LogUtils.d(TAG, "loginFb result:" + retCode);
                if ( retCode == LRSDK.CODE_USER_LOGIN_SUCCESS && user != null && user.Uid != null && user.Uid.length() > 0 ) {
                    final String uid3rd = user.Uid;
                    doFastRegister(uid3rd, "facebook", false,LRSDK.LOGIN_TYPE_FB,loginCallback);
                    SaveLastLoginType(LRSDK.LOGIN_TYPE_FB);
                } else {
                	loginCallback.onLoginResult( LRSDK.CODE_USER_LOGIN_FAIL, LRSDK.LOGIN_TYPE_FB, null);
                }
            }
        });
	}

	public void Destroy() {
		mUserInfo = null;
	}
	
	public int getLastLoginType()
    {
        Context context =   LRSDKDefaultImpl.getInstance().getContext();
        // Returns 0 when no login type has been stored.
        int loginType = LRPreference.readInt(context, LRPreference.LR_PREF_LOGIN_TYPE,0);
		return loginType;
    }
	
	public boolean SaveLastLoginType(int type) {

        Context context =   LRSDKDefaultImpl.getInstance().getContext();

        return   LRPreference.saveInt(context,LRPreference.LR_PREF_LOGIN_TYPE, type );

	}
	
	/**
	 * Sets uid and thirdUid to the same id and sets code to success. It stores the result as the
	 * current user even when silent is true, then reports it to the callback if one is given. A
	 * silent result makes needBind return false.
	 */
	public void doFastRegister(String uid3rd, String accounttype3rd,boolean silent,  int loginType, LRSDK.LoginCallback callback) {

		LogUtils.d(TAG, "doFastRegister uid3rd=" + uid3rd + " accounttype3rd=" + accounttype3rd + " silent=" + silent);
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("accounttype", accounttype3rd));
		LogUtils.d(TAG, "doFastRegister using v2");
		LRSDK.UserInfo info = new LRSDK.UserInfo();
		info.silent = silent;
		info.thirdUid = uid3rd;
		info.uid = uid3rd;
		info.thirdAccountType = accounttype3rd;
		info.code = LoginMgr.CODE_LOGIN_SUCCESS;
        mUserInfo = info;

		if (!silent)
			mUserInfo = info;

		if( callback != null) {
			callback.onLoginResult( info.code, loginType, info);
		}

	}
	
	
	/**
	 * True only when the saved flag is 1. With no saved login type it also needs a non-empty saved
	 * password, so flag 1, type 0 and no password give false.
	 */
	private  boolean isAutoLogin() {
		Context context =   LRSDKDefaultImpl.getInstance().getContext();
		boolean autologin = LRPreference.readInt(context, LRPreference.LR_PREF_LOGIN_DIRECTLY,0)==1;
        LogUtils.d(TAG, "isAutoLogin  alex " + autologin);
		
		if( autologin ) {
			int lastType = getLastLoginType();
			if( lastType == 0 ) {
				String saved_pwd = LRPreference.readString(context, LRPreference.LR_PREF_PWD);
				if( TextUtils.isEmpty(saved_pwd) ) {
					autologin = false;
				}
			}
		}
        
        LogUtils.d(TAG, "isAutoLogin " + autologin);

		return autologin;
	}

}
