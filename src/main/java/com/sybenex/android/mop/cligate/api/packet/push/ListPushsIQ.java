/*
 * Requests a page of push entries. setParams stores the app id, page and size, and getContent
 * writes them as XML tags after a fixed DeviceType. Its Provider converts the raw XML reply to
 * JSON and rewrites Pushs.Value into an array before storing the result as the response data.
 */
package com.sybenex.android.mop.cligate.api.packet.push;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONArray;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class ListPushsIQ extends IQ {
    public static final String NAME = "/MplayerPush/ListPushs";

    private String mPlayAppId;
    private int mPage;
    private int mSize;

    public ListPushsIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder builder = new StringBuilder();

        // DeviceType is always written as the constant 0, ahead of the caller's values. The tags
        // appear in the order of these calls.
        StringUtils.hugToTag(builder, "DeviceType", 0);
        StringUtils.hugToTag(builder, "PlayAppId", mPlayAppId);
        StringUtils.hugToTag(builder, "Page", mPage);
        StringUtils.hugToTag(builder, "Size", mSize);

        return builder.toString();
    }

    /**
     * Call this before the request content is built. Otherwise the fields keep their defaults:
     * PlayAppId is null, and Page and Size are 0.
     */
    public void setParams(String playAppId, int page, int size) {
        mPlayAppId = playAppId;
        mPage = page;
        mSize = size;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String rawXmlString) {
            ListPushsIQ tListPushsIQ = new ListPushsIQ();

            JSONObject data = XML.toJSONObject(rawXmlString);

            String listName = "Pushs";
            Object object = data.optJSONObject(listName).opt("Value");
            if (object != null) {
                // A single entry arrives as an object, so it is wrapped. For example, {"Id":"p1"}
                // becomes [{"Id":"p1"}]. Any other value that is not an array becomes [], and an
                // existing array is kept as it is.
                if (object instanceof JSONObject) {
                    JSONArray array = new JSONArray();
                    array.put(object);

                    data.optJSONObject(listName).put("Value", array);
                } else if (!(object instanceof JSONArray)) {
                    data.optJSONObject(listName).put("Value", new JSONArray());
                }
            }
            tListPushsIQ.setResponseData(data.toString());

            return tListPushsIQ;
        }
    }
}
