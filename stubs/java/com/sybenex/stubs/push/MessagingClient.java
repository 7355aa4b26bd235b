// Stand-in for the Firebase messaging client's delivery (Google's push service can't be had
// here): the intent with which the client starts the app's MESSAGING_EVENT service for a message,
// the service the manifest names for it (the highest priority one, unless one is given), the
// sender as "from" and the data pairs as extras. Starting it is left to the caller.
package com.sybenex.stubs.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import java.util.Map;

public final class MessagingClient {
    private MessagingClient() {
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
