/*
 * Mutable holder of per-connection network data, with public fields and no synchronisation;
 * NCCRSSLSocketFactory creates one instance per socket.
 */
package com.sybenex.crashreport.Net;

/**
 * NCCR Network Monitor Tool
 */
public class NCCRSocketStatistics {
    public String host;
    public String requestStartTime;
    public long dataOutBytes;
    public int httpStatusCode;
    public String responseContentType;
    public long dataInBytes;
    public String url;
    public String responseEndTime;
    public String httpMethod;

    public String firstInputTimestamp;
    public String lastInputTimestamp;
    public String firstOutputTimestamp;
    public String lastOutputTimestamp;

    /**
     * The summary starts with a CRLF and leaves out host and the four first/last timestamps;
     * numeric fields print as zero when never set.
     */
    public String toString() {
        return String.format("\r\nNetwork Info[%s] %s|%d|%s|%s|%s| [%s/%s] bytes(In/Out voulume)",
                url, httpMethod, httpStatusCode, responseContentType, requestStartTime, responseEndTime, dataInBytes, dataOutBytes );
    }
}
