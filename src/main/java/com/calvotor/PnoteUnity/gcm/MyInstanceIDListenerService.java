/*
 * Re-registers for a new GCM token when the instance ID is refreshed, by starting
 * RegistrationIntentService with the sender id and callback name cached in PnoteAndroid.
 */
package com.calvotor.PnoteUnity.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.calvotor.PnoteUnity.util.StringUtils;
import com.calvotor.util.DebugLog;

/**
 * トークン更新対応用サービス（アプリ用）
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * トークン更新リクエスト時の処理
     */
    @Override
    public void onTokenRefresh() {
        DebugLog.d(PnoteAndroid.TAG, "GCM Refresh Token");
        String senderId = PnoteAndroid.getSenderId();
        String callback = PnoteAndroid.getCallbackName();
        // If either value is null or empty, for example before both caches were filled in this
        // process, no re-registration happens.
        if (!StringUtils.isNullOrEmpty(senderId) && !StringUtils.isNullOrEmpty(callback)) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra(PnoteAndroid.SENDER_ID_EXTRA_NAME, senderId);
            intent.putExtra(PnoteAndroid.CALLBACK_EXTRA_NAME, callback);
            startService(intent);
        }
    }
}
