/*
 * Runs the bridge once from start to lifecycle, printing each step. It also supplies fromCSharp,
 * which HostTestBase uses for every C# call in the tests. fromCSharp builds the envelope that C#
 * would pass and invokes the named NativeInvoker entry by reflection, so tests reach the same
 * entry points that JNI calls do. run does not extend HostTestBase, so nothing resets the
 * singletons: its ids and config state assume no earlier test ran in the same process.
 */
package com.obrefen.mergetraffic;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.obrefen.mergetraffic.component.Component;
import com.obrefen.mergetraffic.component.jni.NativeAsyncCallback;
import com.obrefen.mergetraffic.component.jni.NativeAsyncInvokeCallback;
import com.obrefen.mergetraffic.component.jni.NativeAsyncListener;
import com.obrefen.mergetraffic.component.jni.NativeInvoker;
import com.obrefen.mergetraffic.component.marketchannel.MarketChannelConfigManager;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity host. It starts the bridge as the game's activity would, then calls
 * NativeInvoker's C#-facing entries with JSON envelopes, as C# reaches them through JNI. Every
 * message sent to Unity shows as a "UnityPlayer" log line.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /**
     * The envelope is built by string concatenation. name and id go in unescaped, and data is
     * pasted in as raw JSON text, so "{}" becomes an object while "[" yields an envelope that will
     * not parse.
     */
    static String fromCSharp(String entry, String name, int id, String data) throws Exception
    {
        String json = "{\"event_name\":\"" + name + "\",\"event_id\":" + id + ",\"event_data\":" + data + "}";
        // getDeclaredMethod with setAccessible reaches the entry whatever its access. An exception
        // the entry throws arrives wrapped in InvocationTargetException.
        Method method = NativeInvoker.class.getDeclaredMethod(entry, String.class);
        method.setAccessible(true);
        Object reply = method.invoke(NativeInvoker.getInstance(), json);
        // For an entry that returns nothing, reply is null and only the envelope is printed. A
        // sync entry's string is printed and returned as well.
        System.out.println("C# -> Java " + entry + " " + json + (reply == null ? "" : " returned \"" + reply + "\""));
        return (String) reply;
    }

    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== start the bridge");
        Component.init(activity, new GLSurfaceView(activity));

        System.out.println("== set up the components (the key opens no config: it is hidden data)");
        // The key makes componentSync init the config manager, but the stubbed AESUtil cannot
        // decrypt. The channel name printed next is therefore "default".
        fromCSharp("invokeSyncByCSharp", "componentSync", 0, "{\"ChannelConfigDecKey\":\"0123456789abcdef\"}");

        System.out.println("== read the channel config");
        fromCSharp("invokeSyncByCSharp", "MarketChannelConfig", 0, "{}");
        System.out.println("channel name: " + MarketChannelConfigManager.getMarketChannelName()
                + ", inited: " + MarketChannelConfigManager.isInited());

        System.out.println("== C# calls Java, sync; an unknown name answers \"\"");
        // No listener exists for this name, so the sync call returns "".
        fromCSharp("invokeSyncByCSharp", "NoSuchEvent", 0, "{}");

        System.out.println("== C# calls Java, async");
        NativeInvoker.getInstance().addAsyncListener("Echo", new NativeAsyncListener()
        {
            @Override
            public void onInvoke(JSONObject data, NativeAsyncCallback callback)
            {
                callback.onInvoke(data);
            }
        });
        // The Echo listener sends its data straight back, which gives a reply envelope with
        // event_id 7 and state 0. The NoSuchEvent call below gets an error envelope with state 1
        // instead.
        fromCSharp("invokeAsyncByCSharp", "Echo", 7, "{\"say\":\"hello\"}");
        fromCSharp("invokeAsyncByCSharp", "NoSuchEvent", 8, "{}");

        System.out.println("== Java calls C#, and C# replies");
        NativeInvoker.getInstance().invokeCSharpAsync("AskUnity", new JSONObject("{\"q\":1}"), new NativeAsyncInvokeCallback()
        {
            @Override
            public void onInvoke(JSONObject data)
            {
                System.out.println("Java got C#'s reply: " + data);
            }
        });
        // The reply reaches AskUnity's callback only if 1 is the id that the call above was sent
        // with. The tests read that id from the sent envelope instead of assuming it.
        fromCSharp("invokeCSharpAsyncCallback", "AskUnity", 1, "{\"a\":2}");
        NativeInvoker.getInstance().InvokeCSharp("{\"event_name\":\"Hello\",\"event_data\":{}}");

        System.out.println("== ask about the pay channel");
        fromCSharp("invokeSyncByCSharp", "DynamicPayChannelName", 0, "{}");
        fromCSharp("invokeSyncByCSharp", "DynamicPayIsUse", 0, "{}");
        fromCSharp("invokeSyncByCSharp", "DynamicPayIsSupported", 0, "{}");

        System.out.println("== pay (the stand-in channel answers unpaid)");
        fromCSharp("invokeAsyncByCSharp", "DynamicPayGetSkuDetails", 9, "{\"lst\":[\"gems_10\",\"gems_50\"]}");
        // Pay sends DynamicPayOnPayFinish with isSuccess "false". The inventory query that follows
        // sends nothing to Unity.
        fromCSharp("invokeAsyncByCSharp", "DynamicPayPay", 10, "{\"productId\":\"gems_10\",\"orderId\":\"order-1\"}");
        fromCSharp("invokeAsyncByCSharp", "DynamicPayQueryInventory", 11, "{}");

        System.out.println("== forward the activity's lifecycle");
        Component.onResume();
        Component.onPause();
        Component.onActivityResult(1, Activity.RESULT_OK, new Intent("example.RESULT"));
        Component.onNewIntent(new Intent("example.NEW"));
        System.out.println("onExit: " + Component.onExit());
        Component.destroy();
    }
}
