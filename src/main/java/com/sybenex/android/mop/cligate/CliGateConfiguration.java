/*
 * Holds the settings one connection needs. The host, port and client identifiers are fixed at
 * construction, and the timeouts are in milliseconds with defaults that setters can change. One
 * static reply timeout is shared by every instance. CliGateConnection reads these values when it
 * opens the socket, when it sends its first packet and while it waits for login replies.
 */
package com.sybenex.android.mop.cligate;

public class CliGateConfiguration {

    /**
     * Static, so setPacketReplyTimeout changes the wait for every connection in the process; 27 *
     * 1000 = 27000 ms, used for each of login's three reply waits.
     */
    private static int mPacketReplyTimeout = 27 * 1000;

    private String mAppId;

    private String mHost;

    private int mPort;

    private int mPId;

    private String mLocalIp;

    private int mConnType;

    private int mBuildId;

    private int mProgramId;

    private int mProductType;

    private int mAppIndex;

    /**
     * Passed to Socket.connect, so it only takes effect if it is set before connect; 30 * 1000 =
     * 30000 ms by default.
     */
    private int mConnectionTimeout = 30 * 1000;

    /**
     * In milliseconds; 30 * 1000 = 30000 ms unless setKeepAliveInterval changes it.
     */
    private int mKeepAliveInterval = 30 * 1000;

    /**
     * Passed to Socket.setSoTimeout in connect; 60 * 1000 = 60000 ms by default.
     */
    private int mReadTimeout = 60 * 1000;

    private String mServiceName;

    /**
     * Stores every argument as given, with no checks; the service name stays null until
     * setServiceName is called.
     */
    public CliGateConfiguration(String appId, String host, int port, int pId, String localIp, int connType, int buildId, int programId,
            int productType, int appIndex) {
        this.mAppId = appId;
        this.mHost = host;
        this.mPort = port;
        this.mPId = pId;
        this.mLocalIp = localIp;
        this.mConnType = connType;
        this.mBuildId = buildId;
        this.mProgramId = programId;
        this.mProductType = productType;
        this.mAppIndex = appIndex;
    }

    public static int getPacketReplyTimeout() {
        return mPacketReplyTimeout;
    }

    public static void setPacketReplyTimeout(int packetReplytimeout) {
        mPacketReplyTimeout = packetReplytimeout;
    }

    public String getAppId() {
        return mAppId;
    }

    public int getAppIndex() {
        return mAppIndex;
    }

    public int getBuildId() {
        return mBuildId;
    }

    public int getConnType() {
        return mConnType;
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public String getHost() {
        return mHost;
    }

    public int getKeepAliveInterval() {
        return mKeepAliveInterval;
    }

    public String getLocalIp() {
        return mLocalIp;
    }

    public int getPId() {
        return mPId;
    }

    public int getPort() {
        return mPort;
    }

    public int getProductType() {
        return mProductType;
    }

    public int getProgramId() {
        return mProgramId;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setConnectionTimeout(int timeout) {
        this.mConnectionTimeout = timeout;
    }

    public void setKeepAliveInterval(int interval) {
        this.mKeepAliveInterval = interval;
    }

    public void setReadTimeout(int timeout) {
        this.mReadTimeout = timeout;
    }

    public void setServiceName(String name) {
        this.mServiceName = name;
    }

}
