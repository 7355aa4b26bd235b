// Stand-in for Firebase Cloud Messaging (a push service, not to be had here): only the members
// that the code calls. The messaging client starts the service that the manifest names for
// com.google.firebase.MESSAGING_EVENT with either a message (action
// com.google.android.c2dm.intent.RECEIVE, the sender as extra "from" and each data pair as an
// extra) or a new token (action com.google.firebase.messaging.NEW_TOKEN, extra "token"); the
// service hands them, one at a time on its worker thread, to onMessageReceived / onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(() -> {
            if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
