/*
 * Receives the login result: the LoginFinish reply's source id, or its error.
 */
package com.sybenex.yetisdk.channel;

import com.sybenex.yetisdk.packet.ChannelError;

public interface ServerEventListener {
	void onResponse(String response);
	void onErrorPacket(ChannelError packet);
}
