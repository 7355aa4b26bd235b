/*
 * Bounded queue of packets that match a filter. processPacket fills it and nextResult drains it
 * with a timeout. A collector keeps receiving packets until it is removed from its connection,
 * through cancel or removePacketCollector.
 */
package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.filter.PacketFilter;
import com.sybenex.android.mop.cligate.packet.Packet;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PacketCollector {

    /**
     * Queue capacity; once 65536 packets are waiting, each new packet pushes out the oldest one.
     */
    private static final int MAX_PACKETS = 65536;

    private boolean mCancelled = false;

    private Connection mConnection;

    private PacketFilter mPacketFilter;

    private LinkedBlockingQueue<Packet> mResultQueue;

    PacketCollector(Connection conection, PacketFilter packetFilter) {
        this.mConnection = conection;
        this.mPacketFilter = packetFilter;
        mResultQueue = new LinkedBlockingQueue<Packet>(MAX_PACKETS);
    }

    /**
     * Cancels the collector. The collector will be removed from the connection's collector queue.
     */
    public void cancel() {
        if (!mCancelled) {
            mConnection.removePacketCollector(this);
            mCancelled = true;
        }
    }

    /**
     * Waits up to timeoutMilis and returns null if nothing arrives. An interrupt before the
     * deadline restarts the poll with the full timeout, so the total wait can exceed timeoutMilis.
     */
    Packet nextResult(long timeoutMilis) {
        long endTime = System.currentTimeMillis() + timeoutMilis;
        while (true) {
            try {
                return mResultQueue.poll(timeoutMilis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ie) {
                if (System.currentTimeMillis() >= endTime) {
                    return null;
                }
                // Ignore.
            }
        }
    }

    synchronized void processPacket(Packet packet) {
        if (packet == null) {
            return;
        }
        // A null filter accepts every packet.
        if (mPacketFilter == null || mPacketFilter.accept(packet)) {
            // offer fails only when the queue is full; the oldest packets are dropped until the
            // new one fits, so the newest packet is always kept.
            while (!mResultQueue.offer(packet)) {
                mResultQueue.poll();
            }
        }
    }

}
