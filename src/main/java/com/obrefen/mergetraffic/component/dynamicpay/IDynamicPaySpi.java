package com.obrefen.mergetraffic.component.dynamicpay;

import java.util.List;

/**
 * A pay channel. It reports its results through DynamicPayAgent's on* methods.
 */
public interface IDynamicPaySpi
{
    String getName();

    boolean isSupported();

    void queryInventoryAndConsume();

    void getSkuDetails(List<String> skuList);

    void pay(String productId, String orderId);
}
