// Stand-in for Firebase Cloud Messaging (a push service, not to be had here): only the members
// that the code calls. This device's instance id and token are random, made once and kept in memory;
// deleteToken drops the token and the next request makes a new one.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = id + ":" + UUID.randomUUID();
        }
        return Tasks.forResult(new InstanceIdResult(id, token));
    }

    /**
     * Drops the one token whatever the sender and scope; Firebase deletes only that pair's token.
     */
    public synchronized void deleteToken(String senderId, String scope) throws IOException {
        token = null;
    }
}
