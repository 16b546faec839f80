/*
 * Copies a billing Purchase into a PurchaseResultInfo field by field, so one object carries the
 * identifiers, the raw JSON and its signature.
 */
package com.zenvorio.sdk.pay;

import com.zenvorio.sdk.iab.util.Purchase;

public class PurchaseResultInfoFactory
{
    public PurchaseResultInfoFactory()
    {
        
    }
    
    public static PurchaseResultInfo Build( Purchase rawInfo )
    {
        PurchaseResultInfo result = new PurchaseResultInfo();
        // The item ID is taken from the developer payload.
        result.setItemID( rawInfo.getDeveloperPayload() );
        result.setOrderID( rawInfo.getOrderId() );
        result.setPurchaseState( rawInfo.getPurchaseState() );
        result.setSku( rawInfo.getSku() );
        result.setToken( rawInfo.getToken() );
        result.setPurchaseData( rawInfo.getOriginalJson() );
        result.setDataSignature( rawInfo.getSignature() );
        return result;
    }
}
