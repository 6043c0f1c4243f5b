// Stand-in for Unity's player activity (the Unity engine is not rebuilt here): an Activity
// that makes itself UnityPlayer.currentActivity, as Unity's does before the game runs.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No UnityPlayer view is created or shown, unlike Unity's activity.
        UnityPlayer.currentActivity = this;
    }
}
