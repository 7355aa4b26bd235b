/*
 * Builds the /YetiSignaling/Join request from the six values passed to populate, and wraps the
 * reply in a new instance whose source id is the Codec-parsed reply string.
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class JoinRequest extends Iq {
    // request
	private int userType;
	private String tokenAppId;
	private String playAppId;
	private String roomId;
	private String deviceAlias;
	private String token;

	public JoinRequest() {
		super("/YetiSignaling/Join");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		XmlBuilder.appendIntElement(buf, "UserType", this.userType);
		// PlayAppId, RoomId and DeviceAlias are written even when null or empty; only Token and
		// TokenAppId below are dropped in that case.
		XmlBuilder.appendTextElement(buf, "PlayAppId", this.playAppId);
		XmlBuilder.appendTextElement(buf, "RoomId", this.roomId);
		XmlBuilder.appendTextElement(buf, "DeviceAlias", this.deviceAlias);

    if (!TextUtils.isEmpty(this.token)) {
      XmlBuilder.appendTextElement(buf, "Token", this.token);
    }

    // TokenAppId is written after Token in the body, although populate takes it second, right
    // after the user type.
    if (!TextUtils.isEmpty(this.tokenAppId)) {
      XmlBuilder.appendTextElement(buf, "TokenAppId", this.tokenAppId);
    }

		return buf.toString();
	}

	/**
	 * Arguments are stored as given; nothing is checked until buildBody runs.
	 */
	public void populate(int userType, String tokenAppId, String playAppId, String roomId, String deviceAlias, String token) {
		this.userType = userType;
		this.tokenAppId = tokenAppId;
		this.playAppId = playAppId;
		this.roomId = roomId;
		this.deviceAlias = deviceAlias;
		this.token = token;
	}

	// Parser
	public static class Parser implements ReplyParser {

		@Override
		public Iq parse(XmlPullParser parser, String xml) {
			JoinRequest req = new JoinRequest();
			req.setSourceId(Codec.parse(xml).toString());
			return req;
		}
	}
}
