/*
 * Static wrappers that pass the tag, message and optional throwable straight to Log.d.
 */
package com.calvotor.util;

import android.util.Log;

/**
 * Debug-level logging for the push services.
 */
public class DebugLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }
}
