// Stand-in for Unity's UnityPlayer (the Unity engine is not rebuilt here): it holds the current
// activity and writes each message meant for the game to the log, tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Nothing reaches a game object; Unity invokes that method there.
        Log.i("Unity", gameObject + " / " + methodName + " / " + message);
    }
}
