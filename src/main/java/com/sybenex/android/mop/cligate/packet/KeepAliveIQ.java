/*
 * Sends a ping to "/Sts/Ping" with an empty body and no Request element.
 */
package com.sybenex.android.mop.cligate.packet;

public class KeepAliveIQ extends IQ {
    public static final String NAME = "/Sts/Ping";

    public KeepAliveIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        return null;
    }

    @Override
    public String toPacket() {

        StringBuilder builder = new StringBuilder();
        builder.append(Method.POST).append(" ").append(NAME).append(" STS/1.0\r\n");
        // getTransactionId assigns an id on its first call, so every ping carries an "s:" line,
        // unlike the base toPacket.
        if (getTransactionId() > 0) {
            builder.append("s:").append(getTransactionId()).append("\r\n");
        }
        builder.append("l:").append("0").append("\r\n").append("\r\n");

        return builder.toString();
    }
}
