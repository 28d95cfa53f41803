/*
 * Connects the Unity-side native bridge to a set of plugins discovered through ServiceLoader and
 * relays activity lifecycle events to them. init must run first: it stores the activity and GL
 * view, sets up NativeInvoker, and registers the "componentSync" sync event. Plugins are loaded
 * only when that event arrives from the C# side, after an optional channel config key has been
 * handed to MarketChannelConfigManager. Until then the plugin list is empty, so every lifecycle
 * forwarder does nothing.
 */
package com.obrefen.mergetraffic.component;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obrefen.mergetraffic.component.jni.NativeInvoker;
import com.obrefen.mergetraffic.component.jni.NativeSyncListener;
import com.obrefen.mergetraffic.component.marketchannel.MarketChannelConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up the native bridge and forwards activity lifecycle events to the registered plugins.
 */
public class Component
{
    protected static Activity m_mainActivity;
    /**
     * Plugins in the order ServiceLoader finds them; they are filled once by initPlugin and never
     * cleared.
     */
    private static List<IPlugin> PLUGINS = new ArrayList<IPlugin>();
    /**
     * Set after the first load so that repeated "componentSync" events do not add each plugin
     * again.
     */
    private static Boolean isPluginInited = false;

    protected static GLSurfaceView m_glView;

    public static void init(Activity mainActivity, final GLSurfaceView glView)
    {
        m_mainActivity = mainActivity;
        m_glView = glView;
        NativeInvoker.getInstance().initWithGLView(mainActivity, glView);

        NativeInvoker.getInstance().addSyncListener("componentSync", new NativeSyncListener()
        {
            @Override
            public String onInvoke(JSONObject data)
            {
                Log.d("Java", "Component.initPlugin=====>Start");
                try
                {
                    // The key is optional, so a payload without it goes straight to plugin
                    // loading.
                    if (data.has("ChannelConfigDecKey"))
                    {
                        String decKey = data.getString("ChannelConfigDecKey");
                        MarketChannelConfigManager.init(decKey);
                    }
                }
                catch (JSONException e)
                {
                    // A failure to read the key is only logged, and plugins are still loaded
                    // below.
                    Log.d("--", "ChannelConfigDecKey failure!! ");
                }
                
                initPlugin();

                // This empty JSON object is the string handed back to the sync caller.
                return "{}";
            }
        });

        MarketChannelConfigManager.initLisrener();
    }

    /**
     * Later calls return at once, so the plugin set is fixed after the first successful load.
     */
    protected static void initPlugin()
    {
        if (isPluginInited)
        {
            return;
        }
        for (IPlugin plugin : ServiceLoader.load(IPlugin.class))
        {
            PLUGINS.add(plugin);
        }
        isPluginInited = true;
    }

    public static Activity getMainActivity()
    {
        return m_mainActivity;
    }

    public static void onResume()
    {
        for (IPlugin plugin : PLUGINS)
        {
            plugin.onResume();
        }
    }

    public static void onPause()
    {
        for (IPlugin plugin : PLUGINS)
        {
            plugin.onPause();
        }
    }

    /**
     * Each plugin is asked in turn and the answers are ANDed, so one false makes the result false
     * while every plugin is still called; with no plugins loaded the result is true.
     */
    public static Boolean onExit()
    {
        Boolean bres = true;

        for (IPlugin plugin : PLUGINS)
        {
            bres &= plugin.onExit();
        }

        return bres;
    }

    public static void destroy()
    {
        for (IPlugin plugin : PLUGINS)
        {
            plugin.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (IPlugin plugin : PLUGINS)
        {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent data)
    {
        for (IPlugin plugin : PLUGINS)
        {
            plugin.onNewIntent(data);
        }
    }
}
