// Stand-in for the Firebase messaging client's delivery (Google's push service can't be had
// here): the intent with which the client starts the app's MESSAGING_EVENT service for a message,
// the service the manifest names for it (the highest priority one, unless one is given), the
// sender as "from" and the data pairs as extras. Starting it is left to the caller. Messages that
// the push service sends to a device token wait in the client's queue until they are delivered.
package com.sybenex.stubs.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public final class MessagingClient {
    private static final Map<String, Queue<Map<String, String>>> queued = new HashMap<>();

    private MessagingClient() {
    }

    /** The push service sends the data to the device that holds the token. */
    public static synchronized void queue(String deviceToken, Map<String, String> data) {
        queued.computeIfAbsent(deviceToken, token -> new ArrayDeque<>()).add(data);
    }

    /** The oldest message not yet delivered to the device that holds the token, or null. */
    public static synchronized Map<String, String> next(String deviceToken) {
        Queue<Map<String, String>> messages = queued.get(deviceToken);
        return messages == null ? null : messages.poll();
    }

    public static Intent messageIntent(Context context, Class<?> service, String from, Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        if (service == null) {
            ServiceInfo info = context.getPackageManager().resolveService(intent, 0).serviceInfo;
            intent.setClassName(info.packageName, info.name);
        } else {
            intent.setClass(context, service);
        }
        intent.setAction("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from);
        for (Map.Entry<String, String> pair : data.entrySet()) {
            intent.putExtra(pair.getKey(), pair.getValue());
        }
        return intent;
    }
}
