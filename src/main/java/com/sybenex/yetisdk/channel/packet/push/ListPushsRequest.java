/*
 * Request for the push list of one app, sent to /YetiPush/ListPushs, together with the parser for
 * its reply. configure sets the app id, the optional game client id and the page and size that
 * buildBody writes. DeviceType is always 0, and GameClientId is left out when empty. The parser
 * turns HasMore and each push's ViewYn into booleans, where only content 1 counts as true, so 0 or
 * 2 both give false. Each Category becomes a plain int, and Pushs is forced into a PermissionList
 * whether Value held one push, a list or neither. The converted parameters become the source id of
 * a new request.
 */
package com.sybenex.yetisdk.channel.packet.push;

import android.text.TextUtils;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.data.PermissionList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 게임별 푸시 리스트 요청
 */
public class ListPushsRequest extends Iq {
    private String playAppId = null;
    private String gameClientId = null;
    /**
     * Page and size default to 0 and are sent as 0 when configure is not called.
     */
    private int page = 0;
    private int size = 0;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public ListPushsRequest() {
        super("/YetiPush/ListPushs");
    }

    //----------------------------------------------------------------------------------------------
    // Override Iq
    //
    @Override
    protected String buildBody() {
        StringBuilder builder = new StringBuilder();

        XmlBuilder.appendIntElement(builder, "DeviceType", 0);
        // PlayAppId is written unconditionally, unlike GameClientId.
        XmlBuilder.appendTextElement(builder, "PlayAppId", playAppId);

        // optional parameter
        if(!TextUtils.isEmpty(gameClientId)) {
            // Omitted for both null and empty strings, since TextUtils.isEmpty is true for each.
            XmlBuilder.appendTextElement(builder, "GameClientId", gameClientId);
        }

        XmlBuilder.appendIntElement(builder, "Page", page);
        XmlBuilder.appendIntElement(builder, "Size", size);

        return builder.toString();
    }

    //----------------------------------------------------------------------------------------------
    // Settings
    //
    public void configure(String playAppId, String gameClientId, int page, int size) {
        // All four values are overwritten together, so passing null for gameClientId drops it from
        // the next body.
        this.playAppId = playAppId;
        this.gameClientId = gameClientId;
        this.page = page;
        this.size = size;
    }

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class ListPushsParser implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String message) {
            ListPushsRequest r = new ListPushsRequest();
            Parameters params = Codec.decode(message);

            // HasMore 파라미터
            if(params.getParameters("HasMore").getInt("content") == 1)
                params.putBoolean("HasMore", true);
            else
                params.putBoolean("HasMore", false);

            // Pushs 파라미터
            Object p = params.getParameters("Pushs").get("Value");
            // One Parameters becomes a one-element list and a PermissionList is kept; anything
            // else, including null, becomes an empty list.
            if(p instanceof Parameters) {
                if(p != null) {
                    PermissionList pushs = new PermissionList();
                    pushs.add(p);
                    params.put("Pushs", pushs);
                }
            }
            else if(p instanceof PermissionList) {
                params.put("Pushs", p);
            }
            else {
                PermissionList list = new PermissionList();
                params.put("Pushs", list);
            }
            PermissionList pushs = params.getList("Pushs");

            // Pushs 의 배열 내부 타입변환
            for(int i=0; i<pushs.length(); i++) {
                // ViewYn 타입변환
                if(pushs.getParameters(i).getParameters("ViewYn").getInt("content") == 1)
                    pushs.getParameters(i).putBoolean("ViewYn", true);
                else
                    pushs.getParameters(i).putBoolean("ViewYn", false);

                // Category 타입변환
                Parameters c = pushs.getParameters(i).getParameters("Category");
                // Category is flattened from its wrapper, e.g. {content: 2} becomes 2.
                int count = c.getInt("content");
                pushs.getParameters(i).put("Category", count);
            }

            // The source id holds the converted form, e.g. HasMore content 1 is stored as true.
            r.setSourceId(params.toString());
            return r;
        }
    }
}
