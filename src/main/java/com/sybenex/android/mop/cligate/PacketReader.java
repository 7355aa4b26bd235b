/*
 * Reads the connection's input stream on a daemon thread, decrypting each chunk on a secure
 * connection. The buffered bytes are split into packets, each a header ended by a blank CRLF line
 * followed by a body whose length the header gives. Each parsed IQ or notification goes first to
 * every packet collector on the reader thread, then to the receive listeners on a single listener
 * thread. The constructor calls init(), which builds the thread, executor and XML parser, and
 * startup() starts reading. Read, decrypt and end-of-stream failures end the loop through
 * notifyConnectionError, which marks the reader done and shuts the connection down.
 */
package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.cligate.util.ByteArrBuf;
import com.sybenex.android.mop.cligate.util.KPM;
import com.sybenex.android.mop.cligate.util.PacketParserUtils;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A thread to listen for incoming packets and send them to PacketCollector.
 */
class PacketReader {

    private static String TAG = Packet.class.getSimpleName();
    private static final int BUFFER_SIZE = 4096;
    private CliGateConnection mConnection;
    private Thread mReaderThread;
    private ExecutorService mListenerExecutor;
    private InputStream mReader;
    private XmlPullParser mParser;

    /**
     * Set by notifyConnectionError and shutdown. Once true, the read loop stops at its next check,
     * and later failures on the reader's paths are only logged.
     */
    private boolean mDone;

    protected PacketReader(CliGateConnection connection) {
        mConnection = connection;
        init();
    }

