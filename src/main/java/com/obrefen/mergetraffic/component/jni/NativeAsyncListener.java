package com.obrefen.mergetraffic.component.jni;

import org.json.JSONObject;

// Handles an async event from C# on the UI thread; callback sends the reply to C#.
public interface NativeAsyncListener
{
    void onInvoke(JSONObject data, NativeAsyncCallback callback);
}
