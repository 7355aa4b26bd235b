/*
 * Builds the /YetiSignaling/GetIceServers request from a user type and room id set by populate,
 * and wraps the reply in a new instance whose source id is the Codec-parsed reply as a string.
 */
package com.sybenex.yetisdk.signaling.request;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class GetIceServersRequest extends Iq {
    // request
	private int userType;
	private String roomId;

	public GetIceServersRequest() {
		super("/YetiSignaling/GetIceServers");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		// Both elements are always written with UserType first, although populate takes the room
		// id before the user type.
		XmlBuilder.appendIntElement(buf, "UserType", this.userType);
		XmlBuilder.appendTextElement(buf, "RoomId", this.roomId);

		return buf.toString();
	}

	public void populate(String roomId, int userType) {
		this.roomId = roomId;
		this.userType = userType;
	}

	// Parser
	public static class Parser implements ReplyParser {

		@Override
		public Iq parse(XmlPullParser parser, String xml) {
			GetIceServersRequest req = new GetIceServersRequest();
			req.setSourceId(Codec.parse(xml).toString());
			return req;
		}
	}
}
