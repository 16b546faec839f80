/*
 * Parses the purchase JSON once in the constructor and keeps the raw string and signature as
 * received, so the exact signed text stays available. Each field is read with an opt call: a
 * missing key gives an empty string, or 0 for purchaseState, rather than an exception; only text
 * that is not a JSON object throws JSONException.
 */
package com.zenvorio.sdk.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON purchase data and their signature.
 */
public class Purchase {
	private String m_OrderId;
	private String m_Sku;
	private int m_PurchaseState;
	private String m_DeveloperPayload;
	private String m_Token;
	private String m_OriginalJson;
	private String m_Signature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		m_OriginalJson = jsonPurchaseInfo;
		m_Signature = signature;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		m_OrderId = json.optString("orderId");
		m_Sku = json.optString("productId");
		m_PurchaseState = json.optInt("purchaseState");
		m_DeveloperPayload = json.optString("developerPayload");
		// The token is what IabHelper.consumeAsync passes to consumePurchase.
		m_Token = json.optString("purchaseToken");
	}

	public String getOrderId() {
		return m_OrderId;
	}

	public String getSku() {
		return m_Sku;
	}

	public int getPurchaseState() {
		return m_PurchaseState;
	}

	public String getDeveloperPayload() {
		return m_DeveloperPayload;
	}

	public String getToken() {
		return m_Token;
	}

	public String getOriginalJson() {
		return m_OriginalJson;
	}

	public String getSignature() {
		return m_Signature;
	}
}
