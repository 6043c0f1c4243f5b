/*
 * Turns each incoming GCM push payload into one status-bar notification. onMessageReceived logs
 * every payload entry, reads the alert, badge, launch, sound and mid values, and hands them to
 * generateNotification. That method stores launch and mid in PnoteAndroid's static cache and posts
 * a notification that opens PnoteAndroid.PROJECT_MAIN_ACTIVITY when tapped. The other callbacks
 * only log.
 */
package com.calvotor.PnoteUnity.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.calvotor.PnoteUnity.util.StringUtils;
import com.calvotor.onl.pashamon.R;
import com.calvotor.util.DebugLog;

import java.util.Iterator;

/**
 * メッセージ受信用GCMListenerService(アプリ用)
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String PNOTE_ALERT_KEY = "alert";
    private static final String PNOTE_BADGE_KEY = "badge";
    private static final String PNOTE_LAUNCH_KEY = "launch";
    private static final String PNOTE_SOUND_KEY = "sound";
    private static final String PNOTE_MID_KEY = "mid";

    /**
     * 通知を受信時の処理
     *
     * @param from SenderID
     * @param data Payloadデータ
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Every key is logged with its value; an exception for one entry is logged and the loop
        // goes on with the next key.
        Iterator<String> keys = data.keySet().iterator();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                DebugLog.d(PnoteAndroid.TAG, key);
                DebugLog.d(PnoteAndroid.TAG, key + " = " + data.getString(key));
            } catch (Exception e) {
                DebugLog.d(PnoteAndroid.TAG, e.getMessage(), e);
            }
        }

        String message   = data.getString(PNOTE_ALERT_KEY);
        String badgeStr  = data.getString(PNOTE_BADGE_KEY);
        // A missing or empty badge becomes 0, which later leaves the notification number unset; a
        // non-numeric value makes parseInt throw NumberFormatException before any notification is
        // built.
        int    badge     = StringUtils.isNullOrEmpty(badgeStr) ? 0 : Integer.parseInt(badgeStr);
        String launch    = data.getString(PNOTE_LAUNCH_KEY);
        String sound     = data.getString(PNOTE_SOUND_KEY);
        String mid       = data.getString(PNOTE_MID_KEY);

        generateNotification(this, message, badge, launch, sound, mid);
    }

    /**
     * メッセージの削除時の処理
     */
    @Override
    public void onDeletedMessages() {
        DebugLog.d(PnoteAndroid.TAG, "onDeletedMessages:");
    }

    /**
     * メッセージの送信時の処理
     */
    @Override
    public void onMessageSent(String msgId) {
        DebugLog.d(PnoteAndroid.TAG, "onMessageSent:" + msgId);
    }

    /**
     * メッセージ送信時のエラー処理
     */
    @Override
    public void onSendError(String msgId, String error) {
        DebugLog.d(PnoteAndroid.TAG, "onSendError:" + msgId + "," + error);
    }

    private static void generateNotification(
            final Context context,
            final String message,
            final int badge,
            final String launchOption,
            final String sound,
            final String mid) {

        Intent notificationIntent = new Intent(context, PnoteAndroid.PROJECT_MAIN_ACTIVITY);
        // The launch option and mid travel through PnoteAndroid's static fields, not as intent
        // extras; a null value leaves the previously cached value in place.
        if (launchOption != null) {
            PnoteAndroid.cachePnoteLaunchOption(launchOption);
        }
        if (mid != null) {
            PnoteAndroid.cachePnoteMID(mid);
        }
        // With SINGLE_TOP, an activity already at the top of the task receives the intent through
        // onNewIntent instead of a new instance being started.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose intent is refreshed each time.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setContentIntent(intent);
        notification.setTicker(message);
        notification.setSmallIcon(PnoteAndroid.NOTIFICATION_SMALL_ICON);
        notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        notification.setContentTitle(PnoteAndroid.NOTIFICATION_TITLE);
        notification.setContentText(message); // 本文
        notification.setColor(PnoteAndroid.NOTIFICATION_COLOR); // MD ONLY
        notification.setWhen(System.currentTimeMillis());
        // Only a positive badge is shown as the notification number; 0 or negative values are
        // ignored.
        if (badge > 0) {
            notification.setNumber(badge);
        }
        // Text longer than 20 characters, e.g. 21, gets the expandable big-text layout so the
        // whole message can be read; shorter or null text keeps the plain content line.
        if (message != null && message.length() > 20) {
            // 本文が長い場合は、BigTextStyle
            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.setBigContentTitle(PnoteAndroid.NOTIFICATION_TITLE);
            textStyle.bigText(message).build();
            notification.setStyle(textStyle);
        }

        if (StringUtils.isNullOrEmpty(sound)) {
            notification.setDefaults(PnoteAndroid.NOTIFICATION_DEFAULTS);
        } else {
            // Clearing the DEFAULT_SOUND bit stops the default sound from overriding the custom
            // one: 7 & ~1 = 6, leaving vibrate and lights.
            notification.setDefaults(PnoteAndroid.NOTIFICATION_DEFAULTS & (~Notification.DEFAULT_SOUND));
            notification.setSound(Uri.parse(sound));
        }
        notification.setAutoCancel(true);

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        // Id 0 is used for every message, so a new push replaces the previous notification instead
        // of adding another.
        managerCompat.notify(0, notification.build());
    }
}
