/*
 * Requests to leave a room. getContent writes a UserType tag followed by a RoomId tag, using the
 * values from setParams. Its Provider converts the XML reply to JSON text and stores it as the
 * response data.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class LeaveRoomIQ extends IQ {
    public static final String NAME = "/MplayerSignaling/LeaveRoom";

    private int mUserType;
    private String mRoomId;

    public LeaveRoomIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder builder = new StringBuilder();

        StringUtils.hugToTag(builder, "UserType", mUserType);
        StringUtils.hugToTag(builder, "RoomId", mRoomId);

        return builder.toString();
    }

    /**
     * Call this before the request content is built. Otherwise UserType is sent as 0 and mRoomId
     * stays null.
     */
    public void setParams(int userType, String roomId) {
        mUserType = userType;
        mRoomId = roomId;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String rawXmlString) {
            LeaveRoomIQ tLeaveRoomIQ = new LeaveRoomIQ();

            // The parser argument is not read. The response comes only from rawXmlString.
            JSONObject data = XML.toJSONObject(rawXmlString);
            tLeaveRoomIQ.setResponseData(data.toString());

            return tLeaveRoomIQ;
        }
    }
}
