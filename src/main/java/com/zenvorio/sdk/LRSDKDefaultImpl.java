/*
 * Singleton that keeps the SDK's configuration, current activity, orientation, role info and the
 * host's login callback, and routes work to LoginMgr, FacebookInterface and PayHelper. init must
 * run before any login: it stores the ids and the activity, initialises Facebook and builds the
 * hook callback that every login method hands to LoginMgr. LoginMgr reads the activity from
 * getContext for its preference storage. Activity lifecycle calls go to FacebookInterface, and
 * activity results go to PayHelper as well. destroy tears those down and drops the singleton, so
 * the next getInstance starts with fresh state.
 */
package com.zenvorio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvorio.sdk.fb.FacebookInterface;
import com.zenvorio.sdk.pay.IPurchaseResultListener;
import com.zenvorio.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class LRSDKDefaultImpl {


    private static final String TAG = "LRSDKDefaultImpl";
    private static LRSDKDefaultImpl mInstance = null;

    private String APPID = null;
    private String APPKEY = null;
    private String CHANNEL_ID;
    private Activity m_Activity;
    private int m_Orientation = LRSDK.ORIENTATION_PORTRAIT;
    private boolean m_AutoLogin = true;
    private boolean m_IsDbgLogEnabled = true;

    /**
     * Host callback set by setLoginCallback. The hook reads it at call time, so it may be set
     * before or after init.
     */
    private LRSDK.LRSDKCallback m_LoginCallback;
    /**
     * Wraps m_LoginCallback and is the callback LoginMgr actually receives; it stays null until
     * init runs.
     */
    private LRSDK.LoginCallback m_LoginCallbackHook;

    private static final int RESULT_OK = -1;

    public static LRSDKDefaultImpl getInstance() {
        if (mInstance == null)
            mInstance = new LRSDKDefaultImpl();
        return mInstance;
    }

    public void initGGPay(Activity activity, String pbk)
    {
        PayHelper.getInstance().init(activity, pbk);
    }
    public void payGG(Activity activity, Map<String, String> payInfo, IPurchaseResultListener listener)
    {
        // The product id must be under key "SKU"; otherwise the listener is told the purchase failed.
        if(payInfo.containsKey("SKU") == false)
        {
            LogUtils.e(TAG, "PayInfo Not Config Product ID!");
            if(listener != null){
                listener.OnPurchaseFailed(-1, "PayInfo Not Config Product ID!");
            }
            return;
        }
        String productId = payInfo.get("SKU");
        PayHelper.getInstance().PayGG(productId, listener);
    }

    public void init(Activity activity , String appId, String channelId, String clientAppKey) {
    	APPID = appId;
    	APPKEY = clientAppKey;
        m_Activity = activity;
        this.CHANNEL_ID = channelId;
        //初始化Facebook
        FacebookInterface.GetInstance().Init(m_Activity);
        // For results whose thirdAccountType is "facebook", fills thirdNickName from the last
        // Facebook user (null if there is none) before forwarding. Other results pass through
        // unchanged, and nothing is forwarded while no host callback is set.
        m_LoginCallbackHook = new LRSDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, int loginType, LRSDK.UserInfo loginInfo) {
                if( m_LoginCallback != null) {
                    if( loginInfo != null && loginInfo.thirdAccountType != null) {
                        if( loginInfo.thirdAccountType.contentEquals("facebook") ) {
                            loginInfo.thirdNickName = (FacebookInterface.GetInstance().GetLastUserInfo() == null )?null:
                                      FacebookInterface.GetInstance().GetLastUserInfo().Name;                
                        }
                    }
                    if(m_LoginCallback != null)
                        m_LoginCallback.onLoginResult(code, loginType, loginInfo);
                }
            }
        } ;
    }

    public void setActivity(Activity activity) {
        this.m_Activity = activity;
        FacebookInterface.GetInstance().setActivity( activity );
    }

    public void onCreate(Bundle savedInstanceState) {
        FacebookInterface.GetInstance().onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook sees the result first, then PayHelper, with the same arguments.
        FacebookInterface.GetInstance().onActivityResult(requestCode, resultCode, data);
        PayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState( Bundle outState ) {
        FacebookInterface.GetInstance().onSaveInstanceState(outState);
    }

    public void onPause() {
        FacebookInterface.GetInstance().onPause();
    }

    public void onResume() {
        FacebookInterface.GetInstance().onResume();
    }

    public void destroy() {
        LoginMgr.GetInstance().Destroy();
        // With mInstance set to null, a later getInstance builds a new object with no ids,
        // activity or hook, so init has to be called again before use.
        mInstance = null;
        FacebookInterface.GetInstance().onDestroy();
        PayHelper.getInstance().OnDestroy();
    }


    public void setOrientation(int orientation) {
        this.m_Orientation = orientation;
    }

    public int getOrientation() {
        return this.m_Orientation;
    }

    public void setLoginCallback(LRSDK.LoginCallback loginCallback) {
        this.m_LoginCallback = loginCallback;
    }
    /**
     * brief 按上次登录方式登录
     */
    public void login() {
        LoginMgr.GetInstance().Login(m_LoginCallbackHook);
    }
    /**
     * brief 快速游客登录
     */
    public void loginFastDevice() {
        LoginMgr.GetInstance().LoginFastDevice(m_LoginCallbackHook);
    }
    /**
     * brief 快速fb登录
     */
    public void loginFastFb() {

        LoginMgr.GetInstance().loginFastFb(m_LoginCallbackHook);
    }

    /**
     * brief  切换账号
     */
    public void switchAccount() {
        // logOut stores login type 0, so the login that follows takes LoginMgr's type-0 branch.
        // The host callback receives CODE_USER_LOGOUT (if a login ran earlier) and then
        // CODE_USER_LOGIN_FAIL with LOGIN_TYPE_LOCAL.
        logOut();
        login();
    }

    public void showLoginView() {
    }

    public void showRegWithUidView( String thirdUid  , String thirdAccountType ) {
    }
    /**
     * 是否已登录
     */
    public boolean isLogined() {
        // Checks only that a uid is present, whereas UserInfo.isLogined also requires a success
        // code.
        LRSDK.UserInfo userInfo = LoginMgr.GetInstance().GetUserInfo();
        return userInfo != null && userInfo.uid != null ;
    }

    public boolean needBind() {
        LRSDK.UserInfo userInfo = LoginMgr.GetInstance().GetUserInfo();
        return userInfo != null && userInfo.needBind() ;
    }

    public void updateRoleInfo(Map<String, String> roleInfo) {
        // Merges into the stored map: keys in roleInfo overwrite existing entries, and all other
        // keys are kept.
        for(String k:roleInfo.keySet()) {
            m_RoleInfo.put(k, roleInfo.get(k));
        }
    }

    /**
     * Returns the stored map itself, so changes made by the caller alter this singleton's role
     * info.
     */
    public Map<String, String> getRoleInfo() {
        return m_RoleInfo;
    }
    /**
     * 退出登录  (清除登录痕迹)
     */
    public void logOut() {
        LoginMgr.GetInstance().DoLogout();
        clearLogHistory();
    }
    /**
     * 清除登陆痕迹
     */
    public void clearLogHistory() {
        // Type 0 makes a later login() fail until a device or Facebook login saves a type again.
        LoginMgr.GetInstance().SaveLastLoginType(0);
          LoginMgr.GetInstance().SetAutoLogin(false);
          //注销第三方账号
        FacebookInterface.GetInstance().Logout();
    }

    public LRSDK.UserInfo getUserInfo() {
        return LoginMgr.GetInstance().GetUserInfo();
    }

    public Activity getContext() {
        return m_Activity;
    }

    public String getAppId() { return APPID; }

    /**
     * brief 设置是否输出调试log
     */
    public void setDbgLogEnabled(boolean enable) {
        m_IsDbgLogEnabled = enable;
    }

    private Map<String,String> m_RoleInfo = new HashMap<String,String>();
	private boolean m_ResolvingConnectionFailure = false;
	private static final int RC_SIGN_IN = 9001;

    public void onStop() {

    }

    public void onStart() {

    }
}
