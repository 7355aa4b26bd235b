/*
 * Requests creation of a room. getContent writes a UserType tag and then a PlayAppId tag, using
 * the values from setParams. Its Provider converts the XML reply to JSON text and stores it as the
 * response data, without extracting typed fields.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class CreateRoomIQ extends IQ {
    public static final String NAME = "/MplayerSignaling/CreateRoom";

    private String mPlayAppId;
    private int mUserType;

    public CreateRoomIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder builder = new StringBuilder();

        // UserType is written before PlayAppId, in the order of these calls, even though setParams
        // and the fields list the two values in other orders.
        StringUtils.hugToTag(builder, "UserType", mUserType);
        StringUtils.hugToTag(builder, "PlayAppId", mPlayAppId);

        return builder.toString();
    }

    /**
     * If this is never called, UserType is sent as 0 and mPlayAppId stays null.
     */
    public void setParams(int userType, String playAppId) {
        mUserType = userType;
        mPlayAppId = playAppId;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String rawXmlString) {
            CreateRoomIQ tCreateRoomIQ = new CreateRoomIQ();

            JSONObject data = XML.toJSONObject(rawXmlString);
            tCreateRoomIQ.setResponseData(data.toString());

            return tCreateRoomIQ;
        }
    }
}
