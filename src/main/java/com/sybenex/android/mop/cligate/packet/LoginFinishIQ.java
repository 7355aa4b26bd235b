/*
 * A request to "/Auth/LoginFinish" with no body, so the base toPacket sends "<Request />".
 * Provider builds a new instance from the response text by converting that XML to JSON with
 * XML.toJSONObject and storing the JSON string as the response data.
 */
package com.sybenex.android.mop.cligate.packet;

import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

public class LoginFinishIQ extends IQ {
    public static final String NAME = "/Auth/LoginFinish";

    public LoginFinishIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        return null;
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser, String value) {
            LoginFinishIQ iq = new LoginFinishIQ();
            iq.setResponseData(XML.toJSONObject(value).toString());
            return iq;
        }
    }
}
