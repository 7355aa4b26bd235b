/*
 * A checked exception raised by connection operations. It may carry a message, a cause or the
 * server's ChannelError packet.
 */
package com.sybenex.yetisdk.channel;

import com.sybenex.yetisdk.packet.ChannelError;

public class ChannelException extends Exception
{
	private ChannelError errorPacket;

	public String toString() {
		// Returns only the message followed by ": ", or an empty string when the message is null.
		String message = super.getMessage();
		StringBuilder buffer = new StringBuilder();
		if (message != null) {
			buffer.append(message).append(": ");
		}
		return buffer.toString();
	}

	public ChannelException(String message, ChannelError errorPacket) {
		super(message);
		this.errorPacket = errorPacket;
	}

	public ChannelException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public ChannelException(String message) {
		super(message);
	}

	public ChannelException() {
		super();
	}
}
