/*
 * Buffers the incoming packets that pass one filter, so a thread can wait for a specific reply.
 * The reader thread calls processPacket for every packet, and the waiting thread takes them with
 * nextPacket. The queue holds up to 65536 packets; when it is full, the oldest one is dropped to
 * make room.
 */
package com.sybenex.yetisdk.channel;

import com.sybenex.yetisdk.packet.Packet2;
import com.sybenex.yetisdk.packet.filter.PacketFilter2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PacketCollector
{
    private boolean cancelled;
    private PacketFilter2 filter;
    private BaseConnection connection;
    private LinkedBlockingQueue<Packet2> queue;
    
    protected PacketCollector(final BaseConnection connection, final PacketFilter2 filter) {
        this.cancelled = false;
        this.connection = connection;
        this.filter = filter;
        this.queue = new LinkedBlockingQueue<Packet2>(65536);
    }
    
    /**
     * Waits up to timeout milliseconds and returns null if nothing arrives. An interrupt before
     * the deadline starts the wait again with the full timeout.
     */
    public Packet2 nextPacket(final long timeout) {
        final long currentTimeMillis = System.currentTimeMillis();
        final long n = currentTimeMillis + timeout;
        Packet2 packet = null;
        while (true) {
            try {
                packet = this.queue.poll(timeout, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException ex) {
                if (System.currentTimeMillis() < n) {
                    continue;
                }
                return null;
            }
            return packet;
        }
    }
    
    protected synchronized void processPacket(final Packet2 e) {
        if (e == null) {
            return;
        }
        if (this.filter == null || this.filter.accepts(e)) {
            // With 65536 packets queued, offer fails, so the head is removed and the offer
            // retried; the newest packets are kept.
            while (!this.queue.offer(e)) {
                this.queue.poll();
            }
        }
    }
}
