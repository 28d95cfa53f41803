package com.obrefen.mergetraffic.component.jni;

import org.json.JSONObject;

// Receives C#'s reply to a call made with NativeInvoker.invokeCSharpAsync.
public interface NativeAsyncInvokeCallback
{
    void onInvoke(JSONObject data);
}
