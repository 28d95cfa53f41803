package com.obrefen.mergetraffic.component.jni;

import org.json.JSONObject;

// Sends the reply of an async event back to C#.
public interface NativeAsyncCallback
{
    void onInvoke(JSONObject data);
}
