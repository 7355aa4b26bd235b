/*
 * Wraps an existing SSLSocket so that traffic through it can be measured. Every socket operation
 * is forwarded unchanged to the wrapped instance in org. Only getInputStream and getOutputStream
 * add behaviour: they wrap the returned streams in NCCRInputStream and NCCROutputStream, both
 * given the single NCCRSocketStatistics record passed at construction. NCCRSSLSocketFactory builds
 * one wrapper per created socket and queues that same record, so the factory's queue and both
 * stream wrappers refer to one object. The one other difference is getHandshakeSession, which
 * returns null below Android API 24 instead of asking the wrapped socket.
 */
package com.sybenex.crashreport.Net;

import android.os.Build;

import com.sybenex.crashreport.NCCRLogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * NCCR Monitor Tool
 */
class NCCRSSLSocket extends SSLSocket {
    /**
     * The real socket that every call is forwarded to; connection, handshake and option state live
     * only there, never in this wrapper.
     */
    SSLSocket org;
    /**
     * Statistics record shared with the factory's queue and handed to every stream wrapper this
     * socket creates.
     */
    NCCRSocketStatistics stat;

    /**
     * The argument must really be an SSLSocket, because the cast below throws ClassCastException
     * otherwise; the factory passes whatever its wrapped SSLSocketFactory returned.
     */
    NCCRSSLSocket (Socket org, NCCRSocketStatistics socketStat )  {
        this.org = (SSLSocket)org;
        this.stat = socketStat;
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener handshakeCompletedListener) {
        this.org.addHandshakeCompletedListener(handshakeCompletedListener);
    }

    @Override
    public void bind(SocketAddress socketAddress) throws IOException {
        this.org.bind(socketAddress);
    }

    @Override
    public void close() throws IOException {
        // Closing goes only to the wrapped socket; stat is left untouched and stays in the
        // factory's queue.
        this.org.close();
    }

    @Override
    public void connect(SocketAddress socketAddress) throws IOException {
        this.org.connect(socketAddress);
    }

    @Override
    public void connect(SocketAddress socketAddress, int i) throws IOException {
        this.org.connect(socketAddress, i);
    }

    @Override
    public SocketChannel getChannel() {
        return this.org.getChannel();
    }

    @Override
    public boolean getEnableSessionCreation() {
        return this.org.getEnableSessionCreation();
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return this.org.getEnabledCipherSuites();
    }

    @Override
    public String[] getEnabledProtocols() {
        return this.org.getEnabledProtocols();
    }

