/*
 * Registers a user with one numeric user type. getContent writes that value as a single UserType
 * tag. Its Provider converts the XML reply to JSON text and stores it as the response data.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class RegisterUserIQ extends IQ {
    public static final String NAME = "/MplayerSignaling/RegisterUser";

    private int mUserType;

    public RegisterUserIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder builder = new StringBuilder();

        StringUtils.hugToTag(builder, "UserType", mUserType);

        return builder.toString();
    }

    /**
     * Call this before the request content is built. Otherwise mUserType keeps its default of 0,
     * and 0 is what gets sent.
     */
    public void setParams(int userType) {
        mUserType = userType;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String rawXmlString) {
            RegisterUserIQ tRegisterUserIQ = new RegisterUserIQ();

            // The parser argument is not read. Only rawXmlString is converted.
            JSONObject data = XML.toJSONObject(rawXmlString);
            tRegisterUserIQ.setResponseData(data.toString());

            return tRegisterUserIQ;
        }
    }
}
