/*
 * Two-way JSON bridge between Unity C# and Java. Every message uses one envelope of event_name,
 * state, event_data, event_id and callback. Incoming requests are dispatched by event name: sync
 * listeners return their string at once, while async listeners run on the UI thread and answer
 * through UnitySendMessage with callback set to true. Outgoing Java-to-C# events use the same
 * envelope; when a callback is supplied it is stored under a new id and runs once a reply carrying
 * that id arrives. initWithGLView must run before any traffic, since it sets the activity used for
 * UI-thread posting and the numeric state codes.
 */
package com.obrefen.mergetraffic.component.jni;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInvoker
{
    private static NativeInvoker _instance;
    /**
     * event_data is inserted without quotes, so it must already be JSON text. For example, name
     * "X", state 0, data "{}", id 3 and no callback produce {"event_name":"X","state":0,
     * "event_data":{}, "event_id":3, "callback":false}.
     */
    private static String _jsonFormat = "{\"event_name\":\"%s\",\"state\":%d, \"event_data\":%s, \"event_id\":%d, \"callback\":%b}";
    /**
     * Mapped to the numbers in the state field: Send is 0 and Error is 1, filled in by
     * initWithGLView.
     */
    enum JsonState
    {
        Send, Error
    }

    // Support Event Listener
    private HashMap<String, NativeSyncListener> _syncListeners;
    /**
     * Callbacks waiting for a C# reply, keyed by event id; each is removed once it has fired.
     */
    private HashMap<Integer, NativeAsyncInvokeCallback> _asyncInvokes;
    private HashMap<String, NativeAsyncListener> _asyncListeners;
    private HashMap<JsonState, Integer> _stateCodes;

    // OpenGl surfaceview
    private GLSurfaceView _glView = null;
    private Activity _activity = null;
    // Id increased
    private Integer _asyncInvokeCount = 0;

    private static final String TAG = "Java_NativeInvoker ";

    /**
     * Created on first use with no locking, so the first call should come from a single thread.
     */
    public static NativeInvoker getInstance()
    {
        if (_instance == null)
        {
            _instance = new NativeInvoker();
        }

        return _instance;
    }

    /**
     * The state-code map starts empty; it is filled only in initWithGLView.
     */
    public NativeInvoker()
    {
        _syncListeners = new HashMap<String, NativeSyncListener>();
        _asyncListeners = new HashMap<String, NativeAsyncListener>();
        _asyncInvokes = new HashMap<Integer, NativeAsyncInvokeCallback>();
        _stateCodes = new HashMap<JsonState, Integer>();
    }

    // init GLSurfaceView instance
    public int initWithGLView(Activity activity, GLSurfaceView view)
    {
        _glView = view;
        _activity = activity;

        _stateCodes.put(JsonState.Send, 0);
        _stateCodes.put(JsonState.Error, 1);
        return 0;
    }

    // Support Sync NativeInvoker(C#->JAVA)----
    // add listener
    public void addSyncListener(String evtName, NativeSyncListener listener)
    {
        // The first listener for a name wins; a later one is logged and ignored, so replacing a
        // listener needs removeSyncListener first.
        if (!_syncListeners.containsKey(evtName))
        {
            _syncListeners.put(evtName, listener);
        }
        else
        {
            Log.d(TAG, "regiseted sync event" + evtName);
        }
    }

    // remove listener
    public void removeSyncListener(String evtName)
    {
        if (_syncListeners.containsKey(evtName))
        {
            _syncListeners.remove(evtName);
        }
    }

    // Support Async NativeInvoker(C#->JAVA)----
    // add listener
    public void addAsyncListener(String evtName, NativeAsyncListener listener)
    {
        if (!_asyncListeners.containsKey(evtName))
        {
            _asyncListeners.put(evtName, listener);
        }
        else
        {
            Log.d(TAG, "regiseted async event" + evtName);
        }

    }

    // remove listener
    public void removeAsyncListener(String evtName)
    {
        if (_asyncListeners.containsKey(evtName))
        {
            _asyncListeners.remove(evtName);
        }
    }

    // Support NativeInvoker(JAVA->C#)----
    // asyncCallback be called on mainThread
    public void invokeCSharpAsync(
            String evtname,
            JSONObject params,
            NativeAsyncInvokeCallback asyncCallback)
    {
        String strParams = "{}";
        if (params != null)
        {
            strParams = params.toString();
        }
        if (asyncCallback != null)
        {
            // Pre-increment makes the first id 1, so ids never clash with the -1 used by error
            // replies.
            _asyncInvokes.put(++_asyncInvokeCount, asyncCallback);
        }

        // callback is false here, which marks a new event rather than an answer to a C# request.
        cSharpInvokeJavaAsyncCallback(
                String.format(_jsonFormat, evtname, _stateCodes.get(JsonState.Send), strParams, _asyncInvokeCount,
                        false));

    }

    // OnAsyncCallback
    // C# native invoke java in uithread
    private void invokeCSharpAsyncCallback(final String jsonStr)
    {
        // The pending-callback map is read and changed only on the UI thread in this path.
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String evtName = jsonObj.getString("event_name");
                    Integer invokeId = jsonObj.getInt("event_id");

                    // A reply with an unknown id, such as one sent for an event that had no
                    // callback, is silently dropped.
                    if (_asyncInvokes.containsKey(invokeId))
                    {
                        NativeAsyncInvokeCallback callback = _asyncInvokes.get(invokeId);
                        JSONObject data = jsonObj.getJSONObject("event_data");

                        callback.onInvoke(data);
                        _asyncInvokes.remove(invokeId);

                        Log.d(TAG, "async callback event " + evtName);

                    }
                }
                catch (JSONException ex)
                {
                    Log.d(TAG, "async callback native invoke failure ");
                }
            }
        });
    }

    // C# native invoke java in uithread
    private String invokeAsyncByCSharp(final String jsonStr)
    {
        // Returns "" at once; the real answer is sent later as a separate message from the posted
        // task.
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.d(TAG, "JsonStr = >" + jsonStr);
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    final String evtName = jsonObj.getString("event_name");
                    final int invokeId = jsonObj.getInt("event_id");

                    NativeAsyncListener listener = _asyncListeners.get(evtName);
                    if (listener != null)
                    {
                        Log.d(TAG, "async event " + evtName);
                        // The reply reuses the request's event name and id with callback true, so
                        // C# can match it to its request.
                        listener.onInvoke(jsonObj.getJSONObject("event_data"), new NativeAsyncCallback()
                        {
                            @Override
                            public void onInvoke(JSONObject data)
                            {
                                String jsonStr = String.format(
                                        _jsonFormat,
                                        evtName,
                                        _stateCodes.get(JsonState.Send),
                                        data.toString(),
                                        invokeId,
                                        true);
                                cSharpInvokeJavaAsyncCallback(jsonStr);
                            }
                        });
                        // Returning here skips the error reply below, which is sent only for an
                        // unknown event or unreadable JSON.
                        return;
                    }
                    else
                    {
                        Log.d(TAG, "async event " + evtName + " session error");
                    }
                }
                catch (JSONException ex)
                {
                    Log.d(TAG, "async native invoke failure ");
                }

                // The error reply has an empty name, the Error state and id -1, and carries the
                // raw request text as event_data.
                String jsonNullStr = String.format(_jsonFormat, "", _stateCodes.get(JsonState.Error), jsonStr, -1, false);
                cSharpInvokeJavaAsyncCallback(jsonNullStr);
            }
        });
        return "";
    }

    // send callback to C#
    private void cSharpInvokeJavaAsyncCallback(String jsonStr)
    {
        // The GameObject and method names must match the receiving object in the Unity scene.
        UnityPlayer.UnitySendMessage("ComponentMgr_GameObject", "OnJavaInvoker", jsonStr);
    }

    // C# native invoke java
    private String invokeSyncByCSharp(String jsonStr)
    {
        // The result is "" when the event is unknown or the JSON cannot be read; otherwise it is
        // the listener's string, unchanged.
        String eventData = "";
        try
        {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String evtName = jsonObj.getString("event_name");
            NativeSyncListener listener = _syncListeners.get(evtName);
            if (listener != null)
            {
                Log.d(TAG, "sync event " + evtName);
                eventData = listener.onInvoke(jsonObj.getJSONObject("event_data"));
            }
            else
            {
                Log.d(TAG, "sync event " + evtName + " session error");
            }
        }
        catch (JSONException ex)
        {
            Log.d(TAG, "sync native invoke failure ");
        }

        return eventData;
    }

    /**
     * Unlike invokeCSharpAsync, the string is sent as given, so the caller must build the whole
     * envelope.
     */
    public void InvokeCSharp(String jsonStr)
    {
        Log.d("JAVA", "InvokeCSharp  !!!");
        UnityPlayer.UnitySendMessage("ComponentMgr_GameObject", "OnJavaInvoker", jsonStr);
    }
}
