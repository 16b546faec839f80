/*
 * Callbacks for a purchase outcome: success with its details, or a failure code and message.
 */
package com.zenvorio.sdk.pay;

public interface IPurchaseResultListener 
{
    void OnPurchaseSuccess(PurchaseResultInfo info);
    void OnPurchaseFailed(int responseCode, String message);
}
