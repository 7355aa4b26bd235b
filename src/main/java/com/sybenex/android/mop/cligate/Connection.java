/*
 * Abstract base for connections that holds the state shared by an implementation and its packet
 * reader and writer. That state is the configuration, the two streams, a Security object per
 * direction, and the collectors, listeners and interceptors kept in concurrent collections so
 * several threads can change them at once. Subclasses supply connect, login, send and the status
 * flags. Collectors made by createPacketCollector stay registered until they are removed, and they
 * keep queuing packets until then.
 */
package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.filter.PacketFilter;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.cligate.secure.Security;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Connection {

    /**
     * Shared by all instances; each new connection takes the next value (0, 1, 2, …) as
     * mConnectionCounterValue.
     */
    private static final AtomicInteger mConnectionCounter = new AtomicInteger(0);

    /**
     * Package-private and set by the subclass when it wraps the socket; null when no connection is
     * open.
     */
    InputStream mReader;

    /**
     * Null until setReaderSecurity is called; CliGateConnection sets it during login.
     */
    private Security mReaderSecurity;

    OutputStream mWriter;

    private Security mWriterSecurity;

    final int mConnectionCounterValue = mConnectionCounter.getAndIncrement();

    private boolean mUsingSecureConnection;

    final CliGateConfiguration mConfig;

    /**
     * A ConcurrentLinkedQueue, so one thread can iterate it while another adds or removes
     * collectors without a ConcurrentModificationException.
     */
    final Collection<PacketCollector> mCollectors = new ConcurrentLinkedQueue<PacketCollector>();

    /**
     * Keyed by listener, so adding the same listener again replaces its filter instead of
     * registering it twice.
     */
    final Map<PacketListener, ListenerWrapper> mRecvListeners = new ConcurrentHashMap<PacketListener, ListenerWrapper>();

    /**
     * Kept apart from the receive map; removePacketListener does not touch it.
     */
    final Map<PacketListener, ListenerWrapper> mSendListeners = new ConcurrentHashMap<PacketListener, ListenerWrapper>();

    final Map<PacketInterceptor, InterceptorWrapper> mInterceptors = new ConcurrentHashMap<PacketInterceptor, InterceptorWrapper>();

    private ConnectionCreationListener mConnectionCreationListener;

    private ConnectionListener mConnectionListener;

    /**
     * Creates a new connection with the specified configuration.
     *
     * @param config
     *            CliGateConfiguration object
     */
    Connection(CliGateConfiguration config) {
        this.mConfig = config;
    }

    /**
     * A null filter means the listener receives every packet; a null listener is rejected at once.
     */
    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        if (listener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        ListenerWrapper wrapper = new ListenerWrapper(listener, filter);
        mRecvListeners.put(listener, wrapper);
    }

    public void addPacketSendingListener(PacketListener listener, PacketFilter filter) {
        if (listener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        ListenerWrapper wrapper = new ListenerWrapper(listener, filter);
        mSendListeners.put(listener, wrapper);
    }

    public abstract void connect() throws CliGateException;

    /**
     * Creates a new {@link PacketCollector} for this connection. Packet collectors must be cancelled
     * when done or they will
     * continue to queue up resources. This method provides a convenient alternative to adding a
     * packet listener that is notified of packets that pass a certain filter. To cancel a collector
     * then user should
     * invoke {@link PacketCollector#cancel()}.
     *
     * @param packetFilter
     *            the packet filter used to determine what packets will be collected.
     * @return a new {@link PacketCollector}.
     */
    public PacketCollector createPacketCollector(PacketFilter packetFilter) {
        // The collector is registered as soon as it is created, so it can receive packets before
        // the caller sends anything.
        PacketCollector collector = new PacketCollector(this, packetFilter);
        mCollectors.add(collector);
        return collector;
    }

    public abstract void disconnect();

    protected CliGateConfiguration getConfiguration() {
        return mConfig;
    }

    public ConnectionCreationListener getConnectionCreationListener() {
        return mConnectionCreationListener;
    }

    protected ConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    /**
     * Returns a collection of the packet collectors.
     *
     * @return a collection of the packet collectors.
     */
    protected Collection<PacketCollector> getPacketCollectors() {
        return mCollectors;
    }

    /**
     * Returns a collection of the packet listeners.
     *
     * @return a collection of the packet listeners.
     */
    protected Map<PacketListener, ListenerWrapper> getPacketListeners() {
        return mRecvListeners;
    }

    /**
     * Returns the security of the reading channel if security has been enabled.
     *
     * @return the security of the reading channel if security has been enabled.
     */
    public Security getReaderSecurity() {
        return mReaderSecurity;
    }

    /**
     * Returns the security of the writing channel if security has been enabled.
     *
     * @return the security of the writing channel if security has been enabled.
     */
    public Security getWriterSecurity() {
        return mWriterSecurity;
    }

    public abstract boolean isAuthenticated();

    public abstract boolean isConnected();

    /**
     * Returns true if the connection to the server has successfully negotiated encryption.
     *
     * @return true if the connection to the server has successfully negotiated encryption.
     */
    public boolean isSecureConnection() {
        return mUsingSecureConnection;
    }

    public abstract void login(String password);

    /**
     * Removes a packet collector of this connection.
     *
     * @param collector
     *            packet collector to remove
     */
    protected void removePacketCollector(PacketCollector collector) {
        mCollectors.remove(collector);
    }

    /**
     * Removes receive listeners only; a listener added with addPacketSendingListener stays
     * registered.
     */
    public void removePacketListener(PacketListener packetListener) {
        mRecvListeners.remove(packetListener);
    }

    public abstract void sendPacket(Packet packet) throws CliGateException;

    /**
     * Unlike setConnectionListener this has no connected check, so it can be set before connect;
     * login needs it to be non-null.
     */
    public void setConnectionCreationListener(ConnectionCreationListener connectionCreationListener) {
        mConnectionCreationListener = connectionCreationListener;
    }

    /**
     * Sets the connection listener. This method will throw an IllegalStateException if it's
     * invoked when the connection is not connected.
     *
     * @param connectionListener
     *            a connection listener for listening to connection events.
     * @throws IllegalStateException
     *             if the connection is not connected to the server
     */
    public void setConnectionListener(ConnectionListener connectionListener) {
        if (isConnected()) {
            mConnectionListener = connectionListener;
        } else {
            throw new IllegalStateException("Not connected to server.");
        }
    }

    public void setReaderSecurity(Security readerSecurity) {
        mReaderSecurity = readerSecurity;
    }

    /**
     * Sets the flag that indicates if the connection is encrypted.
     *
     * @param usingSecureConnection
     *            A flag that indicates if the connection is encrypted.
     */
    public void setSecureConnection(boolean usingSecureConnection) {
        mUsingSecureConnection = usingSecureConnection;
    }

    public void setWriterSecurity(Security writerSecurity) {
        mWriterSecurity = writerSecurity;
    }
    /**
     * Pairs an interceptor with an optional filter; a null filter lets every packet through to
     * interceptPacket.
     */
    protected static class InterceptorWrapper {

        private PacketFilter mPacketFilter;

        private PacketInterceptor mPacketInterceptor;

        public InterceptorWrapper(PacketInterceptor packetInterceptor, PacketFilter packetFilter) {
            this.mPacketInterceptor = packetInterceptor;
            this.mPacketFilter = packetFilter;
        }

        public void notifyListener(Packet packet) {
            if (mPacketFilter == null || mPacketFilter.accept(packet)) {
                mPacketInterceptor.interceptPacket(packet);
            }
        }
    }

    /**
     * Pairs a listener with an optional filter; a null filter passes every packet to
     * processPacket.
     */
    protected static class ListenerWrapper {

        private PacketFilter mPacketFilter;

        private PacketListener mPacketListener;

        public ListenerWrapper(PacketListener packetListener, PacketFilter packetFilter) {
            this.mPacketListener = packetListener;
            this.mPacketFilter = packetFilter;
        }

        public void notifyListener(Packet packet) {
            if (mPacketFilter == null || mPacketFilter.accept(packet)) {
                mPacketListener.processPacket(packet);
            }
        }
    }
}
