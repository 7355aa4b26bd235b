/*
 * Builds the /YetiSignaling/RegisterUser request from a user type and three optional strings set
 * by populate, and wraps the reply in a new instance whose source id is the Codec-parsed reply
 * string.
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class RegisterUserRequest extends Iq {
    // request
	private int userType;
	private String country;
	private String deviceKey;
	private String deviceAlias;

	public RegisterUserRequest() {
		super("/YetiSignaling/RegisterUser");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		// UserType is always written. Country, DeviceKey and DeviceAlias follow in that fixed
		// order, each only when neither null nor empty. Example: populate(1, "", key, null) yields
		// UserType and DeviceKey only.
		XmlBuilder.appendIntElement(buf, "UserType", this.userType);

    if (!TextUtils.isEmpty(this.country)) {
      XmlBuilder.appendTextElement(buf, "Country", this.country);
    }

    if (!TextUtils.isEmpty(this.deviceKey)) {
      XmlBuilder.appendTextElement(buf, "DeviceKey", this.deviceKey);
    }

    if (!TextUtils.isEmpty(this.deviceAlias)) {
      XmlBuilder.appendTextElement(buf, "DeviceAlias", this.deviceAlias);
    }

		return buf.toString();
	}

	public void populate(int userType, String country, String deviceKey, String deviceAlias) {
		this.userType = userType;
		this.country = country;
		this.deviceKey = deviceKey;
		this.deviceAlias = deviceAlias;
	}

	// Parser
	public static class Parser implements ReplyParser {

		@Override
		public Iq parse(XmlPullParser parser, String xml) {
			RegisterUserRequest req = new RegisterUserRequest();
			req.setSourceId(Codec.parse(xml).toString());
			return req;
		}
	}
}
