/*
 * Plain mutable holder for one completed purchase's fields. PurchaseResultInfoFactory fills it
 * from a billing Purchase, and it is the type that IPurchaseResultListener.OnPurchaseSuccess
 * receives.
 */
package com.zenvorio.sdk.pay;

public class PurchaseResultInfo
{
    /**
     * Raw purchase JSON as received, kept with m_DataSignature, the signature over that JSON.
     */
    private String m_PurchaseData;
    private String m_DataSignature;
    /**
     * Holds what the factory copies from the developer payload, not a store-side item id.
     */
    private String m_ItemID;
    private String m_OrderID;
    /**
     * Stays 0 unless set, since int fields default to 0.
     */
    private int    m_PurchaseState;
    private String m_Sku;
    private String m_Token;
    
    public String getPurchaseData()
    {
        return m_PurchaseData;
    }

    public void setPurchaseData( String PurchaseData )
    {
        m_PurchaseData = PurchaseData;
    }

    public String getDataSignature()
    {
        return m_DataSignature;
    }

    public void setDataSignature( String DataSignature )
    {
        m_DataSignature = DataSignature;
    }

    public PurchaseResultInfo()
    {
        
    }
    
    /**
     * Fills only the five identity fields; purchase data and signature stay null until their
     * setters run.
     */
    public PurchaseResultInfo( String itemID, String orderID, int purchaseState, String sku, String token )
    {
        this.m_ItemID = itemID;
        this.m_OrderID = orderID;
        this.m_PurchaseState = purchaseState;
        this.m_Sku = sku;
        this.m_Token = token;
    }
    
    public String getItemID()
    {
        return m_ItemID;
    }

    public void setItemID( String m_ItemID )
    {
        this.m_ItemID = m_ItemID;
    }

    public String getOrderID()
    {
        return m_OrderID;
    }

    public void setOrderID( String m_OrderID )
    {
        this.m_OrderID = m_OrderID;
    }

    public int getPurchaseState()
    {
        return m_PurchaseState;
    }

    public void setPurchaseState( int m_PurchaseState )
    {
        this.m_PurchaseState = m_PurchaseState;
    }

    public String getSku()
    {
        return m_Sku;
    }

    public void setSku( String m_Sku )
    {
        this.m_Sku = m_Sku;
    }

    public String getToken()
    {
        return m_Token;
    }

    public void setToken( String m_Token )
    {
        this.m_Token = m_Token;
    }
}
