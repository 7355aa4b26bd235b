/*
 * Builds the /YetiSignaling/GetAppData request, whose body is a single DataKey element, and parses
 * the reply into a new instance carrying the Codec-parsed reply text as its source id.
 */
package com.sybenex.yetisdk.signaling.request;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class GetAppDataRequest extends Iq {
    // request
	private String dataKey;

	public GetAppDataRequest() {
		super("/YetiSignaling/GetAppData");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		// DataKey has no emptiness check here, so it is written whatever value the field holds.
		XmlBuilder.appendTextElement(buf, "DataKey", this.dataKey);

		return buf.toString();
	}

	// Parser
	public static class Parser implements ReplyParser {

		@Override
		public Iq parse(XmlPullParser parser, String xml) {
			GetAppDataRequest req = new GetAppDataRequest();
			req.setSourceId(Codec.parse(xml).toString());
			return req;
		}
	}
}
