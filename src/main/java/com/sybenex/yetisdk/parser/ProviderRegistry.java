/*
 * Lazily created process-wide singleton holding two concurrent maps: reply parsers keyed by
 * request URI, and notification parsers keyed by action. PacketParser looks these up to decode
 * incoming replies and notifications. Registration must happen before the matching packets arrive,
 * or the lookups return null.
 */
package com.sybenex.yetisdk.parser;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.packet.SimplePacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderRegistry {

    private static ProviderRegistry instance;

    private Map<String, Object> iqProviders = new ConcurrentHashMap<String, Object>();
    private Map<String, Object> notificationProviders = new ConcurrentHashMap<String, Object>();

    private ProviderRegistry() {
        init();
    }

    public static ProviderRegistry getInstance() {
        if (instance == null) {
            synchronized (ProviderRegistry.class) {
                if (instance == null) {
                    instance = new ProviderRegistry();
                }
            }
        }

        return instance;
    }

    private void init() {
    }

    public Object getIqProvider(String key) {
        return iqProviders.get(key);
    }

    public void setIqProvider(String uri, Object provider) {
        // Accepts either a ReplyParser instance or a Class object for an Iq subtype. Anything
        // else, including null, is rejected before the map is touched.
        if (!(provider instanceof ReplyParser) && !(provider instanceof Class && Iq.class.isAssignableFrom((Class) provider))) {
            throw new IllegalArgumentException("Provider must be an IQProvider or a Class instance.");
        }

        iqProviders.put(uri, provider);
    }

    public void removeIqProvider(String uri) {
        iqProviders.remove(uri);
    }


    public void setNotificationProvider(String action, Object object) {
        // Same rule as setIqProvider, but for MessageParser instances or SimplePacket subclasses.
        // A later call with the same action replaces the earlier entry.
        if (!(object instanceof MessageParser) && !(object instanceof Class && SimplePacket.class.isAssignableFrom((Class) object))) {
            throw new IllegalArgumentException("Provider must be an NotificationProvider or a Class instance.");
        }
        notificationProviders.put(action, object);
    }

    public Object getNotificationProvider(String uri) {
        if (notificationProviders == null) return null;
        return notificationProviders.get(uri);
    }
}