    /**
     * Parse top -level packets in order to process them further.
     *
     * @param thread the thread that is being used by the reader to parse incoming packets.
     */
    private void parsePackets(Thread thread) {
        LogUtils.d(TAG, "parsePackets call");
        byte[] contentBoundary = "\r\n\r\n".getBytes();
        int boundarySize = contentBoundary.length;
        byte[] readBuffer = new byte[BUFFER_SIZE];
        int numBytes;
        // Holds bytes received but not yet consumed, so a partial header or body stays here across
        // reads until the rest arrives.
        ByteArrBuf mCacheBAB = new ByteArrBuf(BUFFER_SIZE);

        // Kept across reads: non-null means a header has been parsed and its body is still
        // awaited.
        Packet.Header header = null;
        int contentSize = 0;
        String content;
        int headerEndIndex;
        try {
            // Comparing against mReaderThread lets a later init() replace the thread, after which
            // this older loop ends at its next pass.
            while (!mDone && thread == mReaderThread) {
                // A negative count means end of stream, and the else branch then reports a
                // connection error, unless shutdown() has begun (it clears the connected flag
                // before it shuts the input), and returns.
                numBytes = mReader.read(readBuffer);
                if (numBytes >= 0) {
                    byte[] encryptedData = new byte[numBytes];
                    System.arraycopy(readBuffer, 0, encryptedData, 0, numBytes);
                    byte[] recvData = encryptedData;
                    if (mConnection.isSecureConnection() && mConnection.getReaderSecurity() != null) {
                        try {
                            recvData = mConnection.getReaderSecurity().decrypt(encryptedData);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Exception", e);
                            if (!mDone) {
                                notifyConnectionError(e);
                            }
                            return;
                        }
                    }

                    mCacheBAB.write(recvData, 0, numBytes);

                    // Consumes as many complete packets as the buffer holds, since one read can
                    // carry several, and breaks when a header or body is still incomplete.
                    do {
                        if (header == null) {

                            // Searches from the start of the whole buffer, so leftover bytes from
                            // the previous packet are searched too.
                            headerEndIndex = KPM.indexOf(mCacheBAB.getRawData(), contentBoundary);
                            if (headerEndIndex >= 0) {

                                final String headerEndChk = new String(mCacheBAB.getRawData(0, headerEndIndex));
                                LogUtils.d(TAG, "<<< Header:" + headerEndChk);

                                header = PacketParserUtils.parseHeader(headerEndChk);

                                // Example: with a header ending at index 20, the 4-byte boundary
                                // puts the cut at 24. If 30 bytes are buffered, the 6 after the
                                // cut stay as the start of the body.
                                int shrinkIndex = headerEndIndex + boundarySize;
                                byte[] remainBytes = mCacheBAB.getRawData(shrinkIndex, mCacheBAB.size() - shrinkIndex);

                                mCacheBAB.reset();
                                mCacheBAB.write(remainBytes, 0, remainBytes.length);
                            } else {
                                break;
                            }
                        }

                        if (header != null) {
                            contentSize = header.getContentLength();
                            // A zero content length gives an empty body without consuming any
                            // buffered bytes.
                            if (contentSize == 0) {
                                content = "";
                            } else {
                                // Continuing the example, a content length of 10 with only 6 bytes
                                // buffered leaves content null, so the loop waits for the next
                                // read with the header kept.
                                if (mCacheBAB.size() >= contentSize) {

                                    final String contentChk = new String(mCacheBAB.getRawData(0, contentSize));

                                    byte[] remainBytes = mCacheBAB.getRawData(contentSize, mCacheBAB.size() - contentSize);
                                    mCacheBAB.reset();
                                    mCacheBAB.write(remainBytes, 0, remainBytes.length);

                                    content = contentChk;
                                } else {
                                    content = null;
                                }
                            }
                            if (content != null) {
                                LogUtils.d(TAG, "<<< Content:" + content);
                                Packet packet = null;
                                if (IQ.isIQ(header)) {
                                    packet = PacketParserUtils.parseIQ(header, mParser, content);
                                } else {
                                    LogUtils.d(TAG, "Notification header : %s content : %s", header.toString(), content);
                                    packet = PacketParserUtils.parseNotification(header, mParser, content);
                                }
                                processPacket(packet);
                                // Cleared so the next pass looks for a new header in what remains.
                                header = null;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);

                } else {
                    if (!mDone && mConnection.isConnected()) {
                        notifyConnectionError(new IOException("End of stream"));
                    }
                    return;
                }
            }
        } catch (IOException ioe) {
            // An exception raised after shutdown has set mDone, such as one from closing the
            // stream, is only logged.
            LogUtils.e(TAG, "mDone : %b, IOException %s", mDone, ioe.toString());
            if (!mDone) {
                notifyConnectionError(ioe);
            }
        }
    }

    /**
     * Collectors see each packet synchronously on the reader thread, while receive listeners are
     * notified later on the single executor thread, in arrival order. A null packet from the
     * parsers is dropped.
     */
    private void processPacket(Packet packet) {
        if (packet == null) {
            return;
        }

        for (PacketCollector collector : mConnection.getPacketCollectors()) {
            collector.processPacket(packet);
        }

        // Once shutdown() has stopped the executor, packets still reach collectors, but no
        // listener task is submitted.
        if (!mListenerExecutor.isShutdown() && !mListenerExecutor.isTerminated()) {
            mListenerExecutor.submit(new ListenerNotification(packet));
        }
    }

    /**
     * On failure the error is logged, and mParser keeps whatever it held before, which is null on
     * the first call.
     */
    private void resetParser() {
        try {
            mParser = XmlPullParserFactory.newInstance().newPullParser();
            mParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        } catch (XmlPullParserException e) {
            LogUtils.e(TAG, "XmlPullParserException", e);
            e.printStackTrace();
        }
    }

    /**
     * Clears the connection's receive listeners and packet collectors, both of which are shared
     * with the connection.
     */
    void cleanup() {
        mConnection.mRecvListeners.clear();
        mConnection.mCollectors.clear();
    }

    /**
     * Builds a fresh, unstarted reader thread and listener executor over the connection's current
     * input stream; startup() must follow for reading to begin.
     */
    protected void init() {
        mDone = false;
        mReader = mConnection.mReader;

        mReaderThread = new Thread() {
            @Override
            public void run() {
                parsePackets(this);
            }
        };
        mReaderThread.setName("Channel Packet Reader" + " (" + mConnection.mConnectionCounterValue + ")");
        mReaderThread.setDaemon(true);

        mListenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Channel Listener Processor (" + mConnection.mConnectionCounterValue + ")");
                thread.setDaemon(true);
                return thread;
            }
        });
        resetParser();
    }


    /**
     * Sends out a notification that there was an error with the connection
     * and closes the connection.
     */
    void notifyConnectionError(Exception e) {
        // Set before the connection is shut down, so the read loop and a later shutdown() call see
        // the reader as done and do not report or announce the close again.
        mDone = true;
        mConnection.shutdown();

        LogUtils.e(TAG, "Exception: ", e);
        // Notify connection listeners of the error.
        try {
            // Listener exceptions are logged here rather than propagated into the thread that
            // reported the error.
            mConnection.getConnectionListener().connectionClosedOnError(e);
        } catch (Exception e2) {
            LogUtils.e(TAG, "Exception: ", e2);
        }
    }

    /**
     * Shuts the packet reader down.
     */
    public void shutdown() {
        // Notify connection listeners that the connection is closed.
        if (!mDone) {
            // Skipped when mDone is already set, so a connection that failed through
            // notifyConnectionError gets connectionClosedOnError but not connectionClosed as well.
            try {
                if (mConnection != null) {
                    //connection이 이미 없어진 경우 예외처리
                    mConnection.getConnectionListener().connectionClosed();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "shutdown Exception", e);
            }
        }

        mDone = true;
        mListenerExecutor.shutdown();
        // Shut down the listener executor.
        try {
            // Queued listener notifications get up to one second to finish. After that, or on
            // interrupt, shutdownNow drops queued tasks and interrupts the running one.
            if (!mListenerExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
                mListenerExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "InterruptedException", e);
            if (!mListenerExecutor.isTerminated()) {
                mListenerExecutor.shutdownNow();
            }
        }
    }

    /**
     * Starts the thread built by the latest init(). A Thread can be started only once, so calling
     * this again without init() throws.
     */
    public void startup() {
        mReaderThread.start();
    }

    /**
     * Carries one packet to every receive listener registered on the connection when the executor
     * runs it.
     */
    private class ListenerNotification implements Runnable {
        private Packet mPacket;

        public ListenerNotification(Packet packet) {
            mPacket = packet;
        }

        public void run() {
            for (Connection.ListenerWrapper listenerWrapper : mConnection.mRecvListeners.values()) {
                listenerWrapper.notifyListener(mPacket);
            }
        }
    }
}
