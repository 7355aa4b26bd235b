/*
 * Builds the /YetiSignaling/LeaveRoom request from a user type and room id set by populate, always
 * writing both elements, and wraps the reply in a new instance holding the Codec-parsed reply as
 * its source id string.
 */
package com.sybenex.yetisdk.signaling.request;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class LeaveRoomRequest extends Iq {
    // request
	private int userType;
	private String roomId;

	public LeaveRoomRequest() {
		super("/YetiSignaling/LeaveRoom");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		XmlBuilder.appendIntElement(buf, "UserType", this.userType);
		XmlBuilder.appendTextElement(buf, "RoomId", this.roomId);

		return buf.toString();
	}

	/**
	 * Unlike GetIceServersRequest.populate, the user type comes first here.
	 */
	public void populate(int userType, String roomId) {
		this.userType = userType;
		this.roomId = roomId;
	}

	// Parser
	public static class Parser implements ReplyParser {

		@Override
		public Iq parse(XmlPullParser parser, String xml) {
			LeaveRoomRequest req = new LeaveRoomRequest();
			req.setSourceId(Codec.parse(xml).toString());
			return req;
		}
	}
}
