/*
 * Walks every network interface, and each address on it, in the order the system lists them, and
 * returns the first IPv4 address that is not loopback.
 */
package com.sybenex.yetisdk;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts sent with the Connect packet.
 */
public class NetworkChecker {
    private static final String TAG = "NetworkChecker";

    /**
     * The Connect packet's Address: this device's first IPv4 address that is not loopback, or ""
     * when it has none.
     */
    public static String getNetworkType() {
        try {
            // Any failure while listing, such as a SocketException, is logged and ends in the
            // empty string below.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped; whether an interface is up is not
                    // checked.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            YetiLog.errorWithError(TAG, "getNetworkType : ", e);
        }
        return "";
    }
}
