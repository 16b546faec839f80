package com.zenvorio.sdk.iab.util;

/**
 * The outcome of a billing operation: the billing service's response code, or one of IabHelper's
 * own, and a message.
 */
public class IabResult {
	private int m_Response;
	private String m_Message;

	public IabResult(int response, String message) {
		m_Response = response;
		m_Message = message;
	}

	public int getResponse() {
		return m_Response;
	}

	public boolean isSuccess() {
		return m_Response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + m_Message + " (response: " + m_Response + ")";
	}
}
