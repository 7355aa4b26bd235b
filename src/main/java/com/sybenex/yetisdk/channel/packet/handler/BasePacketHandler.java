/*
 * Base for one-shot reply listeners: processPacket casts the packet to Iq, passes it to the
 * subclass's handle, and then removes this listener from the stored connection.
 */
package com.sybenex.yetisdk.channel.packet.handler;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.packet.Packet2;
import com.sybenex.yetisdk.channel.BaseConnection;
import com.sybenex.yetisdk.channel.PacketListener2;

/**
 * 패킷을 처리한 뒤 연결에서 자신의 리스너 등록을 해제한다
 *
 */

public abstract class BasePacketHandler implements PacketListener2 {
    protected BaseConnection next;

    public BasePacketHandler(BaseConnection next) {
        this.next = next;
    }

    abstract public void handle(Iq packet);


    @Override
    public void processPacket(Packet2 packet) {
        handle((Iq) packet);

        // With a null connection nothing is removed here, so this call does not unregister the
        // listener.
        if(next != null) {
            next.removePacketListener(this);
        }
    }
}