    @Override
    public SSLSession getHandshakeSession() {
        // SSLSocket.getHandshakeSession exists on Android only from API 24 (N), so on older
        // releases the call is not forwarded: a warning is logged and callers get null, which they
        // must handle.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            NCCRLogManager.w("NCCR does not support the Network Monitoring feature under Android API 24.");
            return null;
        }
        return this.org.getHandshakeSession();
    }

    @Override
    public InetAddress getInetAddress() {
        return this.org.getInetAddress();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Every call builds a fresh wrapper around the wrapped socket's stream, but each one
        // receives the same stat, so repeated calls from an HTTP client still feed one record for
        // this connection.
        return new NCCRInputStream(this.org.getInputStream(), stat );
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return this.org.getKeepAlive();
    }

    @Override
    public InetAddress getLocalAddress() {
        return this.org.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return this.org.getLocalPort();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return this.org.getLocalSocketAddress();
    }

    @Override
    public boolean getNeedClientAuth() {
        return this.org.getNeedClientAuth();
    }

    @Override
    public boolean getOOBInline() throws SocketException {
        return this.org.getOOBInline();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Mirrors getInputStream: each call makes a new NCCROutputStream paired with the same
        // stat, so inbound and outbound figures for this socket end up on one object.
        return new NCCROutputStream(this.org.getOutputStream(), stat);
    }

    @Override
    public int getPort() {
        return this.org.getPort();
    }

    @Override
    public int getReceiveBufferSize() throws SocketException {
        return this.org.getReceiveBufferSize();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return this.org.getRemoteSocketAddress();
    }

    @Override
    public boolean getReuseAddress() throws SocketException {
        return this.org.getReuseAddress();
    }

    @Override
    public SSLParameters getSSLParameters() {
        return this.org.getSSLParameters();
    }

    @Override
    public int getSendBufferSize() throws SocketException {
        return this.org.getSendBufferSize();
    }

    @Override
    public SSLSession getSession() {
        return this.org.getSession();
    }

    @Override
    public int getSoLinger() throws SocketException {
        return this.org.getSoLinger();
    }

    @Override
    public int getSoTimeout() throws SocketException {
        return this.org.getSoTimeout();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.org.getSupportedCipherSuites();
    }

    @Override
    public String[] getSupportedProtocols() {
        return this.org.getSupportedProtocols();
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return this.org.getTcpNoDelay();
    }

    @Override
    public int getTrafficClass() throws SocketException {
        return this.org.getTrafficClass();
    }

    @Override
    public boolean getUseClientMode() {
        return this.org.getUseClientMode();
    }

    @Override
    public boolean getWantClientAuth() {
        return this.org.getWantClientAuth();
    }

    @Override
    public boolean isBound() {
        return this.org.isBound();
    }

    @Override
    public boolean isClosed() {
        return this.org.isClosed();
    }

    @Override
    public boolean isConnected() {
        return this.org.isConnected();
    }

    @Override
    public boolean isInputShutdown() {
        return this.org.isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown() {
        return this.org.isOutputShutdown();
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener handshakeCompletedListener) {
        this.org.removeHandshakeCompletedListener(handshakeCompletedListener);
    }

    @Override
    public void sendUrgentData(int i) throws IOException {
        this.org.sendUrgentData(i);
    }

    @Override
    public void setEnableSessionCreation(boolean b) {
        this.org.setEnableSessionCreation(b);
    }

    @Override
    public void setEnabledCipherSuites(String[] strings) {
        this.org.setEnabledCipherSuites(strings);
    }

    @Override
    public void setEnabledProtocols(String[] strings) {
        this.org.setEnabledProtocols(strings);
    }

    @Override
    public void setKeepAlive(boolean b) throws SocketException {
        this.org.setKeepAlive(b);
    }

    @Override
    public void setNeedClientAuth(boolean b) {
        this.org.setNeedClientAuth(b);
    }

    @Override
    public void setOOBInline(boolean b) throws SocketException {
        this.org.setOOBInline(b);
    }

    @Override
    public void setPerformancePreferences(int i, int i1, int i2) {
        this.org.setPerformancePreferences(i, i1, i2);
    }

    @Override
    public void setReceiveBufferSize(int i) throws SocketException {
        this.org.setReceiveBufferSize(i);
    }

    @Override
    public void setReuseAddress(boolean b) throws SocketException {
        this.org.setReuseAddress(b);
    }

    @Override
    public void setSSLParameters(SSLParameters sslParameters) {
        this.org.setSSLParameters(sslParameters);
    }

    @Override
    public void setSendBufferSize(int i) throws SocketException {
        this.org.setSendBufferSize(i);
    }

    @Override
    public void setSoLinger(boolean b, int i) throws SocketException {
        this.org.setSoLinger(b, i);
    }

    @Override
    public void setSoTimeout(int i) throws SocketException {
        this.org.setSoTimeout(i);
    }

    @Override
    public void setTcpNoDelay(boolean b) throws SocketException {
        this.org.setTcpNoDelay(b);
    }

    @Override
    public void setTrafficClass(int i) throws SocketException {
        this.org.setTrafficClass(i);
    }

    @Override
    public void setUseClientMode(boolean b) {
        this.org.setUseClientMode(b);
    }

    @Override
    public void setWantClientAuth(boolean b) {
        this.org.setWantClientAuth(b);
    }

    @Override
    public void shutdownInput() throws IOException {
        this.org.shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        this.org.shutdownOutput();
    }

    @Override
    public void startHandshake() throws IOException {
        // Handshake bytes are exchanged by the wrapped socket itself, so they never pass through
        // the NCCRInputStream and NCCROutputStream wrappers handed out above.
        this.org.startHandshake();
    }

    @Override
    public String toString() {
        // Delegated, so logs and debuggers show the wrapped socket's description rather than this
        // wrapper's class name.
        return this.org.toString();
    }
}
