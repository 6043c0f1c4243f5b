/*
 * Fetches a GCM registration token on the IntentService worker thread and delivers it to Unity: it
 * reads the sender id and callback name extras, asks InstanceID for a token in the GCM scope, and
 * calls the method named by the callback on the "PnoteUnity" GameObject.
 */
package com.calvotor.PnoteUnity.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.calvotor.util.DebugLog;
import com.unity3d.player.UnityPlayer;

/**
 * トークン更新サービス
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        // The name labels the worker thread.
        super(PnoteAndroid.TAG);
    }

    /**
     * 通信処理の実装
     * @param intent インテント
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String gcmSenderId = intent.getStringExtra(PnoteAndroid.SENDER_ID_EXTRA_NAME);
            String callbackName = intent.getStringExtra(PnoteAndroid.CALLBACK_EXTRA_NAME);
            DebugLog.d(PnoteAndroid.TAG, "GCM Sender ID: " + gcmSenderId);
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(
                    gcmSenderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                    null);
            DebugLog.d(PnoteAndroid.TAG, "GCM Registration Token received");
            UnityPlayer.UnitySendMessage("PnoteUnity", callbackName, token);
        } catch (Exception e) {
            // On any failure only a debug log is written; Unity receives no callback.
            DebugLog.d(PnoteAndroid.TAG, "Failed to complete token refresh", e);
        }
    }
}
