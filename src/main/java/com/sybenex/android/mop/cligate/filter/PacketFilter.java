/*
 * Predicate that decides whether a given packet is accepted.
 */
package com.sybenex.android.mop.cligate.filter;

import com.sybenex.android.mop.cligate.packet.Packet;

public interface PacketFilter {

	public boolean accept(Packet packet);
}
