/*
 * Receives Firebase Cloud Messaging messages and shows a notification through NotificationHelper
 * for each message that passes a sender check; new registration tokens are only logged. The sender
 * check and the notification both run inside one try block, so any exception there is logged
 * instead of escaping from onMessageReceived.
 */
package com.sybenex.mplayer.service;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.model.AccountData;
import com.sybenex.mplayer.notification.NotificationHelper;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class PushFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = PushFcmListenerService.class.getSimpleName();

    /**
     * A message counts only if its sender equals the FCM sender id from ResourceUtils and
     * PreferenceUtil holds account data. Without saved account data, even a correct sender is
     * ignored.
     */
    private boolean isValidFcmSender(final String from) {
        final boolean isValidSender = TextUtils.equals(from, ResourceUtils.getFcmSenderId(this));
        final AccountData accountData = PreferenceUtil.getAccountData();
        return isValidSender && accountData != null;
    }

    @Override
    public void onMessageReceived(@Nullable RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            LogUtils.d(TAG, "onMessageReceived - message is null");
            return;
        }

        String from = remoteMessage.getFrom();

        // Convert java.util.Map<String, String> to HashMap<String, String>
        HashMap<String, String> hashMap = new HashMap<String, String>(remoteMessage.getData());
        LogUtils.d(TAG, "onMessageReceived - from : " + from + " / " + hashMap);

        try {
            // The platform context is set only when missing, so an existing context is kept.
            if (NcPlatformSdk.getApplicationContext() == null) {
                NcPlatformSdk.setApplicationContext(getApplicationContext());
            }

            if (isValidFcmSender(from)) {
                new NotificationHelper(getApplicationContext()).showNotification(hashMap);
            }
        } catch (NullPointerException e) {
            LogUtils.e(TAG, "PushFcmListenerService onMessageReceived NullPointerException", e);
        } catch (Exception e) {
            LogUtils.e(TAG, "PushFcmListenerService onMessageReceived Exception", e);
        }
    }

    @Override
    public void onNewToken(@Nullable String token) {
        // The token is only logged here; this class does not store it or send it anywhere.
        super.onNewToken(token);
        LogUtils.d(TAG, "onNewToken : " + token);
    }
}
