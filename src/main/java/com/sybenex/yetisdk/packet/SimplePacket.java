/*
 * Path-only packet base whose serialize returns null unless a subclass overrides it.
 */
package com.sybenex.yetisdk.packet;

public abstract class SimplePacket extends Packet2 {

    /**
     * 패킷 생성자.
     */
    public SimplePacket(String uri) {
        super(uri);
    }

    @Override
    public String serialize() {
        return null;
    }
}
