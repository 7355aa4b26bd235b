/*
 * Builds the body of a signaling SendMessage request and reads its reply. A caller creates the IQ
 * and calls setParams, and getContent then writes Command, an optional RoomId, UserType, IsTxn and
 * an optional Messages block through the StringUtils helpers. The nested Provider handles the
 * reply by turning the raw XML text into JSON kept as response data.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import android.text.TextUtils;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 클라이언트 앱의 메시지를 signalingserver로 전달한다
 */
public class SendMessageIQ extends IQ {

    public static final String NAME = "/MplayerSignaling/SendMessage";

    private String mCommand;
    private String mRoomId;
    private int mUserType;
    private boolean mIsTxn = false;
    private Map<String, Object> mOptions;

    public SendMessageIQ() {
        super(NAME);
    }

    /**
     * Must run before getContent; until then the string and map fields are null, mUserType is 0
     * and mIsTxn is false.
     */
    public void setParams(String command, String roomId, int userType, boolean isTxn, Map<String, Object> options) {
        this.mCommand = command;
        this.mRoomId = roomId;
        this.mUserType = userType;
        this.mIsTxn = isTxn;
        this.mOptions = options;
    }

    @Override
    protected String getContent() {

        StringBuilder content = new StringBuilder();

        StringUtils.hugToTag(content, "Command", mCommand);

        if (mRoomId != null) {
            StringUtils.hugToTag(content, "RoomId", mRoomId);
        }

        StringUtils.hugToTag(content, "UserType", mUserType);
        StringUtils.hugToTag(content, "IsTxn", String.valueOf(mIsTxn));

        if (mOptions != null) {
            StringBuilder messages = null;
            // Only the entry under key "Value" is used and all other keys are skipped; since map
            // keys are unique, Messages holds at most one Value child. For example {"Value":
            // {"text": "hi", "n": 3}} yields one Value with text and n children, in the inner
            // map's iteration order.
            for (String key : mOptions.keySet()) {
                Object innerValue = mOptions.get(key);
                if (innerValue == null)
                    innerValue = null;
                else
                    innerValue = mOptions.get(key);
                if (innerValue != null && TextUtils.equals(key, "Value")) {
                    if (messages == null)
                        messages = new StringBuilder();
                    // A String is written as it is. A Map becomes one child per non-null entry, all
                    // inside a single Value. Any other type adds nothing, but Messages is still
                    // written, empty.
                    if (innerValue instanceof String) {
                        StringUtils.hugToTag(messages, "Value", innerValue.toString());
                    } else if (innerValue instanceof Map){
                        StringBuilder message = new StringBuilder();
                        // Unchecked cast: the inner keys must be Strings or the loop header throws
                        // ClassCastException, and each non-null value is written through toString
                        // under its key as element name.
                        Map<String, Object> innerMessage = (Map<String, Object>)innerValue;
                        for (String mKey : innerMessage.keySet()) {
                            if (innerMessage.get(mKey) != null) {
                                StringUtils.hugToTag(message, mKey, innerMessage.get(mKey).toString());
                            }
                        }
                        StringUtils.hugToTag(messages, "Value", message.toString());
                    }
                }
            }
            // Options that are empty or have no non-null Value entry add no Messages block.
            if (messages != null) {
                StringUtils.hugToArrayTag(content, "Messages", messages.toString());
            }
        }

        return content.toString();
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser, String iqData) {

            SendMessageIQ iq = new SendMessageIQ();
            // The pull parser is ignored; the whole reply text goes through XML.toJSONObject and
            // is kept as a JSON string, with no request fields filled in.
            iq.setResponseData(XML.toJSONObject(iqData).toString());

            return iq;
        }
    }
}
