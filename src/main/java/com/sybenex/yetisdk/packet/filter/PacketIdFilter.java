/*
 * Accepts only Iq packets whose transaction id matches the one given.
 */
package com.sybenex.yetisdk.packet.filter;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.packet.Packet2;

public class PacketIdFilter implements PacketFilter2 {

    private long stanzaId;

    public PacketIdFilter(long stanzaId) {
        this.stanzaId = stanzaId;
    }

    @Override
    public boolean accepts(Packet2 packet) {
        // The getter gives an Iq that has no id a fresh one as a side effect.
        return packet instanceof Iq && stanzaId == ((Iq)packet).getTransactionId();
    }
}
