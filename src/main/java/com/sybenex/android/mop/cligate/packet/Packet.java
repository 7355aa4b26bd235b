/*
 * Root type for every packet. A packet has a name used as the request path, an optional parsed
 * Header and a response-data string, and subclasses implement toPacket to render their wire text.
 * Header holds the fields of an incoming header: URI, status, content length, transaction id and
 * sender details. Method is a closed set of the two request verbs, and its toString gives the
 * token written into request lines.
 */
package com.sybenex.android.mop.cligate.packet;

public abstract class Packet {
    private String mName;
    private Header mHeader;
    /**
     * The IQ Providers store the reply here as a JSON string.
     */
    private String mResponseData;

    /**
     * Leaves the name null, so getName returns null for packets built this way.
     */
    public Packet() {
    }

    public Packet(String name) {
        mName = name;
    }

    public Header getHeader() {
        return mHeader;
    }

    public String getName() {
        return mName;
    }

    public String getResponseData() {
        return mResponseData;
    }

    public void setHeader(Header header) {
        mHeader = header;
    }

    public void setResponseData(String responseData) {
        mResponseData = responseData;
    }

    public abstract String toPacket();

    public static class Header {
        private String mUri;
        private int mStatus;
        private int mContentLength;
        /**
         * IQ.isIQ treats a positive value as marking an IQ response.
         */
        private long mTransactionId;
        private int mFromUserCenter;
        private String mFromUserId;
        private String mFromUserAlias;

        public int getContentLength() {
            return mContentLength;
        }

        public String getFromUserAlias() {
            return mFromUserAlias;
        }

        public int getFromUserCenter() {
            return mFromUserCenter;
        }

        public String getFromUserId() {
            return mFromUserId;
        }

        public int getStatus() {
            return mStatus;
        }

        public long getTransactionId() {
            return mTransactionId;
        }

        public String getUri() {
            return mUri;
        }

        public void setContentLength(int contentLength) {
            mContentLength = contentLength;
        }

        public void setFromUserAlias(String fromUserAlias) {
            mFromUserAlias = fromUserAlias;
        }

        public void setFromUserCenter(int fromUserCenter) {
            mFromUserCenter = fromUserCenter;
        }

        public void setFromUserId(String fromUserId) {
            mFromUserId = fromUserId;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public void setTransactionId(long transactionId) {
            mTransactionId = transactionId;
        }

        public void setUri(String uri) {
            mUri = uri;
        }

        @Override
        public String toString() {
            return "Header{" +
                    "mUri='" + mUri + '\'' +
                    ", mStatus=" + mStatus +
                    ", mContentLength=" + mContentLength +
                    ", mTransactionId=" + mTransactionId +
                    ", mFromUserCenter=" + mFromUserCenter +
                    ", mFromUserId='" + mFromUserId + '\'' +
                    ", mFromUserAlias='" + mFromUserAlias + '\'' +
                    '}';
        }
    }

    public static class Method {
        /**
         * The constructor is private, so POST and GET are the only instances and can be compared
         * by identity.
         */
        public static final Method POST = new Method("POST");
        public static final Method GET = new Method("GET");

        private String mValue;

        private Method(String value) {
            mValue = value;
        }

        /**
         * An instance method, so it needs an existing Method such as POST to call it. Input is
         * upper-cased first: "post" gives POST, and null or any other string gives null.
         */
        public Method fromMethod(String value) {
            if (value == null) {
                return null;
            }

            value = value.toUpperCase();
            if (POST.toString().equals(value)) {
                return POST;
            }
            if (GET.toString().equals(value)) {
                return GET;
            }

            return null;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }
}
