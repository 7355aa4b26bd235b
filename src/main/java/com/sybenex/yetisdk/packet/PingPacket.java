/*
 * Keep-alive request to /Sts/Ping whose serialize is overridden to send no body, with a fixed l:0
 * line.
 */
package com.sybenex.yetisdk.packet;

/**
 * 예티 서버로 보내는 ping 패킷.
 */
public class PingPacket extends Iq {

    public PingPacket() {
        super("/Sts/Ping");
    }

    @Override
    protected String buildBody() {
        return null;
    }


    @Override
    public String serialize() {
        StringBuilder packet = new StringBuilder();
        packet.append(Method2.POST);
        packet.append(" ");
        packet.append("/Sts/Ping");
        packet.append(" STS/1.0\r\n");
        // getTransactionId assigns an id when none is set, so this check passes and the s: line is
        // written.
        if (getTransactionId() > 0 ) {
            packet.append("s:");
            packet.append(getTransactionId());
            packet.append("\r\n");
        }
        packet.append("l:0\r\n");
        packet.append("\r\n");

        return packet.toString();
    }
}
