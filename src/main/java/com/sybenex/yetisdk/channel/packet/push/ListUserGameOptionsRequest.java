/*
 * Request for the cross-group push settings, sent to /YetiPush/ListUserGameOptions, together with
 * the parser for its reply. It takes no parameters: buildBody returns an empty string and prepare
 * does nothing. The parser forces GameOptions into a PermissionList whether Value held one option,
 * a list or neither. For each option, it flattens AppGroupId and Order into plain ints and turns
 * Enabled into a boolean that is true only for content 1. The converted parameters are stored as
 * the source id of a new request.
 */
package com.sybenex.yetisdk.channel.packet.push;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.data.PermissionList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 그룹간 푸시설정 상태를 조회한다.
 */
public class ListUserGameOptionsRequest extends Iq {
    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public ListUserGameOptionsRequest() {
        super("/YetiPush/ListUserGameOptions");
    }

    //----------------------------------------------------------------------------------------------
    // Override Iq
    //
    @Override
    protected String buildBody() {
        StringBuilder builder = new StringBuilder();

        // The body is always empty, so the request carries only its path.
        return builder.toString();
    }

    //----------------------------------------------------------------------------------------------
    // Settings
    //
    // 이 요청은 설정할 파라미터가 없다.
    public void prepare() {}

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class ListUserGameOptionsParser implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String message) {
            ListUserGameOptionsRequest r = new ListUserGameOptionsRequest();
            Parameters params = Codec.decode(message);

            // GameOptions 파라미터
            Object g = params.getParameters("GameOptions").get("Value");
            // A single option becomes a one-element list and a list is kept, so the loop below
            // indexes both alike.
            if(g instanceof Parameters) {
                if(g != null) {
                    PermissionList go = new PermissionList();
                    go.add(g);
                    params.put("GameOptions", go);
                }
            }
            else if(g instanceof PermissionList) {
                params.put("GameOptions", g);
            }
            else {
                // A null or other Value gives an empty list and the loop does nothing.
                PermissionList list = new PermissionList();
                params.put("GameOptions", list);
            }
            PermissionList opitons = params.getList("GameOptions");

            // GameOptions 의 배열 내부 타입변환
            for(int i=0; i<opitons.length(); i++) {
                // AppGroupId
                Parameters category = opitons.getParameters(i).getParameters("AppGroupId");
                // AppGroupId is flattened from its wrapper, e.g. {content: 12} becomes 12; Order
                // follows the same pattern.
                opitons.getParameters(i).put("AppGroupId", category.getInt("content"));
                // Order
                Parameters order = opitons.getParameters(i).getParameters("Order");
                opitons.getParameters(i).put("Order", order.getInt("content"));
                // Enabled
                if(opitons.getParameters(i).getParameters("Enabled").getInt("content") == 1)
                    opitons.getParameters(i).putBoolean("Enabled", true);
                else
                    opitons.getParameters(i).putBoolean("Enabled", false);
            }

            // The source id carries ints and booleans in place of the wrapped content values.
            r.setSourceId(params.toString());
            return r;
        }
    }
}
