/*
 * Runs one TCP session with the gate server. connect opens the socket, starts the reader and
 * writer threads and sends a ConnectPacket. login then runs a three-step token handshake that
 * installs the stream ciphers. Outgoing packets go through the writer's queue; incoming ones are
 * parsed by the reader, which hands replies to collectors registered by transaction id. The
 * connected and loggedIn flags gate sendPacket and login. disconnect tears the session down and
 * drops the reader and writer, so the next connect builds new ones.
 */
package com.sybenex.yetisdk.channel;

import android.util.Base64;

import com.sybenex.yetisdk.YetiLog;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.YetiClient;
import com.sybenex.yetisdk.crypto.Rc4Cipher;
import com.sybenex.yetisdk.packet.ConnectPacket;
import com.sybenex.yetisdk.packet.LoginFinish;
import com.sybenex.yetisdk.packet.LoginTokenStart;
import com.sybenex.yetisdk.packet.Packet2;
import com.sybenex.yetisdk.packet.TokenKeyData;
import com.sybenex.yetisdk.packet.filter.PacketIdFilter;
import com.sybenex.yetisdk.parser.ProviderRegistry;
import com.sybenex.yetisdk.util.RsaKeyUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class GateConnection extends BaseConnection
{
    private Socket socket;
    PacketReader reader;
    ChannelWriter writer;
    private boolean connected;
    private boolean loggedIn;

    public GateConnection(final ConnectionConfig connectionConfig) {
        super(connectionConfig);
        this.connected = false;
        this.loggedIn = false;
    }
    
    /**
     * Creates the reader and writer on first use, or reinitialises the existing ones with fresh
     * threads. openStreams runs first because the reader takes the connection's input stream when
     * it is initialised. The connection is marked connected only after both threads start, and
     * that flag is what lets sendPacket accept packets.
     */
    private void startThreads() throws ChannelException {
        boolean needsThreads = false;
        if (this.reader == null || this.writer == null) {
            needsThreads = true;
        }
        this.openStreams();
        try {
            if (needsThreads) {
                this.writer = new ChannelWriter(this);
                this.reader = new PacketReader(this);
            }
            else {
                this.reader.initialize();
                this.writer.setUpThread();
            }
            this.writer.start();
            this.reader.start();
            this.connected = true;
        }
        catch (Exception e) {
            // On any failure the socket, threads and streams are torn down and both flags are
            // cleared before the exception is rethrown, so no half-started session is left behind.
            try {
                this.socket.shutdownInput();
            }
            catch (Exception ignore) {}
            try {
                this.socket.close();
            }
            catch (Exception ignore2) {}
            if (this.writer != null) {
                try {
                    this.writer.stop();
                }
                catch (Throwable t) {}
            }
            if (this.reader != null) {
                try {
                    this.reader.shutdown();
                }
                catch (Throwable t2) {}
            }
            if (this.input != null) {
                try {
                    this.input.close();
                }
                catch (Throwable t3) {}
                this.input = null;
            }
            if (this.output != null) {
                try {
                    this.output.close();
                }
                catch (Throwable t4) {}
                this.output = null;
            }
            this.loggedIn = false;
            this.connected = false;
            throw e;
        }
    }
    
    private void openStreams() throws ChannelException {
        try {
            this.input = new BufferedInputStream(this.socket.getInputStream());
            this.output = new BufferedOutputStream(this.socket.getOutputStream());
        }
        catch (IOException e) {
            throw new ChannelException("ChannelError establishing connection with server.", e);
        }
    }
    
    private void stopThreads() {
        if (this.writer != null) {
            this.writer.clearQueues();
            this.writer = null;
        }
        if (this.reader != null) {
            this.reader.clearListeners();
            this.reader = null;
        }
    }
    
    @Override
    public void connect() throws ChannelException {
        final String host = this.config.getHost();
        final int port = this.config.getPort();
        try {
            final InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            this.socket = new Socket();
            // The read timeout is set before connecting. Both timeouts come from the config in
            // milliseconds (60000 and 30000 by default). Any resolution or socket failure becomes
            // a ChannelException before any thread starts.
            this.socket.setSoTimeout(this.config.getSoTimeout());
            this.socket.connect(socketAddress, this.config.getConnectTimeout());
        }
        catch (UnknownHostException e) {
            final String message = "Failed to connect to " + host + ":" + port + ".";
            throw new ChannelException(message, e);
        }
        catch (IOException e2) {
            final String message = "Failed to connect to " + host + ":" + port + ".";
            throw new ChannelException(message, e2);
        }
        this.startThreads();
        // The first packet of a session carries the config's identity fields and the current time
        // in milliseconds.
        final ConnectPacket connectPacket = new ConnectPacket();
        connectPacket.configure(this.config.getUserKey(), this.config.getVersion(), this.config.getDeviceType(), this.config.getPlatform(), this.config.getRegion(), this.config.getBuildNumber(), this.config.getLanguage(), System.currentTimeMillis());
        this.sendPacket(connectPacket);
    }
    
    @Override
    public void sendPacket(final Packet2 packet) throws ChannelException {
        // Sending only queues the packet for the writer thread; the check relies on the connected
        // flag that startThreads sets.
        if (!this.isConnected()) {
            throw new ChannelException("Not connected to server.");
        }
        if (packet == null) {
            throw new ChannelException("Packet is null");
        }
        this.writer.enqueue(packet);
    }
    
    @Override
    public void login(final String token) {
    	// Every failure is caught at the end, logged and reported to the client's event listener
    	// as error 3001, and nothing reaches the caller. This includes a reply that does not
    	// arrive within the 27000 ms default, where nextPacket returns null.
    	try {
	        if (!this.isConnected()) {
	            throw new ChannelException("Not connected to server.");
	        }
	        if (this.loggedIn) {
	            throw new ChannelException("Already logged in to server.");
	        }
	        final ProviderRegistry instance = ProviderRegistry.getInstance();
	        // Parsers for the three handshake replies are registered for the login and removed
	        // after it succeeds.
	        instance.setIqProvider("/Auth/LoginTokenStart", new LoginTokenStart.Provider());
	        instance.setIqProvider("/Auth/TokenKeyData", new TokenKeyData.Provider());
	        instance.setIqProvider("/Auth/LoginFinish", new LoginFinish.Provider());
	        // These 32 random bytes are sent in the first step. Later, Base64-encoded, they feed
	        // the key derivation.
	        final byte[] clientRandom = new byte[32];
	        new SecureRandom().nextBytes(clientRandom);
	        final LoginTokenStart loginTokenStart = new LoginTokenStart();
	        loginTokenStart.setClientRandom(clientRandom);
	        // Each step registers a collector filtered on the request's transaction id before
	        // sending, so the reply is never dispatched before something waits for it.
	        final PacketCollector collector = this.createCollector(new PacketIdFilter(loginTokenStart.getTransactionId()));
	        this.sendPacket(loginTokenStart);
	        final LoginTokenStart loginTokenStart2 = (LoginTokenStart) collector.nextPacket(ConnectionConfig.getDefaultTimeout());
	        if (loginTokenStart2.hasChannelError()) {
	            throw new ChannelException("Failed to authenticate.", loginTokenStart2.getChannelError());
	        }
	        JSONObject jsonObject = null;
	        try {
	            // The reply's source id is parsed as JSON. optString yields an empty string for a
	            // missing ServerRand or ServerPublicKey.
	            jsonObject = new JSONObject(loginTokenStart2.getSourceId());
	        }
	        catch (JSONException cause) {
	            throw new ChannelException("Failed to authenticate.", loginTokenStart2.getChannelError());
	        }
	        final String optString = jsonObject.optString("ServerRand");
	        final String optString2 = jsonObject.optString("ServerPublicKey");
	        this.removeCollector(collector);
	        // These 48 random bytes are sent along with the client id, the server public key and
	        // the token, and the same array goes into key derivation.
	        final byte[] constants = new byte[48];
	        new SecureRandom().nextBytes(constants);
	        // fixed version marker in the first two bytes
	        constants[0] = 3;
	        constants[1] = 3;
	        final TokenKeyData tokenKeyData = new TokenKeyData();
	        tokenKeyData.configure(this.config.getClientId(), optString2, token, constants);
	        final PacketCollector collector2 = this.createCollector(new PacketIdFilter(tokenKeyData.getTransactionId()));
	        this.sendPacket(tokenKeyData);
	        final TokenKeyData tokenKeyData2 = (TokenKeyData) collector2.nextPacket(ConnectionConfig.getDefaultTimeout());
	        if (tokenKeyData2.hasChannelError()) {
	            throw new ChannelException("Failed to authenticate.", tokenKeyData2.getChannelError());
	        }
	        this.removeCollector(collector2);
	        // keys[0] encrypts outgoing data and keys[1] decrypts incoming data. Encryption is
	        // switched on before LoginFinish is sent, so the reader already deciphers the
	        // LoginFinish reply.
	        final Rc4Cipher[] keys = RsaKeyUtils.deriveKeys(Base64.encodeToString(clientRandom, Base64.NO_WRAP), optString, constants);
	        this.setEncryptor(keys[0]);
        	this.setDecryptor(keys[1]);
	        this.setEncrypted(true);
	        final LoginFinish loginFinish = new LoginFinish();
	        final PacketCollector collector3 = this.createCollector(new PacketIdFilter(loginFinish.getTransactionId()));
	        this.sendPacket(loginFinish);
	        final LoginFinish loginFinish2 = (LoginFinish) collector3.nextPacket(ConnectionConfig.getDefaultTimeout());
	        // A LoginFinish error goes to the server event listener instead of being thrown, and
	        // loggedIn stays false.
	        if (loginFinish2.hasChannelError()) {
	        	 YetiLog.errorFormat("CliGateConnection", "LoginFinishIQ Error : %s", loginFinish2.getChannelError().toString());
	        	getServerEventListener().onErrorPacket(loginFinish2.getChannelError());
	        	return;
	        }
	        this.loggedIn = true;
	        getServerEventListener().onResponse(loginFinish2.getSourceId());
	        this.removeCollector(collector3);
	        instance.removeIqProvider("/Auth/LoginTokenStart");
	        instance.removeIqProvider("/Auth/TokenKeyData");
	        instance.removeIqProvider("/Auth/LoginFinish");
    	} catch(Exception e) {
    		YetiLog.errorFormat("CliGateConnection", "login Exception e : %s", e.toString());
            if(YetiClient.getEventListener() != null) {
    			YetiClient.getEventListener().onError(new ErrorData2(3001));
    		}
    	}
    }

    @Override
    public void disconnect() {
        // Does nothing unless both the reader and the writer exist. stopThreads then drops them
        // and clears all listeners and collectors, so a later connect starts from scratch.
        if (this.writer != null && this.reader != null) {
        	this.cleanup();
            this.stopThreads();
        }
    }
    
    @Override
    public boolean isConnected() {
        return this.connected;
    }
    
    @Override
    public boolean isLoggedIn() {
        return this.loggedIn;
    }
    
    protected void cleanup() {
        // Clears both flags first, then stops input and the threads, closes the streams and
        // finally the socket. Each close failure is ignored so that the remaining steps still run.
        this.loggedIn = false;
        this.connected = false;
        try {
            // After shutdownInput, further reads on the socket return end of stream, which ends
            // the reader's loop.
            this.socket.shutdownInput();
        }
        catch (final Exception ex) {}
        if (this.reader != null) {
            this.reader.shutdown();
        }
        if (this.writer != null) {
            this.writer.stop();
        }
        if (this.input != null) {
            try {
                this.input.close();
            }
            catch (final Exception ex2) {}
            this.input = null;
        }
        if (this.output != null) {
            try {
                this.output.close();
            }
            catch (final Exception ex3) {}
            this.output = null;
        }
        try {
            this.socket.close();
        }
        catch (final Exception ex4) {}
    }
    
    public void flushWriter() {
        // Starts the writer's keep-alive; does nothing once the writer has been dropped.
        if (this.writer != null) {
            this.writer.startKeepAlive();
        }
    }
}
