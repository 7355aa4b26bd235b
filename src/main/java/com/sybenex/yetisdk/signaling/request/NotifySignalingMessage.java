/*
 * Defines the /YetiSignaling/NotifySignaling message packet, a SimplePacket with no body fields,
 * whose MessageParser wraps incoming XML in a new instance holding the Codec-parsed content as its
 * source id string.
 */
package com.sybenex.yetisdk.signaling.request;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.packet.SimplePacket;
import com.sybenex.yetisdk.parser.MessageParser;

public class NotifySignalingMessage extends SimplePacket {

	public NotifySignalingMessage() {
		super("/YetiSignaling/NotifySignaling");
	}


	// Parser
	public static class Parser implements MessageParser {

		@Override
		public SimplePacket parse(XmlPullParser parser, String xml) {
			NotifySignalingMessage req = new NotifySignalingMessage();
			req.setSourceId(Codec.parse(xml).toString());
			return req;
		}
	}
}
