/*
 * Requests a push badge count with an empty body. Its Provider converts the raw XML reply to JSON
 * and rewrites Games.Value so that a consumer finds an array there, then stores the result as the
 * response data. The constructor is private, so instances come only from the nested Provider.
 */
package com.sybenex.android.mop.cligate.api.packet.push;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONArray;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

public class GetPushsBadgeCountIQ extends IQ {
    public static final String NAME = "/MplayerPush/GetPushsBadgeCount";

    /**
     * Because the constructor is private, only Provider, inside this class, can create an
     * instance.
     */
    private GetPushsBadgeCountIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String rawXmlString) {
            GetPushsBadgeCountIQ tListGamesIQ = new GetPushsBadgeCountIQ();

            JSONObject data = XML.toJSONObject(rawXmlString);
            String listName = "Games";

            // listObject is null when Games is missing or is not an object. In either case object
            // is null and the data is stored unchanged.
            JSONObject listObject = data.optJSONObject(listName);
            Object object = listObject == null ? null : listObject.opt("Value");
            if (object != null) {
                // For example, a Value of {"Id":"a"} becomes [{"Id":"a"}], a Value of "x" becomes
                // [], and a Value that is already an array is kept. This means a Value that is
                // present can always be read as an array.
                if (object instanceof JSONObject) {
                    JSONArray array = new JSONArray();
                    array.put(object);

                    data.optJSONObject(listName).put("Value", array);
                } else if (!(object instanceof JSONArray)) {
                    data.optJSONObject(listName).put("Value", new JSONArray());
                }
            }
            tListGamesIQ.setResponseData(data.toString());

            return tListGamesIQ;
        }
    }
}
