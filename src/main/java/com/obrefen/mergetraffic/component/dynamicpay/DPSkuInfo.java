package com.obrefen.mergetraffic.component.dynamicpay;

/**
 * One product's details, as DynamicPayAgent.onGotSkuDetails sends them to C#.
 */
public class DPSkuInfo
{
    public String productId;
    public String price;
    public String priceCurrencyCode;
    public String title;
    public String description;
}
