/*
 * Sends a keep-alive request that carries only the caller's user type. getContent writes a single
 * UserType element, and the nested Provider turns the reply XML into a JSON string stored on a new
 * instance.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * signalingserver에 app에서 살아있음을 전달한다.
 */
public class SignalingKeepAliveIQ extends IQ {

    public static final String NAME = "/MplayerSignaling/KeepAlive";

    private int mUserType;

    public SignalingKeepAliveIQ() {
        super(NAME);
    }

    public void setParams(int userType) {
        this.mUserType = userType;
    }

    @Override
    protected String getContent() {

        StringBuilder content = new StringBuilder();

        // If setParams was never called, mUserType stays 0, which is the same value as
        // Constants.AGENT_USER_TYPE.
        StringUtils.hugToTag(content, "UserType", mUserType);

        return content.toString();
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser, String iqData) {

            SignalingKeepAliveIQ iq = new SignalingKeepAliveIQ();
            iq.setResponseData(XML.toJSONObject(iqData).toString());

            return iq;
        }
    }
}
