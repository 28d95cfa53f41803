/*
 * Relays a pluggable payment backend (IDynamicPaySpi) to the C# side through NativeInvoker. init
 * stores the backend and registers three sync events, which answer name, presence and support as
 * strings, and three async events, which start an inventory query, a SKU detail lookup or a
 * purchase. The async handlers never call their callback, so nothing is sent back on the request's
 * id. Results go to C# as separate events through onIsSupported, onGotSkuDetails and onPayFinish,
 * each a fire-and-forget invokeCSharpAsync with no callback. Every handler reads paySpi when it
 * runs, so a null backend yields "", "false" or no action instead of an error.
 */
package com.obrefen.mergetraffic.component.dynamicpay;

import com.obrefen.mergetraffic.component.jni.NativeAsyncCallback;
import com.obrefen.mergetraffic.component.jni.NativeAsyncListener;
import com.obrefen.mergetraffic.component.jni.NativeInvoker;
import com.obrefen.mergetraffic.component.jni.NativeSyncListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表 Dynamic Pay 的入口
 *
 */
public class DynamicPayAgent
{

    private static DynamicPayAgent INSTANCE;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized DynamicPayAgent getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new DynamicPayAgent();
        }
        return INSTANCE;
    }

    private IDynamicPaySpi paySpi;

    /**
     * Call once: NativeInvoker keeps the first listener per event name, so a second init only
     * changes paySpi, which the listeners already registered will read.
     */
    public void init(IDynamicPaySpi spi)
    {
        paySpi = spi;

        NativeInvoker.getInstance().addSyncListener("DynamicPayChannelName", new NativeSyncListener()
        {
            @Override
            public String onInvoke(JSONObject data)
            {
                return paySpi != null ? paySpi.getName() : "";
            }
        });

        NativeInvoker.getInstance().addSyncListener("DynamicPayIsUse", new NativeSyncListener()
        {
            @Override
            public String onInvoke(JSONObject data)
            {
                // Reports whether a backend was given to init, as "true" or "false", whether or
                // not it supports payment.
                return Boolean.toString(paySpi != null);
            }
        });

        NativeInvoker.getInstance().addSyncListener("DynamicPayIsSupported", new NativeSyncListener()
        {
            @Override
            public String onInvoke(JSONObject data)
            {
                boolean result = (paySpi != null && paySpi.isSupported());
                return result ? "true" : "false";
            }
        });

        NativeInvoker.getInstance().addAsyncListener("DynamicPayQueryInventory", new NativeAsyncListener()
        {
            @Override
            public void onInvoke(JSONObject data, NativeAsyncCallback callback)
            {
                if (paySpi != null)
                {
                    // The call starts the query and its result is not returned here; the callback
                    // argument stays unused.
                    paySpi.queryInventoryAndConsume();
                }
            }
        });


        NativeInvoker.getInstance().addAsyncListener("DynamicPayGetSkuDetails", new NativeAsyncListener()
        {
            @Override
            public void onInvoke(JSONObject data, NativeAsyncCallback callback)
            {
                // Expects data like {"lst":["sku_a","sku_b"]}, which yields the list [sku_a,
                // sku_b] in the same order.
                List<String> skuList = new ArrayList<String>();
                try
                {
                    JSONArray jsonSkuList = data.optJSONArray("lst");
                    for (int i = 0; i < jsonSkuList.length(); i++)
                    {
                        skuList.add(jsonSkuList.getString(i));
                    }
                }
                catch (JSONException e)
                {
                    // If reading an entry fails, the entries read so far are still passed to the
                    // backend below.
                    e.printStackTrace();
                }

                if (paySpi != null)
                {
                    paySpi.getSkuDetails(skuList);
                }
            }
        });

        NativeInvoker.getInstance().addAsyncListener("DynamicPayPay", new NativeAsyncListener()
        {
            @Override
            public void onInvoke(JSONObject data, NativeAsyncCallback callback)
            {
                // optString gives "" for a missing key, so the backend receives empty strings,
                // never null.
                String productId = data.optString("productId");
                String orderId = data.optString("orderId");
                if (paySpi != null)
                {
                    paySpi.pay(productId, orderId);
                }
            }
        });
    }

    /**
     * The flag is sent as the string "true" or "false", not as a JSON boolean.
     */
    public void onIsSupported(Boolean isSupported)
    {
        JSONObject data = new JSONObject();
        try
        {
            data.put("isSupported", Boolean.toString(isSupported));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        NativeInvoker.getInstance().invokeCSharpAsync("DynamicPayOnIsSupported", data, null);
    }

    public void onGotSkuDetails(Boolean isSuccess, List<DPSkuInfo> skuInfos)
    {
        JSONObject data = new JSONObject();
        try
        {
            data.put("isSuccess", Boolean.toString(isSuccess));
            // On failure only isSuccess ("false") is sent and the infos array is left out
            // entirely, so skuInfos is read only on success.
            if (isSuccess)
            {
                JSONArray array = new JSONArray();
                for (DPSkuInfo info : skuInfos)
                {
                    JSONObject jinfo = new JSONObject();
                    jinfo.put("productId", info.productId);
                    jinfo.put("price", info.price);
                    jinfo.put("priceCurrencyCode", info.priceCurrencyCode);
                    jinfo.put("title", info.title);
                    jinfo.put("description", info.description);
                    array.put(jinfo);
                }
                data.put("infos", array);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        NativeInvoker.getInstance().invokeCSharpAsync("DynamicPayOnGotSkuDetails", data, null);
    }

    public void onPayFinish(
            Boolean isSuccess,
            Boolean isRecovery,
            String productId,
            String orderId,
            String channelOrderId,
            String token,
            String timestamp,
            String packageName)
    {
        // Both flags are sent as strings; isRecovery goes under the key "bIsRecovery". org.json
        // drops a key whose value is null, so null strings are simply absent from the payload.
        JSONObject data = new JSONObject();
        try
        {
            data.put("isSuccess", Boolean.toString(isSuccess));
            data.put("bIsRecovery", Boolean.toString(isRecovery));
            data.put("productId", productId);
            data.put("orderId", orderId);
            data.put("channelOrderId", channelOrderId);
            data.put("token", token);
            data.put("timestamp", timestamp);
            data.put("packageName", packageName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        NativeInvoker.getInstance().invokeCSharpAsync("DynamicPayOnPayFinish", data, null);
    }

}
