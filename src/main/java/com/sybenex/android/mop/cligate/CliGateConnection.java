/*
 * TCP-based Connection that opens a socket with the configured timeouts, wraps its streams and
 * starts a PacketWriter and PacketReader. It then sends a Connection packet with the client
 * identifiers. login runs a three-step request and reply exchange (LoginTokenStart, TokenKeyData,
 * LoginFinish), matching each reply by transaction ID through a PacketCollector. It installs one
 * RC4 cipher per direction before the last step and reports the outcome to the
 * ConnectionCreationListener. mConnected and mAuthenticated gate sendPacket and login; shutdown
 * clears both flags and closes the socket and streams.
 */
package com.sybenex.android.mop.cligate;

import android.util.Base64;

import com.sybenex.android.mop.cligate.common.ErrorCode;
import com.sybenex.android.mop.cligate.filter.IQTransactionIdFilter;
import com.sybenex.android.mop.cligate.packet.CliGateError;
import com.sybenex.android.mop.cligate.packet.LoginFinishIQ;
import com.sybenex.android.mop.cligate.packet.LoginTokenStartIQ;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.cligate.packet.TokenKeyDataIQ;
import com.sybenex.android.mop.cligate.provider.ProviderManager;
import com.sybenex.android.mop.cligate.secure.RC4;
import com.sybenex.android.mop.cligate.util.SecurityUtils;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class CliGateConnection extends Connection {

    private static final String TAG = "CliGateConnection";

    private Socket mSocket;
    /**
     * Set true only after both reader and writer have started; cleared by shutdown or by a failed
     * initConnection.
     */
    private boolean mConnected = false;
    private boolean mAuthenticated = false;

    /**
     * Package-private and null until the first connect, and null again after disconnect;
     * initConnection uses null to choose between creating new objects and re-initializing existing
     * ones.
     */
    PacketWriter mPacketWriter;
    PacketReader    mPacketReader;

    public CliGateConnection(CliGateConfiguration configuration) {
        super(configuration);
    }

    private void initConnection() throws CliGateException {
        // Decided before anything changes: if either object is missing both are rebuilt, otherwise
        // both are reused through init().
        boolean isFirstInitialization = mPacketReader == null || mPacketWriter == null;
        // The buffered socket streams must exist before the reader and writer are created or
        // re-initialized; if this step fails it throws before any reader or writer state changes.
        initReaderAndWriter();

        try {
            if (isFirstInitialization) {
                mPacketWriter = new PacketWriter(this);
                mPacketReader = new PacketReader(this);
            } else {
                mPacketReader.init();
                mPacketWriter.init();
            }
            mPacketWriter.startup();
            mPacketReader.startup();
            mConnected = true;
        } catch (Exception ex) {
            try {
                mSocket.shutdownInput();
            } catch (Exception ignore) {
            }
            try {
                mSocket.close();
            } catch (Exception ignore) {
            }
            if (mPacketWriter != null) {
                try {
                    mPacketWriter.shutdown();
                } catch (Throwable ingore) {
                }
            }
            if (mPacketReader != null) {
                try {
                    mPacketReader.shutdown();
                } catch (Throwable ingore) {
                }
            }
            if (mReader != null) {
                try {
                    mReader.close();
                } catch (Throwable ignore) {
                }
                mReader = null;
            }
            if (mWriter != null) {
                try {
                    mWriter.close();
                } catch (Throwable ignore) {
                }
                mWriter = null;
            }
            mAuthenticated = false;
            mConnected = false;

            throw ex;
        }
    }

    private void initReaderAndWriter() throws CliGateException {
        try {
            mReader = new BufferedInputStream(mSocket.getInputStream());
            mWriter = new BufferedOutputStream(mSocket.getOutputStream());
        } catch (IOException ioe) {
            throw new CliGateException("ChannelError establishing connection with server.", ioe);
        }
    }

    /**
     * Cleans up both objects and sets them to null, so the next connect builds fresh instances
     * instead of reusing them.
     */
    private void releaseResource() {
        if (mPacketWriter != null) {
            mPacketWriter.cleanup();
            mPacketWriter = null;
        }

        if (mPacketReader != null) {
            mPacketReader.cleanup();
            mPacketReader = null;
        }
    }

    @Override
    public void connect() throws CliGateException {
        String host = mConfig.getHost();
        int port = mConfig.getPort();

        try {
            InetSocketAddress addr = new InetSocketAddress(host, port);
            mSocket = new Socket();
            // The read timeout is set before connecting, so every later blocking read on this
            // socket waits at most getReadTimeout() ms.
            mSocket.setSoTimeout(mConfig.getReadTimeout());
            mSocket.connect(addr, mConfig.getConnectionTimeout());
        } catch (UnknownHostException uhe) {
            String errorMessage = "Failed to connect to " + host + ":" + port + ".";
            throw new CliGateException(errorMessage, uhe);
        } catch (IOException ioe) {
            String errorMessage = "Failed to connect to " + host + ":" + port + ".";
            throw new CliGateException(errorMessage, ioe);
        }

        // Must come before sendPacket, because sendPacket rejects packets until initConnection
        // sets mConnected.
        initConnection();

        // Fully qualified because the packet class shares its simple name with the Connection base
        // class.
        com.sybenex.android.mop.cligate.packet.Connection conn = new com.sybenex.android.mop.cligate.packet.Connection();
        conn.setParams(mConfig.getLocalIp(), mConfig.getPId(), mConfig.getConnType(), mConfig.getBuildId(), mConfig.getProgramId(), mConfig.getProductType(), mConfig.getAppIndex(), System.currentTimeMillis());

        sendPacket(conn);
    }

    @Override
    public void disconnect() {
        // Runs only when both objects exist, so a second disconnect, or one made before any
        // connect, does nothing.
        if (mPacketWriter != null && mPacketReader != null) {
            shutdown();
            releaseResource();
        }
    }

    @Override
    public boolean isAuthenticated() {
        return mAuthenticated;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void login(String password) {
        try {
            if (!isConnected()) {
                throw new CliGateException("Not connected to server.");
            }
            if (mAuthenticated) {
                throw new CliGateException("Already logged in to server.");
            }

            // These providers parse replies on the three auth paths into their IQ types, and the
            // casts below depend on that parsing.
            ProviderManager pm = ProviderManager.getInstance();
            pm.addIQProvider("/Auth/LoginTokenStart", new LoginTokenStartIQ.Provider());
            pm.addIQProvider("/Auth/TokenKeyData", new TokenKeyDataIQ.Provider());
            pm.addIQProvider("/Auth/LoginFinish", new LoginFinishIQ.Provider());

            // The 32-byte client nonce goes into the request here and is later Base64-encoded for
            // key derivation.
            byte[] baRand = new byte[32];
            new SecureRandom().nextBytes(baRand);

            LoginTokenStartIQ loginTokenStartIQ = new LoginTokenStartIQ();
            loginTokenStartIQ.setParams(baRand);

            // The collector is registered before sending, so a fast reply cannot arrive before
            // anything is listening for its transaction ID.
            PacketCollector collector = createPacketCollector(new IQTransactionIdFilter(loginTokenStartIQ.getTransactionId()));
            sendPacket(loginTokenStartIQ);
            // nextResult returns null on timeout; calling hasError on null then throws, which
            // lands in the outer catch and is reported as NOT_CONNECTED.
            loginTokenStartIQ = (LoginTokenStartIQ) collector.nextResult(CliGateConfiguration.getPacketReplyTimeout());

            if (loginTokenStartIQ.hasError()) {
                throw new CliGateException("Failed to authenticate.", loginTokenStartIQ.getError());
            }

            // optString yields "" when a key is absent, so a reply without these keys goes on with
            // empty values.
            String serverRand = "";
            String serverPublicKey = "";
            try {
                JSONObject json = new JSONObject(loginTokenStartIQ.getResponseData());
                serverRand = json.optString("ServerRand");
                serverPublicKey = json.optString("ServerPublicKey");
            } catch (JSONException je) {
                throw new CliGateException("Failed to authenticate.", loginTokenStartIQ.getError());
            }

            removePacketCollector(collector);

            // 0x30 = 48 random bytes, after which the first two bytes are overwritten with 0x3.
            byte[] usrRand = new byte[0x30];
            new SecureRandom().nextBytes(usrRand);

            usrRand[0] = 0x3;
            usrRand[1] = 0x3;

            TokenKeyDataIQ tokenKeyDataIQ = new TokenKeyDataIQ();
            tokenKeyDataIQ.setParams(mConfig.getAppId(), serverPublicKey, password, usrRand);

            collector = createPacketCollector(new IQTransactionIdFilter(tokenKeyDataIQ.getTransactionId()));
            sendPacket(tokenKeyDataIQ);
            tokenKeyDataIQ = (TokenKeyDataIQ) collector.nextResult(CliGateConfiguration.getPacketReplyTimeout());

            if (tokenKeyDataIQ.hasError()) {
                throw new CliGateException("Failed to authenticate.", tokenKeyDataIQ.getError());
            }

            removePacketCollector(collector);

            // Element 0 is used for writing and element 1 for reading.
            RC4[] rc4 = SecurityUtils.createRc4EncryptKey(Base64.encodeToString(baRand, Base64.NO_WRAP), serverRand, usrRand);

            setWriterSecurity(rc4[0]);
            setReaderSecurity(rc4[1]);

            // The ciphers are enabled before LoginFinish is created, so it is the first packet
            // sent after both ciphers are installed.
            setSecureConnection(true);

            LoginFinishIQ loginFinishIQ = new LoginFinishIQ();

            collector = createPacketCollector(new IQTransactionIdFilter(loginFinishIQ.getTransactionId()));
            sendPacket(loginFinishIQ);
            loginFinishIQ = (LoginFinishIQ) collector.nextResult(CliGateConfiguration.getPacketReplyTimeout());

            // A server error is reported and login returns without setting mAuthenticated or
            // starting keep-alive.
            if (loginFinishIQ.hasError()) {
                LogUtils.e(TAG, "LoginFinishIQ Error : %s", loginFinishIQ.getError().toString());
                getConnectionCreationListener().connectionFailed(loginFinishIQ.getError());
                return;
            } else {
                // Keep-alive starts only after a successful login, before the listener is told.
                mPacketWriter.startKeepAliveProcess();
                mAuthenticated = true;
                getConnectionCreationListener().connectionCreated(loginFinishIQ.getResponseData());
                removePacketCollector(collector);
            }

            pm.removeIQProvider("/Auth/LoginTokenStart");
            pm.removeIQProvider("/Auth/TokenKeyData");
            pm.removeIQProvider("/Auth/LoginFinish");
        } catch (Exception e) {
            LogUtils.e(TAG, "login Exception e : %s", e.toString());
            getConnectionCreationListener().connectionFailed(new CliGateError(ErrorCode.CLIGATE.NOT_CONNECTED));
        }
    }

    @Override
    public void sendPacket(Packet packet) throws CliGateException {
        // Rejects packets before connect finishes and after shutdown; a null packet is rejected as
        // well.
        if (!isConnected()) {
            throw new CliGateException("Not connected to server.");
        }
        if (packet == null) {
            throw new CliGateException("Packet is null");
        }
        mPacketWriter.sendPacket(packet);
    }

    /**
     * The flags are cleared first so that sendPacket and login reject calls from this point on.
     * shutdownInput comes before the reader shutdown so that a read blocked on the socket returns.
     */
    protected void shutdown() {
        mAuthenticated = false;
        mConnected = false;
        try {
            mSocket.shutdownInput();
        } catch (Exception e) {

        }
        if (mPacketReader != null) {
            mPacketReader.shutdown();
        }
        if (mPacketWriter != null) {
            mPacketWriter.shutdown();
        }

        if (mReader != null) {
            try {
                mReader.close();
            } catch (Exception e) {

            }
            mReader = null;
        }
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (Exception e) {

            }
            mWriter = null;
        }
        try {
            mSocket.close();
        } catch (Exception e) {

        }
    }
}
