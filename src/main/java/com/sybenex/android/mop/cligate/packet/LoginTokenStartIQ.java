/*
 * A request to "/Auth/LoginTokenStart" that carries the client random bytes in a ClientRand tag.
 * setParams must run before toPacket, because getContent encodes those bytes. Provider stores the
 * reply, converted from XML to a JSON string, as response data on a new instance.
 */
package com.sybenex.android.mop.cligate.packet;

import android.util.Base64;

import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class LoginTokenStartIQ extends IQ {
    public static final String NAME = "/Auth/LoginTokenStart";
    private byte[] mClientRandBytes;

    public LoginTokenStartIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder builder = new StringBuilder();
        // NO_WRAP keeps the Base64 text on one line, so no line break lands inside the tag.
        StringUtils.hugToTag(builder, "ClientRand", Base64.encodeToString(mClientRandBytes, Base64.NO_WRAP));

        return builder.toString();
    }

    public void setParams(byte[] clientRand) {
        mClientRandBytes = clientRand;
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser, String value) {
            LoginTokenStartIQ iq = new LoginTokenStartIQ();
            iq.setResponseData(XML.toJSONObject(value).toString());
            return iq;
        }
    }
}
