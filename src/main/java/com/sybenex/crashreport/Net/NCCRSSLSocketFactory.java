package com.sybenex.crashreport.Net;

import com.sybenex.crashreport.NCCRLogManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * NCCR Network Monitor Tool.
 */
public class NCCRSSLSocketFactory extends SSLSocketFactory {

    /**
     * Factory that produces the real sockets; all TLS configuration comes from it.
     */
    SSLSocketFactory orgSslSocketFactory;
    ConcurrentLinkedQueue<NCCRSocketStatistics> socketStatQue;

    public NCCRSSLSocketFactory( SSLSocketFactory factory ) {
        orgSslSocketFactory = factory;
        socketStatQue = new ConcurrentLinkedQueue<NCCRSocketStatistics>();
    }

    /**
     * The record is queued before the wrapped factory is asked for a socket, so a createSocket
     * that then throws still leaves its record in the queue. When 200 or more records are queued,
     * NCCRNetworkMonitor.ProcessNetMonitorData runs first, on the calling thread, before the new
     * record is added.
     */
    private NCCRSocketStatistics createSocketStatics( String host ) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        final int LimitCount = 200;
        if( socketStatQue.size() >= LimitCount) {
            NCCRNetworkMonitor.ProcessNetMonitorData();
        }
        NCCRSocketStatistics stat = new NCCRSocketStatistics();
        stat.host = "https://" + host;
        socketStatQue.add( stat );
        return stat;    }

    /**
     * This method is static, so it hides rather than overrides. It returns the platform default
     * factory, not a wrapped instance, so sockets from it get no statistics record.
     */
    public static SocketFactory getDefault() {
        return  SSLSocketFactory.getDefault();
    }
    /**
     * Returns the live queue itself, so consumers see records added by other threads and can
     * remove entries directly.
     */
    public Queue<NCCRSocketStatistics> GetSocketStatQue() {
        return socketStatQue;
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        NCCRLogManager.v("NCCRSSLSocketFactory host : " + s );
        NCCRSocketStatistics ststat = createSocketStatics( s );
        return new NCCRSSLSocket( orgSslSocketFactory.createSocket( s, i ), ststat );
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException {
        NCCRSocketStatistics nccrSocketStatistics = createSocketStatics(s);
        return new NCCRSSLSocket(orgSslSocketFactory.createSocket( s, i, inetAddress, i1 ), nccrSocketStatistics);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        NCCRLogManager.v("NCCRSSLSocketFactory host : " + inetAddress );
        // getHostName can fall back to a reverse DNS lookup when the address was built from a bare
        // IP; that lookup happens here, on the caller's thread, before the socket is created.
        NCCRSocketStatistics stat = createSocketStatics( inetAddress.getHostName() );
        return new NCCRSSLSocket( orgSslSocketFactory.createSocket( inetAddress, i ), stat );
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        NCCRLogManager.v("NCCRSSLSocketFactory : " + address + localAddress );
        NCCRSocketStatistics ststat = createSocketStatics( address.getHostName() );
        return new NCCRSSLSocket( orgSslSocketFactory.createSocket( address, port, localAddress, localPort ), ststat );
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
        NCCRLogManager.v("NCCRSSLSocketFactory host : " + s );
        NCCRSocketStatistics ststat = createSocketStatics( s );
        return new NCCRSSLSocket( orgSslSocketFactory.createSocket( socket, s, i, b ), ststat );
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return orgSslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return orgSslSocketFactory.getSupportedCipherSuites();
    }


}
