/*
 * Requests to join with a user type and app id, plus optional viewport and error details.
 * setParams stores all seven values. getContent decides which tags to write from the viewport size
 * and the create type. Its Provider stores the XML reply, converted to JSON text, as the response
 * data.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class JoinIQ extends IQ {
    public static final String NAME = "/MplayerSignaling/Join";

    private String mPlayAppId;
    private int mUserType;
    private int mViewportWidth;
    private int mViewportHeight;
    private int mCreateType;
    private int mErrorCode;
    private String mErrorMsg;

    public JoinIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder builder = new StringBuilder();

        StringUtils.hugToTag(builder, "UserType", mUserType);

        // The Configure block is written only when both dimensions are nonzero. For example, 1080
        // by 1920 is sent, but 1080 by 0 leaves out the whole block, including the width.
        if(mViewportWidth != 0 && mViewportHeight != 0){
            StringUtils.hugToOpenTag(builder, "Configure");
            StringUtils.hugToTag(builder, "ViewportWidth", mViewportWidth);
            StringUtils.hugToTag(builder, "ViewportHeight", mViewportHeight);
            StringUtils.hugToCloseTag(builder, "Configure");
        }

        // CreateType is always sent. With the defaults, this value is 0.
        StringUtils.hugToTag(builder, "CreateType", mCreateType);

        // The error fields are written only when mCreateType is 0. For example, a createType of 1
        // leaves out ErrorCode and ErrorMsg even if they were set, while a createType of 0 sends
        // them even when they are still the defaults of 0 and null.
        if (mCreateType == 0) {
            StringUtils.hugToTag(builder, "ErrorCode", mErrorCode);
            StringUtils.hugToTag(builder, "ErrorMsg", mErrorMsg);
        }

        // PlayAppId is always the last tag written.
        StringUtils.hugToTag(builder, "PlayAppId", mPlayAppId);

        return builder.toString();
    }

    /**
     * Packet Info 설정 함수
     * @param userType
     * @param playAppId
     * @param viewportWidth
     * @param viewportHeight
     * @param createType
     * @param errorCode
     * @param errorMsg
     */
    public void setParams(int userType, String playAppId, int viewportWidth, int viewportHeight,
                          int createType, int errorCode, String errorMsg) {
        mUserType = userType;
        mPlayAppId = playAppId;
        mViewportWidth = viewportWidth;
        mViewportHeight = viewportHeight;
        mCreateType = createType;
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String rawXmlString) {
            JoinIQ tJoinIQ = new JoinIQ();

            JSONObject data = XML.toJSONObject(rawXmlString);
            tJoinIQ.setResponseData(data.toString());

            return tJoinIQ;
        }
    }
}
