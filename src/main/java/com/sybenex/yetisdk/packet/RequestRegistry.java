/*
 * Keeps one process-wide map from transaction id to the request awaiting its reply; register adds
 * an entry and getRequest removes it.
 */
package com.sybenex.yetisdk.packet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests sent and not yet answered, by transaction id, so that a reply is parsed by the parser
 * of its request's path.
 */
public class RequestRegistry {
    private static RequestRegistry instance;
    private final Map<Long, Iq> pending = new ConcurrentHashMap<>();

    private RequestRegistry() {
    }

    public static synchronized RequestRegistry getInstance() {
        if (instance == null) {
            instance = new RequestRegistry();
        }
        return instance;
    }

    public void register(long transactionId, Iq request) {
        // A second request under the same id replaces the first. The concurrent map lets the
        // sending and receiving threads use it at the same time.
        pending.put(transactionId, request);
    }

    /**
     * Hands the request back once: null when none is pending under the id.
     */
    public Iq getRequest(long transactionId) {
        return pending.remove(transactionId);
    }
}
