/*
 * Updates a room's settings on the signaling server, mainly its viewport size. setParams must run
 * before getContent, which always writes RoomId and UserType. It adds a Configure block with width
 * and height only when both are set. The nested Provider converts the reply XML to a JSON string
 * on a new instance.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * signalingserver에 room 정보(viewport 크기)를 갱신한다.
 */
public class UpdateRoomIQ extends IQ {

    public static final String NAME = "/MplayerSignaling/UpdateRoom";

    private String mRoomId;
    private int mUserType;
    private int mViewportWidth;
    private int mViewportHeight;

    public UpdateRoomIQ() {
        super(NAME);
    }

    public void setParams(String roomId, int userType, int viewportWidth, int viewportHeight) {
        this.mRoomId = roomId;
        this.mUserType = userType;
        this.mViewportWidth = viewportWidth;
        this.mViewportHeight = viewportHeight;
    }

    @Override
    protected String getContent() {

        StringBuilder content = new StringBuilder();

        StringUtils.hugToTag(content, "RoomId", mRoomId);
        StringUtils.hugToTag(content, "UserType", mUserType);

        // A zero in either dimension leaves out the whole block: 1280x720 writes both values,
        // while 1280x0 writes neither. Negative values pass this check and are written.
        if (mViewportWidth != 0 && mViewportHeight != 0) {
            StringUtils.hugToOpenTag(content, "Configure");
            StringUtils.hugToTag(content, "ViewportWidth", mViewportWidth);
            StringUtils.hugToTag(content, "ViewportHeight", mViewportHeight);
            StringUtils.hugToCloseTag(content, "Configure");
        }

        return content.toString();
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser, String iqData) {

            UpdateRoomIQ iq = new UpdateRoomIQ();
            iq.setResponseData(XML.toJSONObject(iqData).toString());

            return iq;
        }
    }
}
