/*
 * Single test that decides whether a given packet is accepted.
 */
package com.sybenex.yetisdk.packet.filter;

import com.sybenex.yetisdk.packet.Packet2;

public interface PacketFilter2 {

    boolean accepts(Packet2 packet);
}
