/*
 * Requests the game list with an empty body. Its Provider converts the XML reply to JSON and
 * guarantees that Games.Value exists as an array before storing the result as the response data.
 * As a result, a consumer can read the list without checking whether the keys exist or what type
 * Value has.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.JSONArray;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

public class ListGamesIQ extends IQ {
    public static final String NAME = "/MplayerSignaling/ListGames";

    public ListGamesIQ() {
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
            ListGamesIQ tListGamesIQ = new ListGamesIQ();

            JSONObject data = XML.toJSONObject(rawXmlString);
            String listName = "Games";

            // A missing or non-object Games is replaced with an empty object. This way the later
            // optJSONObject calls always return an object.
            JSONObject games = data.optJSONObject(listName);
            if (games == null) {
                games = new JSONObject();
                data.put(listName, games);
            }
            Object object = games.opt("Value");
            // A single object is wrapped in an array. A missing Value is null, which matches
            // neither type, so it falls to the else branch and becomes [], the same as any other
            // value that is not an array. For example, a reply with no Games is stored as
            // {"Games":{"Value":[]}}.
            if (object instanceof JSONObject) {
                if (object != null) {
                    JSONArray array = new JSONArray();
                    array.put(object);

                    data.optJSONObject(listName).put("Value", array);
                }
            } else if (!(object instanceof JSONArray)) {
                data.optJSONObject(listName).put("Value", new JSONArray());
            }

            tListGamesIQ.setResponseData(data.toString());

            return tListGamesIQ;
        }
    }
}
