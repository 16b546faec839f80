/*
 * Holds the shared constants for the Unity bridge. These are the name of the Unity object that
 * receives messages, the method names called on it, and the "0"/"1" result codes. They also cover
 * payment result codes, preference keys and bit-valued game event codes.
 */
package com.zenvorio.game;

public class Defines {
	
//Mono Method Response.
	 
	public static final String MONO_SDK_HANDLER = "SDKHandler";
	
	/**
	 * The string values, not the constant names, are the Unity method names. For example,
	 * Method_OnLoginResponse sends "OnSDKLoginResult".
	 */
	public static final String Method_OnSDKInitResult = "OnSDKInitResult";
	public static final String Method_OnLoginResponse = "OnSDKLoginResult";
	public static final String Method_OnPayResponse = "OnSDKPayResult";
	public static final String Method_OnLogout = "OnSDKLogout";
	public static final String Method_OnAntiAddiction = "OnSDKAntiAddictionResult";
	
	public static final String Method_SetSupport3rdAchievement = "SetSupport3rdAchievement";

	public static final String ACTION_RESTART_GAME = "com.zenvorio.game.restart";
	
	public static final String Method_OnShare2SocialPlatformResult = "OnShare2SocialPlatformResult";
	public static final String Method_OnInviteSocialFriendResult = "OnInviteSocialFriendResult";
	public static final String Method_OnFollow2SocialPlatformResult = "OnFollow2SocialPlatformResult";
	public static final String Method_OnAppraiseGameResult = "OnAppraiseGameResult";
	public static final String Method_OnLocalLoginInfoInvalid = "OnLocalLoginInfoInvalid";
	public static final String Method_OnJump2SocialPageResult = "OnJump2SocialPageResult";
	
	public static final String Method_OnAppVersionCheckResult = "OnAppVersionCheckResult";
	/**
	 * These are sent as the message argument; BaseSDKManager sends "0" for immediate success.
	 */
	public static final String Method_Param_Success = "0";
	public static final String Method_Param_Failed = "1";
	
	public static final String Method_OnGetuiClientIdResponse = "OnGetuiClientIdResponse";
	public static final String Method_OnGeTuiMessageReceived = "OnGeTuiMessageReceived";
	public static final String Method_OnGeTuiGetClientId = "OnGeTuiGetClientId";
	public static final String Method_OnPurchaseSuccess = "OnPurchaseSuccess";
	
	public static final String Method_OnBackPressed = "OnBackPressed";
	
	/**
	 * Payment outcomes run from -1 (none) through 4, with 0 meaning success.
	 */
	public static final int PayResultTypeNone = -1;
	public static final int PayResultTypeSucceed = 0;
	public static final int PayResultTypeCancel = 1;
	public static final int PayResultTypeFailed = 2;
	public static final int PayResultTypeWaitting = 3;
	public static final int PayResultTypeTokenTimeout = 4;
	
	/**
	 * Key names used to record game state; BaseSDKManager removes the same restart key by its
	 * literal value.
	 */
	public static final String KEY_IS_BASE_GAME_ACTIVITY_ALIVE = "is_base_game_activity_alive";
	
	//Game Status Key
	public static final String KEY_RESTART_STATE = "zenvorio_restart";
	public static final String KEY_LAST_START_VERSION = "zenvorio_start_version";
	
	/**
	 * Each event code is a distinct power of two from 1 to 64, so no two share a bit; 16 is
	 * declared after 32.
	 */
	public static final int GameEvent_LoginSuccess = 1;//登录成功
	public static final int GameEvent_GetGift = 2;//打开礼包
	public static final int GameEvent_OpenUCenter = 4;//打开个人资料界面
	public static final int GameEvent_RecordRechargeSuccess = 8;//充值成功
	public static final int GameEvent_OpenAchieveView = 32;//打开成就界面
	public static final int GameEvent_ArchieveAchievement = 16;
	public static final int GameEvent_RemarketingReporter = 64;
}
