package com.obrefen.mergetraffic;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.obrefen.mergetraffic.component.Component;
import com.obrefen.mergetraffic.component.marketchannel.MarketChannelConfigManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the bridge as UnityHostExample does. The singletons outlive a test, so the config
 * manager is set back to new before each one, and tests read ids from what was sent.
 */
abstract class HostTestBase
{
    protected Activity activity;

    @Before
    public void startBridge() throws Exception
    {
        Field inited = MarketChannelConfigManager.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        MarketChannelConfigManager.getConfig().clear();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Component.init(activity, new GLSurfaceView(activity));
    }

    protected static String sync(String name, String data) throws Exception
    {
        return UnityHostExample.fromCSharp("invokeSyncByCSharp", name, 0, data);
    }

    protected static void async(String name, int id, String data) throws Exception
    {
        UnityHostExample.fromCSharp("invokeAsyncByCSharp", name, id, data);
    }

    /** The messages logged under tag in this test, oldest first. */
    protected static List<String> logged(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The envelopes that the stand-in UnityPlayer was handed, oldest first. */
    protected static List<String> sentToUnity()
    {
        List<String> sent = new ArrayList<String>();
        for (String message : logged(UnityPlayer.TAG))
        {
            sent.add(message.substring(message.indexOf(' ') + 1));
        }
        return sent;
    }

    protected static String lastSent()
    {
        List<String> sent = sentToUnity();
        return sent.get(sent.size() - 1);
    }
}
