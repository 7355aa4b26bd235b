package com.sybenex.yetisdk.channel;

import com.sybenex.yetisdk.YetiClient;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.YetiLog;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.packet.PingPacket;
import com.sybenex.yetisdk.packet.Packet2;
import com.sybenex.yetisdk.packet.RequestRegistry;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

// Writes queued packets to the server and, when a keep-alive interval is
// configured, periodically sends ping packets over the encrypted stream.
class ChannelWriter {

    private static String TAG = "j";
    private Thread writerThread;

    private Thread keepAliveThread;

    private GateConnection connection;

    /**
     * The underlying OutputStream to write packets to.
     */
    private OutputStream outputStream;

    private boolean closed;
    private long lastSendTime;

    /**
     * The BlockingQueue to use to hold packets to send to the server.
     */
    private final BlockingQueue<Packet2> queue;

    /**
     * The queue holds at most 500 packets and hands them out in arrival order, because it is fair.
     * The writer thread is only created here. Nothing is sent until start() is called.
     */
    protected ChannelWriter(GateConnection connection) {
        queue = new ArrayBlockingQueue<Packet2>(500, true);
        lastSendTime = System.currentTimeMillis();
        this.connection = connection;

        setUpThread();
    }

    /**
     * Sends queued packets to the server until the writer is closed or
     * replaced, then flushes the packets left in the queue.
     */
    private void writeLoop(Thread thread) {
        try {
            // The loop also ends when setUpThread() has replaced writerThread with a newer thread,
            // so only the current thread keeps draining the shared queue.
            while (!closed && (writerThread == thread)) {
                // Send the next packet in the outgoing queue.
                Packet2 packet = takeNextPacket();
                if (packet != null) {
                    synchronized (outputStream) {
                        // String.getBytes() below uses the platform default charset.
                        String s = packet.serialize();
                        YetiLog.debug(TAG, ">>> " + s);

                        byte[] b = s.getBytes();
                        // Bytes are encrypted only when the connection reports encryption and has
                        // an encryptor. Otherwise the serialized text is written as is.
                        if (connection.isEncrypted() && (connection.getEncryptor() != null)) {
                            b = connection.getEncryptor().encrypt(b);
                        }

                        // The keep-alive thread locks the same stream, so a ping's bytes can never
                        // land in the middle of a packet's bytes, nor take its place in the RC4
                        // stream: the packet was encrypted under this lock too.
                        synchronized (outputStream) {
                            outputStream.write(b);
                            outputStream.flush();
                        }
                    }

                }

            }
            // Flush out the rest of the queue.

            try {
                // Once the loop ends, the packets still queued are written in order under one lock
                // and flushed once at the end.
                synchronized (outputStream) {
                    while (!queue.isEmpty()) {
                        Packet2 packet = queue.remove();

                        String s = packet.serialize();
                        byte[] b = connection.isEncrypted() && connection.getEncryptor() != null ? connection.getEncryptor().encrypt(s.getBytes()) : s.getBytes();
                        outputStream.write(b);
                    }

                    outputStream.flush();
                }

            }
            catch (Exception e) {
                YetiLog.errorWithError(TAG, "Exception", e);
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                    this.stop();
                }
            }
            // Anything left after the drain, including what remains after a failed write, is
            // discarded.
            queue.clear();
        }
        catch (IOException e) {
            // A write failure in the main loop closes the writer. The closed check makes
            // the state listener's onError fire at most once.
            YetiLog.errorWithError(TAG, "IOException", e);
            if (!closed) {
                closed = true;
                connection.getStateListener().onError(e);
            }
            if (YetiClient.getEventListener() != null) {
                YetiClient.getEventListener().onError(new ErrorData2(3002));
                this.stop();
            }
        }
    }

    /**
     * Returns the next available packet from the queue for writing.
     *
     * @return the next packet for writing.
     */
    private Packet2 takeNextPacket() {
        // This returns null only after the writer is closed. Until then it blocks on the queue
        // monitor.
        Packet2 packet = null;

        // Wait until there's a packet or we're done.
        while (!closed) {
            packet = queue.poll();
            if (packet != null) {
                return packet;
            }

            try {
                synchronized (queue) {
                    // enqueue() and stop() call notifyAll on this same monitor, which wakes this
                    // wait. Both are checked again under the monitor, so a packet queued (or a stop)
                    // notified between the poll above and this wait isn't missed.
                    if (queue.isEmpty() && !closed) {
                        queue.wait();
                    }
                }
            }
            catch (InterruptedException ie) {
                YetiLog.errorWithError(TAG, "InterruptedException", ie);
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                    this.stop();
                }
            }

        }

        return null;
    }

    protected void setUpThread() {
        // The stream is taken again on each call, so calling setUpThread() again rebinds the
        // writer to the connection's current output.
        this.outputStream = connection.output;

        this.closed = false;
        // Create the thread that processes the queue.
        writerThread = new Thread() {
            @Override
            public void run() {
                writeLoop(this);
            }
        };
        writerThread.setName("Channel Packet Writer (" + connection.id + ")");
        // As a daemon, the writer never keeps the process alive by itself.
        writerThread.setDaemon(true);

    }

    /**
     * Sends the specified packet to the server.
     *
     * @param packet the packet to send.
     */
    public void enqueue(Packet2 packet) {
        // Once the writer is closed, packets are dropped silently and Iq requests are not
        // registered.
        if (closed) {
            return;
        }

        try {
            // Register the request by its transaction id
            if (packet instanceof Iq) {
                Iq req = (Iq) packet;

                // The Iq is put in the registry under its transaction id before it is queued. It
                // is therefore registered by the time the writer can send it.
                RequestRegistry.getInstance().register(req.getTransactionId(), req);
            }

            // This blocks while 500 packets are waiting.
            queue.put(packet);
        }
        catch (InterruptedException ie) {
            YetiLog.errorWithError(TAG, "InterruptedException", ie);
            return;
        }
        // This wakes a writer parked in takeNextPacket.
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    public void start() {
        try {
            // Exceptions from starting the thread, such as starting it a second time, are ignored.
            writerThread.start();
        }
        catch (Exception e) {

        }
    }

    void startKeepAlive() {
        // The read timeout doubles as the ping interval in milliseconds. Zero or a negative value
        // turns keep-alive off.
        int keepAliveInterval = connection.getConfig().getReadTimeout();
        if (keepAliveInterval <= 0) {
            return;
        }

        YetiLog.debugFormat(TAG, "startKeepAliveProcess call. keepAliveInterval : %d", keepAliveInterval);

        KeepAliveTask task = new KeepAliveTask(keepAliveInterval);
        keepAliveThread = new Thread(task);
        // The task keeps its own thread reference. A later startKeepAlive() that replaces
        // keepAliveThread therefore ends this loop.
        task.setThread(keepAliveThread);

        keepAliveThread.setDaemon(true);
        keepAliveThread.setName("Channel Keep Alive (" + connection.id + ")");
        keepAliveThread.start();
    }

    private class KeepAliveTask implements Runnable {
        private int interval;
        private Thread thread;

        public KeepAliveTask(int interval) {
            this.interval = interval;
        }

        protected void setThread(Thread thread) {
            this.thread = thread;
        }

        @Override
        public void run() {
            // Each pass sends a ping first and then sleeps, so the first ping goes out right away.
            while (!closed && (keepAliveThread == thread)) {
                synchronized (outputStream) {
                    try {
                        PingPacket ping = new PingPacket();
                        // Pings are sent only over an encrypted stream with an encryptor.
                        // Otherwise the loop only sleeps.
                        if (connection.isEncrypted() && (connection.getEncryptor() != null)) {
                            String s = ping.serialize();
                            YetiLog.debug(TAG, ">>> " + s);

                            byte[] b = s.getBytes();
                            b = connection.getEncryptor().encrypt(b);
                            outputStream.write(b);
                            outputStream.flush();
                            lastSendTime = System.currentTimeMillis();
                        } 
                    }
                    catch (Exception e) {
                        // A failed ping is only logged, and the loop keeps going.
                        YetiLog.errorWithError(TAG, "Exception", e);
                    }
                }

                try {
                    YetiLog.debugFormat(TAG, "Thread.sleep mDelay %d", interval);
                    Thread.sleep(interval);
                }
                catch (InterruptedException ie) {
                    // An interrupt during the sleep closes the writer and reports the exception
                    // once.
                    YetiLog.errorWithError(TAG, "InterruptedException", ie);

                    if (!closed) {
                        closed = true;
                        connection.getStateListener().onError(ie);
                    }
                }
            }
        }
    };

    public void stop() {
        // The stream is not closed here. The writer loop exits, then flushes whatever is still
        // queued.
        closed = true;

        // Wake up the writer thread
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    void clearQueues() {
        // This clears the connection's attributes and listener filters. The outgoing packet queue
        // is left untouched.
        connection.attributes.clear();
        connection.listenerFilters.clear();
    }

}
