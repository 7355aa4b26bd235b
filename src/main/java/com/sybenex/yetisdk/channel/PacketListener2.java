/*
 * Callback for packets, run on the reader's listener executor thread.
 */
package com.sybenex.yetisdk.channel;

import com.sybenex.yetisdk.packet.Packet2;

public interface PacketListener2
{
    void processPacket(final Packet2 packet);
}
