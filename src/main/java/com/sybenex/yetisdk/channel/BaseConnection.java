/*
 * Holds the state that a connection shares with its reader thread: the socket streams, the
 * configuration, the collectors waiting for replies, the filtered packet listeners and the two
 * stream ciphers. Subclasses supply connect, sendPacket, login and disconnect. The reader passes
 * every incoming packet to each collector and then to each listener entry. A collector must be
 * created before the request it waits for is sent, and removed once answered. The encrypted flag,
 * together with the decryptor, decides whether incoming bytes are deciphered before parsing.
 */
package com.sybenex.yetisdk.channel;

import com.sybenex.yetisdk.crypto.StreamCipher;
import com.sybenex.yetisdk.packet.Packet2;
import com.sybenex.yetisdk.packet.filter.PacketFilter2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseConnection
{
    protected InputStream input;
    protected OutputStream output;
    protected final ConnectionConfig config;
    /**
     * Unique per instance, drawn from the shared counter that starts at 0; the reader uses it in
     * its thread names.
     */
    protected final int id;
    /**
     * A concurrent queue, because the reader thread iterates it while the logging-in thread adds
     * and removes collectors.
     */
    protected final Collection<PacketCollector> collectors;
    protected final Map<PacketListener2, ListenerEntry> packetListeners;
    protected final Map<PacketListener2, ListenerEntry> listenerFilters;
    protected final Map<Object, Object> attributes;
    private ConnectionStateListener stateListener;
    private StreamCipher encryptor;
    private StreamCipher decryptor;
    /**
     * When true and a decryptor is set, the reader deciphers each received chunk before looking
     * for packet boundaries.
     */
    private boolean encrypted;
    private ServerEventListener serverEventListener;
    private static final AtomicInteger idCounter;
    
    protected BaseConnection(final ConnectionConfig config) {
        this.id = BaseConnection.idCounter.getAndIncrement();
        this.collectors = new ConcurrentLinkedQueue<PacketCollector>();
        this.packetListeners = new ConcurrentHashMap<PacketListener2, ListenerEntry>();
        this.listenerFilters = new ConcurrentHashMap<PacketListener2, ListenerEntry>();
        this.attributes = new ConcurrentHashMap<Object, Object>();
        this.config = config;
    }
    
    public void setEncryptor(final StreamCipher encryptor) {
        this.encryptor = encryptor;
    }
    
    public void setServerEventListener(final ServerEventListener serverEventListener) {
        this.serverEventListener = serverEventListener;
    }
    
    public void setStateListener(final ConnectionStateListener stateListener) {
        // The state listener can only be set on a connected instance; before connect succeeds this
        // throws.
        if (!this.isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        this.stateListener = stateListener;
    }
    
    public abstract void connect() throws ChannelException;
    
    public abstract void sendPacket(final Packet2 packet) throws ChannelException;
    
    protected void removeCollector(final PacketCollector packetCollector) {
        this.collectors.remove(packetCollector);
    }
    
    public void removePacketListener(final PacketListener2 packetListener) {
        this.packetListeners.remove(packetListener);
    }
    
    public void addPacketListener(final PacketListener2 packetListener, final PacketFilter2 packetFilter) {
        if (packetListener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        // The map is keyed by listener, so adding the same listener again replaces its filter
        // instead of adding a second entry.
        final ListenerEntry listenerEntry = new ListenerEntry(packetListener, packetFilter);
        this.packetListeners.put(packetListener, listenerEntry);
    }
    
    public abstract void login(final String token);
    
    public void setEncrypted(final boolean encrypted) {
        this.encrypted = encrypted;
    }
    
    public abstract void disconnect() throws ChannelException;
    
    public void setDecryptor(final StreamCipher decryptor) {
        this.decryptor = decryptor;
    }
    
    public abstract boolean isConnected();

    public abstract boolean isLoggedIn();

    public PacketCollector createCollector(final PacketFilter2 packetFilter) {
        // The collector is registered at once, so a reply that arrives right after the request is
        // sent is still queued. The caller removes it with removeCollector when done.
        final PacketCollector packetCollector = new PacketCollector(this, packetFilter);
        this.collectors.add(packetCollector);
        return packetCollector;
    }
    
    protected ConnectionConfig getConfig() {
        return this.config;
    }
    
    public StreamCipher getEncryptor() {
        return this.encryptor;
    }
    
    public StreamCipher getDecryptor() {
        return this.decryptor;
    }
    
    public boolean isEncrypted() {
        return this.encrypted;
    }
    
    public ServerEventListener getServerEventListener() {
        return this.serverEventListener;
    }
    
    protected ConnectionStateListener getStateListener() {
        return this.stateListener;
    }
    
    protected Collection<PacketCollector> getCollectors() {
        return this.collectors;
    }
    
    static {
        idCounter = new AtomicInteger(0);
    }
    
    protected static class ListenerEntry
    {
        private PacketFilter2 filter;
        private PacketListener2 listener;
        
        public ListenerEntry(final PacketListener2 listener, final PacketFilter2 filter) {
            this.listener = listener;
            this.filter = filter;
        }
        
        public void dispatch(final Packet2 packet) {
            // A null filter accepts every packet.
            if (this.filter == null || this.filter.accepts(packet)) {
                this.listener.processPacket(packet);
            }
        }
    }
}
