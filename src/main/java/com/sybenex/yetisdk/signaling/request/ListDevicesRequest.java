/*
 * Builds the /YetiSignaling/ListDevices request from a user type and optional device key, and
 * normalises the reply so that Devices.Value is a list. The Parser rewrites the Codec-parsed reply
 * in place. It then stores the whole reply as the source id string, not just the devices.
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.data.PermissionList;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class ListDevicesRequest extends Iq {
    // request
	private int userType;
	private String deviceKey;

	// response: a single device record becomes a list
	public ListDevicesRequest() {
		super("/YetiSignaling/ListDevices");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		XmlBuilder.appendIntElement(buf, "UserType", this.userType);

    // A null or empty key leaves out DeviceKey.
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
			ListDevicesRequest req = new ListDevicesRequest();
			Parameters params = Codec.parse(xml);

			Object obj = params.getParameters("Devices").getObject("Value");
			// Three cases: a single device arrives as a Parameters and is wrapped in a one-element
			// list; a PermissionList is kept unchanged; anything else is replaced by an empty
			// list.
			if (obj instanceof Parameters) {
				Parameters device = (Parameters) obj;
				if (device != null) {
					PermissionList data = new PermissionList();
					data.add(device);
					params.getParameters("Devices").put("Value", data);
				}
			} else if (!(obj instanceof PermissionList)) {
				// otherwise use an empty list
				params.getParameters("Devices").put("Value", new PermissionList());
			}
			req.setSourceId(params.toString());
			return req;
		}
	}
}
