/*
 * Sends packets from a bounded queue on a daemon writer thread. sendPacket enqueues a packet and
 * wakes the writer, which serializes it with toPacket, encrypts it on a secure connection, and
 * writes and flushes it under the output stream's lock. shutdown() sets the done flag and wakes
 * the writer, which then writes whatever is still queued and exits. An optional keep-alive thread
 * periodically requests a keep-alive IQ, and write failures are reported through the reader's
 * notifyConnectionError.
 */
package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.CliGateApiManager;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.IQManager;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * A thread to send packets by writing them to the outputstream of the socket.
 */
class PacketWriter {

    private static String TAG = "PacketWriter";
    private CliGateConnection mConnection;
    private Thread mWriterThread;
    private Thread mKeepAliveThread;
    /**
     * Holds at most 500 packets; the fair flag makes producers blocked on a full queue proceed in
     * arrival order.
     */
    private final BlockingQueue<Packet> mQueue;
    private OutputStream mWriter;
    private boolean mDone;
    private long mLastActive = System.currentTimeMillis();

    protected PacketWriter(CliGateConnection connection) {
        mQueue = new ArrayBlockingQueue<Packet>(500, true);
        mConnection = connection;
        init();
    }

    /**
     * Returns the next queued packet, or null only once mDone is set. It polls without blocking,
     * and otherwise waits on the queue's monitor, which sendPacket and shutdown notify.
     */
    private Packet nextPacket() {
        Packet packet = null;
        // Wait until there's a packet or we're done.
        while (!mDone && (packet = mQueue.poll()) == null) {
            try {
                synchronized (mQueue) {
                    // Rechecked under the lock because a put or shutdown landing after the poll
                    // would otherwise leave this thread waiting for a notify that has already
                    // passed.
                    if (!mDone && mQueue.isEmpty()) {
                        mQueue.wait();
                    }
                }
            } catch (InterruptedException ie) {
                LogUtils.e(TAG, "InterruptedException", ie);
            }
        }
        return packet;
    }

