/*
 * Wraps one IabHelper for in-app billing. init builds the helper with the given key and starts its
 * asynchronous setup. PayGG launches a purchase, consumes each successful one right away, and
 * reports the outcome through an IPurchaseResultListener. The hosting Activity must forward
 * onActivityResult here so a purchase flow can finish, and OnDestroy releases the helper.
 */
package com.zenvorio.sdk;

import android.app.Activity;
import android.content.Intent;

import com.zenvorio.sdk.iab.util.IabHelper;
import com.zenvorio.sdk.iab.util.IabResult;
import com.zenvorio.sdk.iab.util.Purchase;
import com.zenvorio.sdk.pay.IPurchaseResultListener;
import com.zenvorio.sdk.pay.PurchaseResultInfoFactory;
import com.zenvorio.sdk.utils.LogUtils;

public class PayHelper {

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static PayHelper s_Instance;
	/**
	 * Activity captured by init; it hosts the purchase UI and is the thread target for
	 * onActivityResult.
	 */
	private Activity m_Activity;
	/**
	 * Null until init and again after OnDestroy; the other methods dereference it, so init must
	 * run first.
	 */
	private IabHelper m_IabHelper;
	
	private static final String TAG = "#LR:PayHelper";
	
	public static PayHelper getInstance(){
		
		if (s_Instance == null){
			s_Instance = new PayHelper();			
		}
		
		return s_Instance;
	}
	
	public void init(Activity activity, String pbKey){
		// A second init disposes the earlier helper and its service binding first.
		OnDestroy();
		m_Activity = activity;
		
		LogUtils.e(TAG,"IabSetup Begin");
		m_IabHelper = new IabHelper(m_Activity, pbKey);
		
		// Setup runs asynchronously and its result is only logged, so callers of init never learn
		// whether setup failed.
		m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				if(result.isSuccess())
				{
					LogUtils.e(TAG,"IabSetupFinished Success");
				}
				else
				{
					LogUtils.e(TAG,"IabSetupFinished Failed:" + result);
				}
			}
		});
	}
	
	public void OnDestroy(){
		if(m_IabHelper != null)
		{
			try {
				// dispose throws while an asynchronous operation is still running; the exception
				// is printed and the reference is dropped anyway.
				m_IabHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			m_IabHelper = null;
		}
	}
	
	public void ConsumeAsync(Purchase info){
		try {
			// The consumption outcome is only logged and is not passed to any listener.
			m_IabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
				
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					LogUtils.i(TAG,"onConsumeFinished");
				}
			});
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
		
	}
	
	public void PayGG(String sku, final IPurchaseResultListener listener){
		
		try {
			// 10001 is the request code for the purchase Activity; onActivityResult hands every
			// result to handleActivityResult, which ends this flow and fires the listener below.
			m_IabHelper.launchPurchaseFlow(m_Activity,sku,10001,
					new IabHelper.OnIabPurchaseFinishedListener() {
						@Override
						public void onIabPurchaseFinished(IabResult result,Purchase info) {
							LogUtils.d(TAG, "onIabPurchaseFinished:"+result.isSuccess());
							if(listener != null)
							{
								if(result.isSuccess()){
									// Consuming the purchase before success is reported lets the
									// same SKU be bought again.
									ConsumeAsync(info);
									listener.OnPurchaseSuccess(PurchaseResultInfoFactory.Build(info));
								}else{
									// The IabResult response code is passed through as the failure
									// code.
									listener.OnPurchaseFailed(result.getResponse(), "Google Iab Failed!");
								}
							}
						}
			});
		} catch (IabHelper.IabAsyncInProgressException e) {
			// A flow already in progress and any other exception are both reported to the listener
			// as failure code -1.
			LogUtils.e(TAG,"Error In Pay Google");
			e.printStackTrace();
			if(listener != null){
				listener.OnPurchaseFailed(-1, "Google Iab Failed For Exception!");
			}
		}catch (Exception e){
			LogUtils.e(TAG,"Error In Pay Google");
			e.printStackTrace();
			if(listener != null){
				listener.OnPurchaseFailed(-1, "Google Iab Failed For Exception!");
			}
		}
	}
	
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		LogUtils.d(TAG, "onActivity Result");
		// handleActivityResult runs on the stored Activity's UI thread, not on the caller's
		// thread.
		m_Activity.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				m_IabHelper.handleActivityResult(requestCode, resultCode, data);
			}
		});
		
	}
}
