/*
 * Receives Firebase push messages. For each message it sets the SDK's application context, logs
 * the data and records it through ApiLogManager, then shows a notification only when the sender
 * equals the FCM sender id from ResourceUtils. New tokens are only logged.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class NcMopFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = NcMopFcmListenerService.class.getSimpleName();

    /**
     * Checks that the notification was sent by the configured FCM sender.
     *
     * @param fromAddress sender of the notification
     * @return boolean type of status is good to go
     */
    private boolean validateNotification(String fromAddress) {
        // TextUtils.equals is null-safe and treats two nulls as equal, so a missing sender passes
        // only when the configured id is also null.
        if (!TextUtils.equals(fromAddress, ResourceUtils.getFcmSenderId(this))) {
            return false;
        }
        return true;
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map<String, String> data = message.getData();

        // This HashMap copy is what gets logged and passed to showNotification.
        HashMap<String, String> map = new HashMap<>(data);
        LogUtils.d(TAG, "onMessageReceived - from : " + from + " / " + map);

        // SDK 초기화
        NcPlatformSdk.setApplicationContextInternal(getApplicationContext());
        // Tags the API log entry with this class name and the method name.
        final MetaData metaData = MetaData.get().setApiInfo(TAG, "onMessageReceived");

        if (ApiLogManager.get().isActive(metaData)) {
            ApiLogManager.get().event(metaData, new String[]{"from", "data"}, from, data);
        }

        // Check whether message is valid or not.
        if (validateNotification(from)) {
            // Show notification.
            NotificationManager.get(getApplicationContext()).showNotification(getApplicationContext(), 1, map);
        } else {
            LogUtils.d(
                    TAG,
                    "validateNotification Failed, Expected : " + ResourceUtils.getFcmSenderId(NcMopFcmListenerService.this) + "Actual : " + from
            );
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtils.d(TAG, "onNewToken : " + token);
    }

}
