/*
 * Requests the ICE server list. The request has no parameters, and its Provider stores the XML
 * reply, converted to JSON text, as the response data.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

public class GetIceServersIQ extends IQ {
    public static final String NAME = "/MplayerSignaling/GetIceServers";

    public GetIceServersIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        // No parameters are sent, so the request body is always an empty string.
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String rawXmlString) {
            GetIceServersIQ tGetIceServersIQ = new GetIceServersIQ();

            JSONObject data = XML.toJSONObject(rawXmlString);
            tGetIceServersIQ.setResponseData(data.toString());

            return tGetIceServersIQ;
        }
    }
}
