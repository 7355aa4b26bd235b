/*
 * Holds the fixed settings for one gate connection: where to connect, the socket timeouts, and the
 * identity values sent in the ConnectPacket and during login. The constructor sets default
 * timeouts, which the setters can change before connect reads them.
 */
package com.sybenex.yetisdk.channel;

public class ConnectionConfig {
	/**
	 * Sent in the TokenKeyData step of login.
	 */
	private String clientId;
	private String host;
	private int port;
	private int connectTimeout;
	private int soTimeout;
	private int version;
	private int readTimeout;
	private String userKey;
	private int deviceType;
	private int platform;
	private int region;
	private int buildNumber;
	private int language;
	private static int defaultTimeout;
	static {
		// The time in milliseconds that each login step waits for its reply.
		defaultTimeout = 27000;
	}

	public ConnectionConfig(String clientId, String host, int port, int version, String userKey, int deviceType, int platform, int region, int buildNumber, int language) {
		// Defaults in milliseconds: 30000 for connect and read, and 60000 for the socket read
		// timeout that is passed to setSoTimeout.
		readTimeout = 30000;
		connectTimeout = 30000;
		soTimeout = 60000;
		this.clientId = clientId;
		this.host = host;
		this.port = port;
		this.version = version;
		this.userKey = userKey;
		this.deviceType = deviceType;
		this.platform = platform;
		this.region = region;
		this.buildNumber = buildNumber;
		this.language = language;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getRegion() {
		return region;
	}

	public int getPlatform() {
		return platform;
	}

	public int getLanguage() {
		return language;
	}

	public int getBuildNumber() {
		return buildNumber;
	}

	public static int getDefaultTimeout() {
		return defaultTimeout;
	}

	public int getPort() {
		return port;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public int getVersion() {
		return version;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public String getUserKey() {
		return userKey;
	}

	public String getClientId() {
		return clientId;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public String getHost() {
		return host;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}
}
