package com.obrefen.mergetraffic.component.jni;

import org.json.JSONObject;

// Handles a sync event from C#; the returned string is the reply.
public interface NativeSyncListener
{
    String onInvoke(JSONObject data);
}
