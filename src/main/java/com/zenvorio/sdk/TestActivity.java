/*
 * Sample Activity that drives LRSDK. onCreate initializes it, registers itself as the login
 * callback and sets up Google payment. Two click handlers start a Facebook login and a Google
 * purchase, and Activity results are forwarded to LRSDK so those flows can complete.
 */
package com.zenvorio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fenrevel.dragonform.R;
import com.zenvorio.sdk.pay.IPurchaseResultListener;
import com.zenvorio.sdk.pay.PurchaseResultInfo;
import com.zenvorio.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class TestActivity extends Activity implements LRSDK.LoginCallback{
	
	private static final String TAG = "TestActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LRSDK.getInstance().init(this, "test", "none","test");
		LRSDK.getInstance().setLoginCallback(this);
		LRSDK.getInstance().initGGPay(this,"");
		setContentView(R.layout.abc_action_bar_title_item);
	}

	public void OnFBLoginClick(View view){
		LRSDK.getInstance().loginFastFB();
	}
	
	/**
	 * Starts a Google purchase through LRSDK.payGG with a map holding the SKU and Uid keys; both
	 * outcomes are only logged.
	 */
	public void OnDeviceLoginClick(View view){
		Map<String, String> payMap = new HashMap<String,String>();
		payMap.put("SKU", "1213");
		payMap.put("Uid", "12312312");
		LRSDK.getInstance().payGG(this, payMap, new IPurchaseResultListener() {
			@Override
			public void OnPurchaseSuccess(PurchaseResultInfo info) {
				Log.i(TAG, "OnPurchaseSuccess");
			}
			
			@Override
			public void OnPurchaseFailed(int errorCode, String message) {
				Log.i(TAG, "OnPurchaseFailed");
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, results of flows started through LRSDK would not reach it.
		LRSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}	
	@Override
	public void onLoginResult(int code, int loginType, LRSDK.UserInfo userInfo) {
		LogUtils.i(TAG, "onLoginResult:"+code);
		// Only the success code gets its own handling; every other code is just logged by the line
		// above.
		switch(code)
		{
			case LRSDK.CODE_USER_LOGIN_SUCCESS:
				LogUtils.i(TAG, "onLoginResult Success:"+userInfo);
				break;
		}
	}
	
}
