/*
 * Stores application data under a key on the signaling server. setParams supplies the key and
 * data, getContent writes them as DataKey and Data, and the nested Provider wraps the server's
 * reply as a JSON string on a new instance.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * signalingserver에 app에서 필요한 데이터를 매칭키에 대해서 저장한다.
 */
public class SetAppDataIQ extends IQ {

    public static final String NAME = "/MplayerSignaling/SetAppData";

    private String mDataKey;
    private String mData;

    public SetAppDataIQ() {
        super(NAME);
    }

    public void setParams(String dataKey, String data) {
        this.mDataKey = dataKey;
        this.mData = data;
    }

    @Override
    protected String getContent() {

        StringBuilder content = new StringBuilder();

        // Both elements are written with no null check, so setParams must run first.
        StringUtils.hugToTag(content, "DataKey", mDataKey);

        StringUtils.hugToTag(content, "Data", mData);

        return content.toString();
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser, String iqData) {

            SetAppDataIQ iq = new SetAppDataIQ();
            iq.setResponseData(XML.toJSONObject(iqData).toString());

            return iq;
        }
    }
}
