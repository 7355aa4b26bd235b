/*
 * Base class for request packets that are matched to responses by transaction id. A subclass
 * supplies its body through getContent, and toPacket wraps that body in a Request element behind a
 * request line and header lines. The id is drawn lazily from a static counter on the first
 * getTransactionId call. toPacket writes the "s:" line only when an id is already positive, so the
 * caller must call getTransactionId or setTransactionId first to get one.
 */
package com.sybenex.android.mop.cligate.packet;

import com.sybenex.android.mop.cligate.util.StringUtils;

public abstract class IQ extends Packet {
    /**
     * Shared by every IQ instance and starting at 0, so the first generated id is 1.
     */
    private static long sTransactionId = 0;
    public static final int RESPONSE_OK = 200;
    private Method mMethod = Method.POST;
    /**
     * -1 means no id has been assigned yet.
     */
    private long mTransactionId = -1;
    private CliGateError mError;

    public static final String OPTION_KEY_VALUE = "Value";

    public IQ(String name) {
        super(name);
    }

    private static synchronized long generateTransactionId() {
        return ++sTransactionId;
    }

    protected abstract String getContent();

    public CliGateError getError() {
        return mError;
    }

    public long getTransactionId() {
        // Any value of 0 or less, including one passed to setTransactionId, is replaced by a
        // freshly generated id.
        if (mTransactionId <= 0) {
            mTransactionId = generateTransactionId();
        }

        return mTransactionId;
    }

    public static boolean isIQ(Header header) {
        if (header == null) {
            return false;
        }

        // Incoming headers without a positive transaction id are not treated as IQ responses.
        return header.getTransactionId() > 0 ? true : false;
    }

    public boolean hasError() {
        return mError != null;
    }

    public void setError(CliGateError error) {
        mError = error;
    }

    public void setTransactionId(long transactionId) {
        mTransactionId = transactionId;
    }

    @Override
    public String toPacket() {
        String content = getContent();
        if (content != null) {
            content = content.trim();
        }

        // Null or whitespace-only content gives "<Request />\r\n"; "<A>1</A>" gives
        // "<Request><A>1</A></Request>\r\n".
        content = StringUtils.isEmpty(content) ? "<Request />\r\n" : "<Request>" + content + "</Request>\r\n";

        StringBuilder builder = new StringBuilder();
        builder.append(mMethod.toString()).append(" ").append(getName()).append(" STS/1.0\r\n");
        if (mTransactionId > 0) {
            builder.append("s:").append(getTransactionId()).append("\r\n");
        }
        // The length is the byte count of the wrapped content in the platform default charset.
        builder.append("l:").append(content.getBytes().length).append("\r\n").append("\r\n");

        builder.append(content);

        return builder.toString();
    }

    @Override
    public String toString() {
        return "IQ{" +
                "mTransactionId=" + mTransactionId +
                '}';
    }
}
