/*
 * Request for push badge counts, sent to /YetiPush/GetPushsBadgeCount, together with the parser
 * for its reply. buildBody writes the optional app id list as a PlayAppIds element with one Value
 * child per id. The parser flattens TotalCount and each game's Count from content-wrapped elements
 * into plain ints. It also forces Games into a PermissionList whether Value held a single entry, a
 * list or neither. The result is stored as the source id of a new request object.
 */
package com.sybenex.yetisdk.channel.packet.push;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.data.PermissionList;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Push 배지 개수 조회 요청
 */
public class GetPushsBadgeCountRequest extends Iq {
    // request parameter
    private List<String> appIds;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public GetPushsBadgeCountRequest() {
        super("/YetiPush/GetPushsBadgeCount");
    }

    //----------------------------------------------------------------------------------------------
    // Override Iq
    //
    @Override
    protected String buildBody() {
        StringBuilder builder = new StringBuilder();

        // With no ids set, the body is an empty string, not an empty PlayAppIds element.
        if(appIds != null) {
            XmlBuilder.appendListElements(builder, "PlayAppIds", "Value", appIds);
        }

        return builder.toString();
    }

    //----------------------------------------------------------------------------------------------
    // Settings
    //
    public void setAppIds(List<String> appIds) {
        // The list is kept by reference, so changes made to it before buildBody runs appear in the
        // body.
        this.appIds = appIds;
    }

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class GetPushsBadgeCountParser implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String message) {
            GetPushsBadgeCountRequest r = new GetPushsBadgeCountRequest();
            Parameters params = Codec.decode(message);

            // TotalCount 파라미터
            int totalCount = params.getParameters("TotalCount").getInt("content");
            // Replaces the wrapper with its value, e.g. TotalCount {content: 7} becomes TotalCount
            // 7.
            params.put("TotalCount", totalCount);

            // Games 파라미터
            if(params.getParameters("Games") == null) {
                // When Games is absent, the packet is returned with only TotalCount set.
                r.setSourceId(params.toString());
                // This early return skips the Games normalization, so consumers see no Games list
                // at all in this case.
                return r;
            }
            // Value may hold one Parameters or a PermissionList; both are turned into a list so
            // the loop below can index it.
            Object g = params.getParameters("Games").get("Value");
            if(g instanceof Parameters) {
                if(g != null) {
                    PermissionList list = new PermissionList();
                    list.add(g);
                    params.put("Games", list);
                }
            }
            else if(g instanceof PermissionList) {
                params.put("Games", g);
            }
            else {
                // A null or other Value gives an empty list, so the loop below runs zero times.
                PermissionList list = new PermissionList();
                params.put("Games", list);
            }
            PermissionList games = params.getList("Games");

            // Games 의 배열 내부 타입변환
            for(int i=0; i<games.length(); i++) {
                // Count 타입변환
                Parameters c = games.getParameters(i).getParameters("Count");
                int count = c.getInt("content");
                // Each game's Count is flattened like TotalCount, e.g. {content: 3} becomes 3.
                games.getParameters(i).put("Count", count);
            }

            r.setSourceId(params.toString());
            return r;
        }
    }
}
