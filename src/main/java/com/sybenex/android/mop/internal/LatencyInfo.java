/*
 * Holds one latency measurement result: network, region code, country and city, plus a simple ping
 * latency and an HTTP ping latency as floats. Fields are filled through setters and read back
 * through getters. Unset strings stay null and unset latencies stay 0.
 */
package com.sybenex.android.mop.internal;

public class LatencyInfo {

	private String network;
	private String regionCode;
	private String country;
	private String city;
	private float simplePingLatency;
	private float httpPingLatency;

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public float getHttpPingLatency() {
		return httpPingLatency;
	}

	public String getNetwork() {
		return network;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public float getSimplePingLatency() {
		return simplePingLatency;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setHttpPingLatency(float httpPingLatency) {
		this.httpPingLatency = httpPingLatency;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public void setSimplePingLatency(float simplePingLatency) {
		this.simplePingLatency = simplePingLatency;
	}

	@Override
	public String toString() {
		// Lists every field as name:value pairs, each followed by ", ", so the result ends with a
		// trailing separator; null strings print as "null".
		return new StringBuffer().append("network:").append(this.network).append(", ").append("regionCode:").append(this.regionCode).append(", ").append("country:").append(this.country).append(", ").append("city:").append(this.city).append(", ").append("simplePingLatency:").append(this.simplePingLatency).append(", ").append("httpPingLatency:").append(this.httpPingLatency).append(", ").toString();
	}
}
