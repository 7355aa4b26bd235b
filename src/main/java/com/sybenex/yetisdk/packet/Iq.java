/*
 * Base for request packets that are matched to replies by transaction id. A subclass supplies only
 * buildBody, and serialize wraps that body in a Request element. It then writes the request line,
 * an optional s: transaction line and an l: byte-length line. Ids come from one counter shared by
 * every Iq subclass and are handed out lazily by getTransactionId.
 */
package com.sybenex.yetisdk.packet;

import com.sybenex.yetisdk.util.XmlBuilder;

/**
 * 트랜잭션 ID와 채널 에러를 관리하는 요청 패킷.
 */
public abstract class Iq extends Packet2 {

    private Method2 method;
    private long transactionId;
    private ChannelError channelError;
    /**
     * Shared by all Iq instances and only advanced inside the synchronized nextTransactionId, so
     * two concurrent callers cannot get the same id; the first id issued is 1.
     */
    private static long lastTransactionId;


    /**
     * Returns the next transaction id.
     */
    private static synchronized long nextTransactionId() {
        return ++lastTransactionId;
    }

    /**
     * Determine if the packet header contains a transaction id.
     */
    public static boolean hasTransactionId(Header header) {
        if (header == null) {
            return false;
        }
        return header.getTransactionId() > 0;
    }

    public Iq(String path) {
        super(path);
        method = Method2.POST;
        // -1 means no id yet; getTransactionId and serialize treat any value of 0 or below the
        // same way.
        transactionId = -1;
    }

    protected abstract String buildBody();

    /**
     * Set unique transaction id.
     */
    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setChannelError(ChannelError channelError) {
        this.channelError = channelError;
    }

    public long getTransactionId() {
        if (this.transactionId <= 0) {
            // Reading the id claims a new one as a side effect, so later calls return that same
            // value.
            this.transactionId = nextTransactionId();
        }
        return transactionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String serialize() {
        String body = buildBody();

        if (body != null) {
            body = body.trim();
        }

        if (XmlBuilder.isBlank(body)) {
            // A body that XmlBuilder.isBlank reports as blank still yields an element: <Request
            // />\r\n is 13 bytes, giving l:13.
            body = "<Request />\r\n";
        } else {
            body = "<Request>" + body + "</Request>\r\n";
        }

        StringBuilder packet = new StringBuilder();
        packet.append(method.toString());
        packet.append(" ");
        packet.append(getUri());
        packet.append(" STS/1.0\r\n");
        // The raw field is checked rather than the getter, so the s: line appears only if an id
        // was already set or claimed; serializing alone never assigns one.
        if (this.transactionId > 0) {
            packet.append("s:");
            packet.append(getTransactionId());
            packet.append("\r\n");
        }
        packet.append("l:").append(body.getBytes().length).append("\r\n");
        packet.append("\r\n");
        packet.append(body);

        return packet.toString();
    }

    public ChannelError getChannelError() {
        return channelError;
    }

    public boolean hasChannelError() {
        return channelError != null;
    }

    @Override
    public String toString() {
        return "IQ{" +
                "mTransactionId=" + transactionId +
                '}';
    }
}
