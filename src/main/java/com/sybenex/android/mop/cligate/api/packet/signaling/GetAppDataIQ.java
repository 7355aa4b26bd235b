/*
 * Requests application data for one key. getContent writes a single DataKey tag holding the value
 * given to setParams. Its Provider converts the XML reply to JSON text and stores it as the
 * response data.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class GetAppDataIQ extends IQ {
    public static final String NAME = "/MplayerSignaling/GetAppData";

    private String mDataKey;

    public GetAppDataIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder builder = new StringBuilder();

        StringUtils.hugToTag(builder, "DataKey", mDataKey);

        return builder.toString();
    }

    /**
     * Call this before the request content is built. Otherwise mDataKey stays null when the
     * DataKey tag is written.
     */
    public void setParams(String dataKey) {
        mDataKey = dataKey;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String rawXmlString) {
            GetAppDataIQ tGetAppDataIQ = new GetAppDataIQ();

            // The parser argument is not read. Only rawXmlString is converted.
            JSONObject data = XML.toJSONObject(rawXmlString);
            tGetAppDataIQ.setResponseData(data.toString());

            return tGetAppDataIQ;
        }
    }
}
