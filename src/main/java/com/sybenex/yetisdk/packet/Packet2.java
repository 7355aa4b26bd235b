/*
 * Base type for every protocol packet. It holds the request path, a source id filled in from reply
 * XML and an optional header, and it requires subclasses to produce their wire text in serialize.
 * Header models the protocol fields: the request line, the l: length, the s: transaction id, a
 * status and sender details. Method2 supplies the method word written at the start of each request
 * line.
 */
package com.sybenex.yetisdk.packet;

public abstract class Packet2 {
    private String uri;
    /**
     * Set by each Provider's parse from the decoded reply XML.
     */
    private String sourceId;
    private Header header;

    /**
     * 패킷 생성자.
     */
    public Packet2() {}

    public Packet2(String uri) {
        this.uri = uri;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * 선정된 XML을 생성하여 전송가능하도록 패킷을 변형한다.
     */
    public abstract String serialize();

    public String getUri() {
        return uri;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * 예티 프로토콜 패킷 헤더 정의.
     * Method Uri STS/1.0
     * l:1000
     * s:1000
     * Uri from 유저
     * Status 응답코드
     *
     */
    public static class Header {

        private String uri;
        private int status;
        /**
         * Mirrors the l: line, which the serializers fill with a byte count rather than a
         * character count.
         */
        private int contentLength;
        /**
         * Iq.hasTransactionId treats a value above 0 as present, so the default 0 means none.
         */
        private long transactionId;
        private int fromUserCenter;
        private String fromUserId;
        private String fromUserAlias;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTransactionId(long transactionId) {
            this.transactionId = transactionId;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public long getTransactionId() {
            return transactionId;
        }

        public void setFromUserAlias(String fromUserAlias) {
            this.fromUserAlias = fromUserAlias;
        }

        public void setContentLength(int contentLength) {
            this.contentLength = contentLength;
        }

        public int getContentLength() {
            return contentLength;
        }

        public void setFromUserCenter(int fromUserCenter) {
            this.fromUserCenter = fromUserCenter;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public String getUri() {
            return uri;
        }

        @Override
        public String toString() {
            return "Header{" +
                    "mUri='" + uri + '\'' +
                    ", mStatus=" + status +
                    ", mContentLength=" + contentLength +
                    ", mTransactionId=" + transactionId +
                    ", mFromUserCenter=" + fromUserCenter +
                    ", mFromUserId='" + fromUserId + '\'' +
                    ", mFromUserAlias='" + fromUserAlias + '\'' +
                    '}';
        }
    }

    /**
     * HTTP 와 유사한 REST 메소드 방식을 사용한다.
     */
    public static class Method2 {

        public static final Method2 POST = new Method2("POST");

        public static final Method2 GET = new Method2("GET");

        private String value;

        /**
         * The private constructor leaves POST and GET as the only instances, so they can be
         * compared with ==.
         */
        private Method2(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // This text becomes the first word of each request line written by ConnectPacket, Iq
            // and PingPacket.
            return value;
        }
    }
}
