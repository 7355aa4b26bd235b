/*
 * Builds the /YetiSignaling/GetSecurityCode request from a user type and optional device key set
 * by populate, and wraps the reply in a new instance holding the Codec-parsed reply as its source
 * id string.
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class GetSecurityCodeRequest extends Iq {
    // request
	private int userType;
	private String deviceKey;

	public GetSecurityCodeRequest() {
		super("/YetiSignaling/GetSecurityCode");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		XmlBuilder.appendIntElement(buf, "UserType", this.userType);

    // TextUtils.isEmpty is true for both null and "", so either value leaves out the DeviceKey
    // element.
    if (!TextUtils.isEmpty(this.deviceKey)) {
      XmlBuilder.appendTextElement(buf, "DeviceKey", this.deviceKey);
    }

		return buf.toString();
	}

	public void populate(int userType, String deviceKey) {
		this.userType = userType;
		this.deviceKey = deviceKey;
	}

	// Parser
	public static class Parser implements ReplyParser {

		@Override
		public Iq parse(XmlPullParser parser, String xml) {
			GetSecurityCodeRequest req = new GetSecurityCodeRequest();
			req.setSourceId(Codec.parse(xml).toString());
			return req;
		}
	}
}
