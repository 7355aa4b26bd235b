/*
 * Accepts a packet when it is an instance of the Packet2 subtype given at construction.
 */
package com.sybenex.yetisdk.packet;

import com.sybenex.yetisdk.packet.filter.PacketFilter2;

public class PacketTypeFilter implements PacketFilter2 {
    Class packetType;

    public PacketTypeFilter(Class packetType) {
        // Rejects at construction any class outside the Packet2 hierarchy, such as String.class.
        // accepts returns false for a null packet.
        if (!Packet2.class.isAssignableFrom(packetType)) {
            throw new IllegalArgumentException("Packet type must be a sub-class of Packet");
        }

        this.packetType = packetType;
    }

    @Override
    public boolean accepts(Packet2 packet) {
        return packetType.isInstance(packet);
    }

    @Override
    public String toString() {
        return "PacketTypeFilter: " + this.packetType.getName();
    }
}
