/*
 * Holds the notification settings used by MyGcmListenerService and the static state the push
 * classes share: the sender id and callback name that MyInstanceIDListenerService needs to
 * re-register, and the mid and launch option cached from the last received push until
 * clearPnoteParams resets them.
 */
package com.calvotor.PnoteUnity.gcm;

import com.calvotor.onl.pashamon.PashaMonActivity;
import com.calvotor.onl.pashamon.R;

public class PnoteAndroid {
    public static final String TAG = "Pnote";
    public static final Class<PashaMonActivity> PROJECT_MAIN_ACTIVITY = PashaMonActivity.class;
    public static final int NOTIFICATION_SMALL_ICON = R.drawable.app_small_icon_lp;
    public static final String NOTIFICATION_TITLE = "パシャ★モン";
    public static final int NOTIFICATION_COLOR = 0xFFB900;
    // sound | vibrate | lights
    public static final int NOTIFICATION_DEFAULTS = 7;
    public static final String SENDER_ID_EXTRA_NAME = "GcmSenderId";
    public static final String CALLBACK_EXTRA_NAME = "CallbackName";

    /**
     * Both start null, so token refresh does nothing until cacheSenderId and cacheCallbackName
     * have stored non-empty values.
     */
    private static String SenderId = null;
    private static String CallbackName = null;
    /**
     * These start and reset to "" rather than null; the notification path only caches non-null
     * values.
     */
    private static String PnoteMID = "";
    private static String PnoteLaunchOption = "";

    public static void cacheSenderId(String senderId) {
        SenderId = senderId;
    }

    public static void cacheCallbackName(String callbackName) {
        CallbackName = callbackName;
    }

    public static void cachePnoteMID(String mid) {
        PnoteMID = mid;
    }

    public static void cachePnoteLaunchOption(String launchOption) {
        PnoteLaunchOption = launchOption;
    }

    public static String getSenderId() {
        return SenderId;
    }

    public static String getCallbackName() {
        return CallbackName;
    }

    public static String getPnoteMID() {
        return PnoteMID;
    }

    public static String getPnoteLaunchOption() {
        return PnoteLaunchOption;
    }

    public static void clearPnoteParams() {
        PnoteMID = "";
        PnoteLaunchOption = "";
    }
}
