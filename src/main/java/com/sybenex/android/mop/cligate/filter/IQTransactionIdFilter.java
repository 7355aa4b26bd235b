/*
 * Packet filter that accepts only IQ packets carrying the transaction id given at construction, so
 * a reply can be matched to its request.
 */
package com.sybenex.android.mop.cligate.filter;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.Packet;

public class IQTransactionIdFilter implements PacketFilter {
	private long mTransactionId;

	public IQTransactionIdFilter(long transactionId) {
		mTransactionId = transactionId;
	}

	@Override
	public boolean accept(Packet packet) {
		// The instanceof check comes first, so the cast never sees a non-IQ packet, and any non-IQ
		// packet is rejected.
		return packet instanceof IQ && mTransactionId == (((IQ)packet).getTransactionId());
	}
}
