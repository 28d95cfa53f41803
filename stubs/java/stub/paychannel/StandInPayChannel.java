/*
 * Stand-in for a billing service's pay channel, which is not rebuilt here. Component.initPlugin
 * creates it through META-INF/services. It always answers unpaid: nothing is ever bought or owned.
 */
package stub.paychannel;

import android.content.Intent;
import android.util.Log;

import com.obrefen.mergetraffic.component.Component;
import com.obrefen.mergetraffic.component.IPlugin;
import com.obrefen.mergetraffic.component.dynamicpay.DPSkuInfo;
import com.obrefen.mergetraffic.component.dynamicpay.DynamicPayAgent;
import com.obrefen.mergetraffic.component.dynamicpay.IDynamicPaySpi;

import java.util.ArrayList;
import java.util.List;

public class StandInPayChannel implements IPlugin, IDynamicPaySpi
{
    public static final String TAG = "StandInPayChannel";

    public StandInPayChannel()
    {
        DynamicPayAgent.getInstance().init(this);
        DynamicPayAgent.getInstance().onIsSupported(true);
    }

    @Override
    public String getName()
    {
        return "standin";
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    @Override
    public void queryInventoryAndConsume()
    {
        Log.i(TAG, "queryInventoryAndConsume: nothing owned");
    }

    @Override
    public void getSkuDetails(List<String> skuList)
    {
        List<DPSkuInfo> infos = new ArrayList<DPSkuInfo>();
        for (String id : skuList)
        {
            DPSkuInfo info = new DPSkuInfo();
            info.productId = id;
            info.price = "";
            info.priceCurrencyCode = "";
            info.title = "";
            info.description = "";
            infos.add(info);
        }
        DynamicPayAgent.getInstance().onGotSkuDetails(true, infos);
    }

    @Override
    public void pay(String productId, String orderId)
    {
        DynamicPayAgent.getInstance().onPayFinish(false, false, productId, orderId, "", "",
                Long.toString(System.currentTimeMillis()), Component.getMainActivity().getPackageName());
    }

    @Override
    public void onResume()
    {
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause()
    {
        Log.i(TAG, "onPause");
    }

    @Override
    public Boolean onExit()
    {
        Log.i(TAG, "onExit");
        return true;
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    @Override
    public void onNewIntent(Intent data)
    {
        Log.i(TAG, "onNewIntent " + data);
    }
}
