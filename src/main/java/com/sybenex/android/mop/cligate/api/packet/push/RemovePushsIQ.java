/*
 * Requests removal of pushes for one app. getContent writes the single PlayAppId tag set by
 * setParams. Its Provider stores the reply, converted from XML to JSON text, as the response data.
 */
package com.sybenex.android.mop.cligate.api.packet.push;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class RemovePushsIQ extends IQ {
    public static final String NAME = "/MplayerPush/RemovePushs";

    private String mPlayAppId;

    public RemovePushsIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder builder = new StringBuilder();

        StringUtils.hugToTag(builder, "PlayAppId", mPlayAppId);

        return builder.toString();
    }

    /**
     * Call this before the request content is built. Otherwise mPlayAppId stays null when
     * getContent writes the PlayAppId tag.
     */
    public void setParams(String playAppId) {
        mPlayAppId = playAppId;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String rawXmlString) {
            RemovePushsIQ tRemovePushsIQ = new RemovePushsIQ();

            // The parser argument is not read. Only rawXmlString is converted.
            JSONObject data = XML.toJSONObject(rawXmlString);
            tRemovePushsIQ.setResponseData(data.toString());

            return tRemovePushsIQ;
        }
    }
}
