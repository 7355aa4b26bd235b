/*
 * Builds the request sent to the /YetiSignaling/DeleteDevice path and reads its reply. Callers set
 * the fields through populate before the body is built. buildBody always writes UserType and adds
 * each identifier element only when its string is neither null nor empty. The nested Parser turns
 * the reply XML into a new instance whose source id holds the Codec-parsed reply as a string.
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class DeleteDeviceRequest extends Iq {
    // request
	private int userType;
	private String deviceKey;
	private String agentDeviceId;
	private String appDeviceId;

	public DeleteDeviceRequest() {
		super("/YetiSignaling/DeleteDevice");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		// UserType is written even when populate was never called, in which case it is 0.
		XmlBuilder.appendIntElement(buf, "UserType", this.userType);

    if (!TextUtils.isEmpty(this.deviceKey)) {
      XmlBuilder.appendTextElement(buf, "DeviceKey", this.deviceKey);
    }

    if (!TextUtils.isEmpty(this.agentDeviceId)) {
      XmlBuilder.appendTextElement(buf, "AgentDeviceId", this.agentDeviceId);
    }

    if (!TextUtils.isEmpty(this.appDeviceId)) {
      XmlBuilder.appendTextElement(buf, "AppDeviceId", this.appDeviceId);
    }

		return buf.toString();
	}

	public void populate(int userType, String deviceKey, String agentDeviceId, String appDeviceId) {
		this.userType = userType;
		this.deviceKey = deviceKey;
		this.agentDeviceId = agentDeviceId;
		this.appDeviceId = appDeviceId;
	}

	// Parser
	public static class Parser implements ReplyParser {

		@Override
		public Iq parse(XmlPullParser parser, String xml) {
			DeleteDeviceRequest req = new DeleteDeviceRequest();
			req.setSourceId(Codec.parse(xml).toString());
			return req;
		}
	}
}
