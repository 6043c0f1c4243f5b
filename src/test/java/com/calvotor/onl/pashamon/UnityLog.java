package com.calvotor.onl.pashamon;

import org.robolectric.shadows.ShadowLog;

/** Test helper: what the Unity stand-in logged as received by the game. */
public final class UnityLog {
    public static boolean received(String gameObject, String method, String message) {
        String line = gameObject + " / " + method + " / " + message;
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals(line));
    }

    public static boolean receivedAny(String gameObject) {
        // The trailing separator keeps "Game" from matching lines for "GameManager".
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.startsWith(gameObject + " / "));
    }
}
