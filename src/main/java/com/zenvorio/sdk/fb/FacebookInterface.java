/*
 * Drives Facebook login, link sharing and game requests through one shared instance. Login, Feed
 * and Request each record a pending action and call GetToken. GetToken reuses the current access
 * token when it is valid and, for anything but login, already grants publish_actions; otherwise it
 * starts a publish-permission login whose callback stores the new token. GetUserInfoByToken then
 * fetches the user's id and name with a Graph me request, and HandleUserInfoByPendingAction
 * finishes the recorded action. Init must run first, the host Activity must forward
 * onActivityResult, and the pending action survives through onSaveInstanceState and onCreate.
 */
package com.zenvorio.sdk.fb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.zenvorio.sdk.utils.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookInterface {	
	private static final String 						TAG = "#LR:FacebookInterface";
	private static FacebookInterface 					s_Instance;
	protected Activity 									m_Activity;
	/**
	 * Shared by the login, share and request callbacks registered in Init; none of them fire
	 * unless onActivityResult feeds it.
	 */
	private CallbackManager 							m_CallbackManager;
	
	protected AccessToken 								m_AccessToken;
	/**
	 * Filled from a Graph me response or a login notification, and null after any failure.
	 */
	protected FbUserInfo								m_LastUserInfo;
	protected LoginCallback								m_LoginCallback;
	protected GameRequestDialog 						m_RequestDialog;
	protected ShareDialog                               m_ShareDialog;
	protected FeedCallback								m_FeedCallback;
	protected InviteCallback							m_RequestCallback;
	
	private boolean										m_HasInit;
	private boolean 									m_LoginSilent;
	private Map<String, String>                         m_FeedInfo;
	private Map<String, String>                         m_RequestInfo;
	
	/**
	 * Bundle key under which the pending action name is saved and restored.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.zenvorio.sdk.third.fb.any:PendingAction";
	/**
	 * Names the flow that is waiting for a token; after user info arrives, only LOGIN, REQUEST and
	 * FEED have a handler.
	 */
	private enum PendingAction {
		NONE,
		LOGIN,
		REQUEST,
		FEED,
		POST_STATUS_UPDATE,
		POST_PHOTO
	}
	
	public static class FbUserInfo
	{
		public String 	Uid;
		public String 	Name;
		
		public String GetUID(){
			return Uid;
		}
	}
	
	public interface LoginCallback
	{
		public void onLoginResult(FbUserInfo facebookUser,int code);
	}
	
	public interface FeedCallback
	{
		/*
		 -1:出错
		-2:用户取消
		0:分享成功
		*/
		public void onFeedResult(int code);
	}
	
	public interface InviteCallback
	{
		/*
		正数:和多少人成功
		-1:出错
		-2:用户取消
		0:邀请成功
		*/
		public void onInviteResut(int peoples);
	}
	
	/**
	 * Last recorded action; each Login, Feed or Request call overwrites it, so only the most
	 * recent one is finished.
	 */
	protected PendingAction 			m_PendingAction = PendingAction.NONE;
	
	public FacebookInterface(){
		m_LoginSilent = true;
		m_HasInit = false;
	}
	
	public static FacebookInterface GetInstance(){
		if(s_Instance == null){
			s_Instance = new FacebookInterface();
		}
		return s_Instance;
	}
	
	public FbUserInfo GetLastUserInfo(){
		return m_LastUserInfo;
	}
	
	/**
	 * Only the first call takes effect; later calls keep the first Activity and only log a
	 * warning.
	 */
	public void Init(Activity activity){
		if(CheckInit()){
			LogUtils.w(TAG, "Already Init Facebook SDK!");
		}else{
			m_HasInit = true;
			LogUtils.i(TAG, "Init Facebook SDK!");
			m_Activity = activity;
			FacebookSdk.sdkInitialize(m_Activity.getApplicationContext());
			m_CallbackManager = CallbackManager.Factory.create();	
			RegisterFacebookLoginListener();
			InitShareDialog();
			InitRequestDialog();
		}
	}

	/**
	 * Unlike Feed and Request, login accepts a cached valid token without checking
	 * publish_actions.
	 */
	public void Login(boolean silent,LoginCallback callback){
		LogUtils.d(TAG,"login");
		m_LoginSilent 	= silent;
		m_LoginCallback = callback;
		m_PendingAction = PendingAction.LOGIN;
		//检测登录状态
		GetToken();
	}
	
	/**
	 * Clears the SDK's current token so the next GetToken starts a fresh login; m_LastUserInfo is
	 * left as it is.
	 */
	public void Logout(){
		LogUtils.d(TAG,"logout");
		AccessToken.setCurrentAccessToken(null);
	}
	
	/**
	 * The callback is stored at once, while the info, the pending action and the token check are
	 * set on the UI thread.
	 */
	public void Feed(final Map<String, String> info,FeedCallback callback){
		m_FeedCallback = callback;
		m_Activity.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				m_FeedInfo 		= info;
				m_PendingAction = PendingAction.FEED;
				//检测登录状态
				GetToken();
			}
		});
	}
	
	/**
	 * Only the Message key is filled in, so DoRequest later finds no ToIds, ActionType or
	 * ObjectId.
	 */
	public void Request(final String message,final InviteCallback callback){
		LogUtils.d(TAG, " request message="+message);
		m_RequestCallback = callback;
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_RequestInfo = new HashMap<String,String>();
				m_RequestInfo.put("Message", message);
				m_PendingAction = PendingAction.REQUEST;
				GetToken();
			}
		});
		
	}
	
	/**
	 * Shows the app invite dialog only when the SDK reports it can; this path has no callback, so
	 * the caller hears nothing either way.
	 */
	public void Invite(final String appLinkUrl,final String previewImageUrl){
		m_Activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if (AppInviteDialog.canShow()) {
				    AppInviteContent content = new AppInviteContent.Builder()
				            .setApplinkUrl(appLinkUrl)
				            .setPreviewImageUrl(previewImageUrl)
				            .build();
				    AppInviteDialog.show(m_Activity, content);
				}
			}
		});
	}
	
	
	protected void InitRequestDialog(){
		m_RequestDialog = new GameRequestDialog(m_Activity);
		m_RequestDialog.registerCallback(m_CallbackManager,  new FacebookCallback<GameRequestDialog.Result>() {
				 public void onSuccess(GameRequestDialog.Result result) {
					 LogUtils.d(TAG,"request result ok ");
					 if(m_RequestCallback != null){
						 // Reports the recipient count; for example, a request sent to three
						 // friends gives 3.
						 m_RequestCallback.onInviteResut(result.getRequestRecipients().size());
					 }
		         }

		         public void onCancel() {
		        	 LogUtils.d(TAG,"req result cancel");
		        	 if(m_RequestCallback != null){
		        		 m_RequestCallback.onInviteResut(-2);
					 }
		         }

		         public void onError(FacebookException error) {
		        	 LogUtils.d(TAG,"req result failed: " + error.getLocalizedMessage());
		        	 if(m_RequestCallback != null){
		        		 m_RequestCallback.onInviteResut(-1);
					 }
		         }
	        });
	}
	
	protected void InitShareDialog(){
		m_ShareDialog = new ShareDialog(m_Activity);
		m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>() {
            public void onCancel() {
            	LogUtils.d(TAG,"Share Canceled");
            	if(m_FeedCallback != null){
					 m_FeedCallback.onFeedResult(-2);
				 }
            }

            public void onError(FacebookException error) {
            	LogUtils.d(TAG,String.format("Share Error: %s", error.getLocalizedMessage()));
            	if(m_FeedCallback != null){
					 m_FeedCallback.onFeedResult(-1);
				 }
            }

            public void onSuccess(Sharer.Result result) {
                LogUtils.d("HelloFacebook", "Success!");
                if(m_FeedCallback != null){
					 m_FeedCallback.onFeedResult(0);
				 }
            }
        });
	}
	
	protected void RegisterFacebookLoginListener(){
		// Success, error and cancel all continue in GetUserInfoByToken. Clearing the token on
		// error and cancel makes it report failure to whichever callback the pending action
		// selects.
		LoginManager.getInstance().registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				LogUtils.i(TAG,"OnLoginSuccess");
				m_AccessToken = result.getAccessToken();
				GetUserInfoByToken();
			}
	
			@Override
			public void onError(FacebookException error) {
				LogUtils.e(TAG,"OnLoginError:"+error.getLocalizedMessage());
				m_AccessToken = null;
				GetUserInfoByToken();
			}
			
			@Override
			public void onCancel() {
				LogUtils.e(TAG,"OnLoginCancel:");
				m_AccessToken = null;
				GetUserInfoByToken();
			}
		});
	}

	/**
	 *  @description 得到Token；缓存的Token仅在登录或已有 publish_actions 授权时直接使用
	 * 
	 */
	private void GetToken(){
		LogUtils.d(TAG,"getToken");
		// Example: a Feed call with a valid token that lacks publish_actions fails the permission
		// check and starts a publish login, while a Login call with the same token goes straight
		// to GetUserInfoByToken.
		m_AccessToken = AccessToken.getCurrentAccessToken();
		if(m_AccessToken == null || m_AccessToken.isExpired()
				|| (m_PendingAction != PendingAction.LOGIN && !HasPublishPermission())){
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtils.d(TAG,"getToken by logInWithPublishPermissions");
					// The result comes back through the listener registered in
					// RegisterFacebookLoginListener.
					LoginManager.getInstance().logInWithPublishPermissions(m_Activity, Arrays.asList("publish_actions"));
				}
			});
		}else{
			LogUtils.d(TAG,"getToken cached");
			GetUserInfoByToken();
		}
	}
	
	private boolean HasPublishPermission(){
		// Reads the SDK's current token, not m_AccessToken; with no token, permission is treated
		// as absent.
		AccessToken token = AccessToken.getCurrentAccessToken();
		if(token != null){
			return AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
		}else{
			return false;
		}
	}
	
	private void GetUserInfoByToken(){
		if(m_AccessToken == null)
		{
			//验证不通过或者取消
			m_LastUserInfo = null;
			
			// A failed FEED tells the feed callback, a failed REQUEST the request callback, anything
			// else the login callback.
			if(m_PendingAction == PendingAction.FEED){
				if(m_FeedCallback != null){
					m_FeedCallback.onFeedResult(-1);
				}
			}else if(m_PendingAction == PendingAction.REQUEST){
				if(m_RequestCallback != null){
					m_RequestCallback.onInviteResut(-1);
				}
			}else{
				NotifyLoginResult(null, -1);
			}
			LogUtils.d(TAG,"GetUserInfoByToken NULL");
		}else{
			LogUtils.d(TAG,"GetUserInfoByToken requestme");
			// The me request runs asynchronously. Its callback resets m_LastUserInfo first, so a
			// null user object leaves it null and the pending action sees a failure.
			GraphRequest request = GraphRequest.newMeRequest(
				m_AccessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						LogUtils.d(TAG,"GetUserInfoByToken requestme ok");
						m_LastUserInfo = null;
						if(user != null){
							m_LastUserInfo 			= new FbUserInfo();
							m_LastUserInfo.Uid 		= user.optString("id");
							m_LastUserInfo.Name 	= user.optString("name");
						}
						HandleUserInfoByPendingAction();
					}
				});
			request.executeAsync();
		}
	}
	
	private void HandleUserInfoByPendingAction(){
		LogUtils.d(TAG,"HandleUserInfoByPendingAction:"+m_PendingAction);
		switch(m_PendingAction)
		{
			case LOGIN:
				// Login reports 0 when user info was read and -1 otherwise.
				NotifyLoginResult(m_LastUserInfo,m_LastUserInfo == null?-1:0);
				break;
			case REQUEST:
				DoRequest();
				break;
			case FEED:
				DoFeed();
				break;
		}
	}
	
	protected void DoRequest(){
		// Both user info and request data are required; if either is missing, the request callback
		// gets -1 at once.
		if(m_LastUserInfo != null && m_RequestInfo != null){
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtils.d(TAG,"request dialog now");
		            String toIds = m_RequestInfo.get("ToIds");
		            String actionType = m_RequestInfo.get("ActionType");
		            String objId = m_RequestInfo.get("ObjectId");
					GameRequestContent.Builder cb = new GameRequestContent.Builder();
					if(toIds != null){
						cb.setTo(toIds);
					}
					if(actionType != null){
						// ActionType mapping: askfor gives ASKFOR, send gives SEND, and any other
						// value sets no type. A missing value gives TURN, which is what every
						// Request call produces, since it stores only Message.
						if(actionType.contentEquals("askfor")){
							cb.setActionType(GameRequestContent.ActionType.ASKFOR);
						}
						else if(actionType.contentEquals("send")){
							cb.setActionType(GameRequestContent.ActionType.SEND);
						}
					}else{
						cb.setActionType(GameRequestContent.ActionType.TURN);
					}
					if(objId != null){
						cb.setObjectId(objId);
					}
					cb.setMessage(m_RequestInfo.get("Message"));
					
					
					// The dialog's outcome reaches the callback registered in InitRequestDialog.
					m_RequestDialog.show(cb.build());
				}
			});
		}else{
			LogUtils.d(TAG,"request failed");
			if(m_RequestCallback != null){
				m_RequestCallback.onInviteResut(-1);
			}
		}
	}
	

	protected void DoFeed(){
		// Sharing needs user info, feed data and a share dialog able to show link content; if any
		// is missing, the feed callback gets -1.
		boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
		if(m_LastUserInfo != null && m_FeedInfo != null && canShow){
			if(canShow){
				LogUtils.d(TAG,"feed can show now");
				String imgUrl = m_FeedInfo.get("ImageUrl");
				// Title, Desc and Url are always read, and ImageUrl is added only when present.
				final ShareLinkContent.Builder cb = new ShareLinkContent.Builder()
							.setContentTitle		(m_FeedInfo.get("Title"))
							.setContentDescription  (m_FeedInfo.get("Desc"))
							.setContentUrl			(Uri.parse(m_FeedInfo.get("Url")));
				if(imgUrl != null){
					cb.setImageUrl(Uri.parse(imgUrl));
				}
				
				LogUtils.d(TAG," Title=" + m_FeedInfo.get("Title"));
				LogUtils.d(TAG," Desc=" + m_FeedInfo.get("Desc"));
				LogUtils.d(TAG," Url=" + m_FeedInfo.get("Url"));
				LogUtils.d(TAG," ImageUrl=" + m_FeedInfo.get("ImageUrl"));
				m_Activity.runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						// The dialog is shown on the UI thread whichever thread DoFeed runs on.
						m_ShareDialog.show(cb.build());
					}
				});
			}
		}else{
			if(m_FeedCallback != null){
				m_FeedCallback.onFeedResult(-1);
			}
			LogUtils.d(TAG,"feed failed."+m_FeedInfo+"/"+canShow);
		}
	}
	
	protected void NotifyLoginResult(FbUserInfo user,int code){
		// Stores the user before notifying; a null user always yields -1, whatever code was
		// passed.
		m_LastUserInfo = user;
		if(user == null)
		{
			//验证不通过或者取消
			if(m_LoginCallback != null){
				LogUtils.d(TAG,"Notify OnLoginCallback.onLoginResult Code: -1");
				m_LoginCallback.onLoginResult(user, -1);
			}
		}else{
			if(m_LoginCallback != null){
				LogUtils.d(TAG,"Notify OnLoginCallback.onLoginResult:"+code);
				m_LoginCallback.onLoginResult(user, code);
			}
		}
	}
	
	protected boolean CheckInit(){
		return m_HasInit;
	}

	public void setActivity(Activity activity) {
		m_Activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Restores the action saved by onSaveInstanceState; without saved state the current value
		// is kept.
		if(savedInstanceState != null){
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			m_PendingAction = PendingAction.valueOf(name);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d(TAG,"onActivityResult");
		// Must run for every result of the host Activity, because it delivers login, share and
		// request outcomes to their callbacks.
		m_CallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		LogUtils.d(TAG,"onSaveInstanceState");
		// Saved by enum name so onCreate can restore it with valueOf.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, m_PendingAction.name());
	}
	
}
