/*
 * Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here. It delivers nothing to a
 * C# side: it logs each message under the tag "UnityPlayer", so a run or a test can read what Java
 * sent to C#.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i(TAG, gameObject + "." + methodName + " " + message);
    }
}
