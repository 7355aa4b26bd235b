/*
 * A process-wide singleton that maps transaction ids to IQs waiting for a reply. Callers add an IQ
 * under its id and later remove it by that id, getting null when the id is unknown or already
 * removed. The backing ConcurrentHashMap allows access from several threads and rejects null keys
 * or values.
 */
package com.sybenex.android.mop.cligate.packet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IQManager {
    private static IQManager mInstance;
    private Map<Long, IQ> mPendingIqs = new ConcurrentHashMap<>();

    private IQManager() {
    }

    public static IQManager getInstance() {
        // Double-checked locking, so only the first callers contend for the class lock.
        if (mInstance == null) {
            synchronized (IQManager.class) {
                if (mInstance == null) {
                    mInstance = new IQManager();
                }
            }
        }

        return mInstance;
    }

    public void addPendingIQ(Long id, IQ iq) {
        mPendingIqs.put(id, iq);
    }

    public IQ removePendingIQ(Long id) {
        return mPendingIqs.remove(id);
    }
}
