// Stand-in for Firebase Cloud Messaging (a push service, not to be had here): only the members
// that the code calls. A message is the bundle the client delivers: its sender under "from", and
// its data as the other string pairs (the client's own "google."/"gcm." keys left out).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keys "message_type" and "collapse_key" stay in the data here; Firebase's getData
            // leaves them out too.
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
