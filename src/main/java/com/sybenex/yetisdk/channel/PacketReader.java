/*
 * Reads the connection's socket stream on its own daemon thread. It deciphers each chunk when
 * encryption is on, splits the bytes into header-plus-content packets and parses them. Each packet
 * goes synchronously to every collector, then through a single-thread executor to every packet
 * listener, in arrival order. End of stream, a decryption failure or a read error reports an error
 * to the client's event listener and calls shutdown, which notifies the state listener once and
 * stops the executor. initialize must run after the connection's streams are open, and again
 * before each restart.
 */
package com.sybenex.yetisdk.channel;

import com.sybenex.yetisdk.YetiLog;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.YetiClient;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.packet.Packet2;
import com.sybenex.yetisdk.util.ByteBuilder;
import com.sybenex.yetisdk.util.KmpSearch;
import com.sybenex.yetisdk.util.PacketParser;

import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class PacketReader
{
    private static String TAG;
    private Thread thread;
    private GateConnection connection;
    private ExecutorService listenerExecutor;
    private boolean stopped;
    private XmlPullParser parser;
    private InputStream input;
    
    protected PacketReader(final GateConnection connection) {
        this.connection = connection;
        this.initialize();
    }
    
    private void dispatchPacket(final Packet2 packet) {
        // Collectors get the packet on the reader thread, so a waiting login call sees it at once.
        // Listeners run later on the executor, and packets are no longer passed to them once it is
        // shut down.
        if (packet == null) {
            return;
        }
        final Iterator<PacketCollector> iterator = this.connection.getCollectors().iterator();
        while (iterator.hasNext()) {
            iterator.next().processPacket(packet);
        }
        if (!this.listenerExecutor.isShutdown() && !this.listenerExecutor.isTerminated()) {
            this.listenerExecutor.submit(new ListenerNotifier(packet));
        }
    }
    
    /**
     * Keeps bytes that do not yet form a packet in byteBuilder between reads, and keeps a parsed
     * header until all of its content has arrived.
     */
    private void parsePackets(final Thread t) {
        YetiLog.debug(PacketReader.TAG, "parsePackets call");
        final byte[] bytes = "\r\n\r\n".getBytes();
        final int length = bytes.length;
        final byte[] array = new byte[4096];
        final ByteBuilder byteBuilder = new ByteBuilder(4096);
        Packet2.Header header = null;
        // Stops when shut down, or when initialize has replaced this thread, so an old reader
        // thread exits on its next pass.
        while (!this.stopped && t == this.thread) {
            try {
                // Blocks until data arrives. The socket's read timeout makes a silent connection
                // throw, which lands in the catch below.
                final int n = this.input.read(array);
                if (n < 0) {
                    // The server closed the stream; cleanup() clears the connected flag before it
                    // shuts the input, so a disconnect of our own is not reported.
                    if (!this.stopped && this.connection.isConnected()) {
                        if (YetiClient.getEventListener() != null) {
                            YetiClient.getEventListener().onError(new ErrorData2(3002));
                        }
                        this.shutdown();
                    }
                    return;
                }
                // Copies just the bytes read, so the cipher processes exactly this chunk.
                byte[] array2 = new byte[n];
                System.arraycopy(array, 0, array2, 0, n);
                if (this.connection.isEncrypted() && this.connection.getDecryptor() != null) {
                	try {
                		array2 = this.connection.getDecryptor().decrypt(array2);
                	} catch(Exception e) {
						YetiLog.errorWithError(PacketReader.TAG, "Exception", e);
                		
                		if(YetiClient.getEventListener() != null) {
	            			YetiClient.getEventListener().onError(new ErrorData2(3002));
                		}
                		this.shutdown();
                		return;
                	}
                }
                byteBuilder.append(array2, 0, n);
                // a packet is a header block ended by a blank line, followed by content of the header's length
                while (true) {
                    if (header == null) {
                        final byte[] byteArray = byteBuilder.toByteArray();
                        final int indexOf = KmpSearch.indexOf(byteArray, bytes);
                        if (indexOf < 0) {
                            break;
                        }
                        final String s = new String(byteBuilder.slice(0, indexOf));
                        YetiLog.debug(PacketReader.TAG, "<<< Header:" +s);
                        header = PacketParser.parseHeader(s);
                        // Example: a 1-byte header, the 4-byte separator and 5 content bytes give
                        // indexOf 1 and n2 5. The header is parsed and the 5 content bytes stay
                        // buffered.
                        final int n2 = indexOf + length;
                        final byte[] slice = byteBuilder.slice(n2, byteBuilder.getSize() - n2);
                        byteBuilder.reset();
                        byteBuilder.append(slice, 0, slice.length);
                    }
                    if (header == null) {
                        break;
                    }
                    final int contentLength = header.getContentLength();
                    String s2;
                    if (contentLength == 0) {
                        s2 = "";
                    }
                    else if (byteBuilder.getSize() >= contentLength) {
                        s2 = new String(byteBuilder.slice(0, contentLength));
                        final byte[] slice2 = byteBuilder.slice(contentLength, byteBuilder.getSize() - contentLength);
                        byteBuilder.reset();
                        byteBuilder.append(slice2, 0, slice2.length);
                    }
                    else {
                        s2 = null;
                    }
                    if (s2 == null) {
                        break;
                    }
                    Packet2 packet2 = null;
                    // A header with a transaction id marks a reply to a request, which a collector
                    // may be waiting for; anything else is parsed as a server message.
                    if (Iq.hasTransactionId(header)) {
                        YetiLog.debug(PacketReader.TAG, "<<< Content:" +s2);
                        packet2 = PacketParser.parseReply(header, this.parser, s2);
                    }
                    else {
                    	YetiLog.debugFormat(PacketReader.TAG, "Notification header : %s content : %s", header.toString(), s2);
                        packet2 = PacketParser.parseMessage(header, this.parser, s2);
                    }
                    this.dispatchPacket(packet2);
                    // Clearing the header makes the next pass look for a new separator in the
                    // leftover bytes.
                    header = null;
                }
            }
            catch (Exception e) {
                YetiLog.errorWithError(PacketReader.TAG, "Exception", e);
                // A connection abort reported by the system maps to error 3004 and any other
                // failure to 3002. shutdown then sets stopped, which ends the loop.
                if (e.getMessage() != null && e.getMessage().contains("Software caused connection abort")) {
                    if (YetiClient.getEventListener() != null) {
                        YetiClient.getEventListener().onError(new ErrorData2(3004));
                    }
                }
                else if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
                this.shutdown();
            }
        }
    }
    
    private void createParser() {
        try {
            // Creates a namespace-aware pull parser. On failure, parser stays unset and the error
            // is logged.
            this.parser = XmlPullParserFactory.newInstance().newPullParser();
            this.parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
        }
        catch (XmlPullParserException ex) {
            YetiLog.errorWithError(PacketReader.TAG, "XmlPullParserException", ex);
            ex.printStackTrace();
        }
    }
    
    protected void initialize() {
        // Takes the connection's current input stream, so openStreams must already have run. It
        // also builds a fresh thread and executor, because a finished thread cannot be restarted
        // and a shut-down executor accepts no work.
        this.stopped = false;
        this.input = this.connection.input;
        this.thread = new Thread() {
            @Override
            public void run() {
                PacketReader.this.parsePackets(this);
            }
        };
        this.thread.setName("Channel Packet Reader (" + this.connection.id + ")");
        this.thread.setDaemon(true);
        this.listenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable target) {
                try {
                    final Thread thread = new Thread(target, "Channel Listener Processor (" + PacketReader.this.connection.id + ")");
                    thread.setDaemon(true);
                    return thread;
                }
                catch (Exception ex) {
                    return null;
                }
            }
        });
        this.createParser();
    }
    
    void handleError(final Exception e) {
        // Setting stopped first means a shutdown reached through cleanup skips onDisconnected; the
        // state listener hears onError instead.
        this.stopped = true;
        this.connection.cleanup();
        YetiLog.errorWithError(PacketReader.TAG, "Exception: ", e);
        try {
            this.connection.getStateListener().onError(e);
        }
        catch (Exception e2) {
        	YetiLog.errorWithError(PacketReader.TAG, "Exception: ", e2);
        }
    }
    
    public void start() {
        // Exceptions from Thread.start, such as starting the same thread twice, are ignored.
        try {
            this.thread.start();
        }
        catch (Exception ex) {}
    }
    
    public void shutdown() {
        // onDisconnected fires only on the first call, while stopped is still false, and a failure
        // there is reported as error 3002. The executor then gets one second to finish queued
        // listener work before shutdownNow interrupts it.
        try {
            if (!this.stopped && this.connection != null) {
                this.connection.getStateListener().onDisconnected();
            }
        } catch(Exception e) {
        	YetiLog.errorWithError(PacketReader.TAG, "shutdown Exception", e);
        	if(YetiClient.getEventListener() != null) {
    			YetiClient.getEventListener().onError(new ErrorData2(3002));
    		}
        }
        this.stopped = true;
        this.listenerExecutor.shutdown();
        try {
            if (!this.listenerExecutor.awaitTermination(1L, TimeUnit.SECONDS)) {
                this.listenerExecutor.shutdownNow();
            }
        }
        catch (InterruptedException e) {
        	YetiLog.errorWithError(PacketReader.TAG, "InterruptedException", e);
            if (!this.listenerExecutor.isTerminated()) {
                this.listenerExecutor.shutdownNow();
            }
        }
    }
    
    void clearListeners() {
        // Empties the connection's listener map and collector queue; called when the connection
        // drops its reader.
        this.connection.packetListeners.clear();
        this.connection.collectors.clear();
    }
    
    static {
        PacketReader.TAG = Packet2.class.getSimpleName();
    }
    
    /**
     * Runs on the executor thread; each entry applies its own filter before calling its listener.
     */
    private class ListenerNotifier implements Runnable
    {
        private Packet2 packet;
        
        public ListenerNotifier(final Packet2 packet) {
            this.packet = packet;
        }
        
        @Override
        public void run() {
            final Iterator<BaseConnection.ListenerEntry> iterator = PacketReader.this.connection.packetListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().dispatch(this.packet);
            }
        }
    }
    
}