    private void writePackets(Thread thisThread) {
        try {
            // Write out packets from the queue.
            while (!mDone && (mWriterThread == thisThread)) {
                Packet packet = nextPacket();
                if (packet != null) {
                    String packetEnc = packet.toPacket();
                    LogUtils.d(TAG, ">>> " + packetEnc);
                    byte[] bytesEnc = packetEnc.getBytes();

                    if (mConnection.isSecureConnection() && mConnection.getWriterSecurity() != null) {
                        bytesEnc = mConnection.getWriterSecurity().encrypt(packetEnc.getBytes());
                    }

                    // Shares one lock with the keep-alive task, which holds it while issuing each
                    // keep-alive request.
                    synchronized(mWriter) {
                        mWriter.write(bytesEnc);
                        mWriter.flush();
                    }
                }
            }

            // Write out any packets left in the queue.
            try {

                // Runs after shutdown: packets still queued are written in one pass and flushed
                // once, and any failure here is only logged.
                synchronized(mWriter) {
                    while (!mQueue.isEmpty()) {
                        Packet packet = mQueue.remove();

                        mWriter.write(mConnection.isSecureConnection() && mConnection.getWriterSecurity() != null ? mConnection.getWriterSecurity().encrypt(packet.toPacket().getBytes()) : packet.toPacket().getBytes());
                    }
                    mWriter.flush();

                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception", e);
            }

            mQueue.clear();

        } catch (IOException ioe) {
            LogUtils.e(TAG, "IOException", ioe);
            // Guarded so a write failure after shutdown has begun is logged without reporting a
            // connection error.
            if (!mDone) {
                mDone = true;
                mConnection.mPacketReader.notifyConnectionError(ioe);
            }
        }
    }

    void cleanup() {
        mConnection.mInterceptors.clear();
        mConnection.mSendListeners.clear();
    }

    /**
     * Picks up the connection's current output stream and builds a fresh, unstarted writer thread;
     * mQueue is not cleared here.
     */
    protected void init() {
        mWriter = mConnection.mWriter;
        mDone = false;

        mWriterThread = new Thread() {
            public void run() {
                writePackets(this);
            }
        };
        mWriterThread.setName("Channel Packet Writer" + " (" + mConnection.mConnectionCounterValue + ")");
        mWriterThread.setDaemon(true);
    }

    /**
     * Sends the specified packet to the channel connection socket. IQ packets are
     * registered as pending before they are queued.
     *
     * @param packet the packet to send.
     */
    public void sendPacket(Packet packet) {
        // Once shutdown has begun, the packet is dropped silently.
        if (mDone) {
            // Do not allow new packets into the queue if the connection is being shutdown
            return;
        }
        try {
            // Registering the IQ as pending under its transaction id before queueing means it is
            // registered before it can be written.
            if(packet instanceof IQ) {
                IQ iq = (IQ)packet;
                IQManager.getInstance().addPendingIQ(iq.getTransactionId(), iq);
            }

            // Blocks while the queue holds 500 packets.
            mQueue.put(packet);
        } catch (InterruptedException ie) {
            LogUtils.e(TAG, "InterruptedException", ie);
            return;
        }

        synchronized (mQueue) {
            mQueue.notifyAll();
        }
    }

    /**
     * Shuts the packet writer down.
     */
    public void shutdown() {
        mDone = true;
        synchronized (mQueue) {
            mQueue.notifyAll();
        }
    }

    /**
     * Starts a daemon thread that repeats the keep-alive round every keepAliveInterval
     * milliseconds; an interval of zero or less disables it.
     */
    void startKeepAliveProcess() {
        int keepAliveInterval = mConnection.getConfiguration().getKeepAliveInterval();
        if (keepAliveInterval <= 0) {
            return;
        }
        LogUtils.d(TAG, "startKeepAliveProcess call. keepAliveInterval : %d", keepAliveInterval);

        KeepAliveTask keepAliveTask = new KeepAliveTask(keepAliveInterval);
        mKeepAliveThread = new Thread(keepAliveTask);
        keepAliveTask.setThread(mKeepAliveThread);
        mKeepAliveThread.setDaemon(true);
        mKeepAliveThread.setName("Channel Keep Alive" + " (" + mConnection.mConnectionCounterValue + ")");
        mKeepAliveThread.start();
    }


    private class KeepAliveTask implements Runnable {


        private Thread mThread;
        private int mDelay;


        KeepAliveTask(int delay) {
            mDelay = delay;
        }


        public void run() {
            LogUtils.d(TAG, "KeepAliveTask thread run start call.");
            // Stops once the writer is done or a newer keep-alive thread has replaced this one in
            // mKeepAliveThread.
            while (!mDone && mKeepAliveThread == mThread) {
                synchronized(mWriter) {
                    LogUtils.d(TAG, "KeepAliveTask step 1");
                    try {
                        // A keep-alive request is issued only on a secure connection with writer
                        // security set; otherwise the round just sleeps. Thrown errors and
                        // failures reported to the callback are both logged.
                        if(mConnection.isSecureConnection() && mConnection.getWriterSecurity() != null) {
                            CliGateApiManager.get().signalingKeepAliveIQ(0, new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    if(result.hasError()){
                                        LogUtils.e(TAG, "signalingKeepAlive Fail : %s", result.getError().toString());
                                    }
                                }
                            });

                        }

                    } catch (Exception e) {
                        LogUtils.e(TAG, "Exception", e);
                    }
                }

                try {
                    LogUtils.d(TAG, "Thread.sleep mDelay %d", mDelay);
                    Thread.sleep(mDelay);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "InterruptedException", e);
                    // An interrupt during the sleep is treated as a connection error and ends the
                    // loop.
                    if (!mDone) {
                        mDone = true;
                        mConnection.mPacketReader.notifyConnectionError(e);
                    }
                }
            }
        }

        /**
         * Must be given the thread that runs this task before that thread starts, since run()
         * compares it with mKeepAliveThread.
         */
        protected void setThread(Thread thread) {
            mThread = thread;
        }
    }

    public void startup() {
        mWriterThread.start();
    }
}
