package com.sybenex.android.mop.cligate.packet;

import com.sybenex.android.mop.cligate.filter.PacketFilter;

/**
 * Accepts packets that are instances of a given Packet class or of any of its subclasses.
 */
public class PacketTypeFilter implements PacketFilter {
    Class mPacketType;

    public PacketTypeFilter(Class packetType) {
        // Classes outside the Packet hierarchy are rejected at construction, so accept only ever
        // tests against Packet types.
        if (!Packet.class.isAssignableFrom(packetType)) {
            throw new IllegalArgumentException("Packet type must be a sub-class of Packet");
        }

        mPacketType = packetType;
    }

    @Override
    public boolean accept(Packet packet) {
        // A null packet is rejected, because isInstance(null) is false.
        return mPacketType.isInstance(packet);
    }

    @Override
    public String toString() {
        return "PacketTypeFilter: " + mPacketType.getName();
    }
}
