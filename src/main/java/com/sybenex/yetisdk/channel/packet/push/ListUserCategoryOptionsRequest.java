/*
 * Request for the per-category push settings of one app group, sent to
 * /YetiPush/ListUserCategoryOptions, together with the parser for its reply. setAppGroupId sets
 * the single AppGroupId element that buildBody writes. The parser forces CategoryOptions into a
 * PermissionList whether Value held one option, a list or neither. For each option, it flattens
 * Category and Order into plain ints and turns Enabled into a boolean that is true only for
 * content 1. The converted parameters are stored as the source id of a new request.
 */
package com.sybenex.yetisdk.channel.packet.push;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.data.PermissionList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 그룹 내 푸시 종류별 설정 상태를 조회한다.
 */
public class ListUserCategoryOptionsRequest extends Iq {
    // request parameter
    private int appGroupId;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public ListUserCategoryOptionsRequest() {
        super("/YetiPush/ListUserCategoryOptions");
    }

    //----------------------------------------------------------------------------------------------
    // Override Iq
    //
    @Override
    protected String buildBody() {
        StringBuilder builder = new StringBuilder();

        // AppGroupId is 0 when setAppGroupId was not called.
        XmlBuilder.appendIntElement(builder, "AppGroupId", appGroupId);

        return builder.toString();
    }

    //----------------------------------------------------------------------------------------------
    // Settings
    //
    public void setAppGroupId(int appGroupId) {
        this.appGroupId = appGroupId;
    }

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class ListUserCategoryOptionsParser implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String message) {
            ListUserCategoryOptionsRequest r = new ListUserCategoryOptionsRequest();
            Parameters params = Codec.decode(message);

            // CategoryOptions 파라미터
            Object c = params.getParameters("CategoryOptions").get("Value");
            // A single option becomes a one-element list and a list is kept as is, so the loop can
            // index both alike.
            if(c instanceof Parameters) {
                if(c != null) {
                    PermissionList co = new PermissionList();
                    co.add(c);
                    params.put("CategoryOptions", co);
                }
            }
            else if(c instanceof PermissionList) {
                params.put("CategoryOptions", c);
            }
            else {
                // A null or other Value gives an empty list and no option is converted.
                PermissionList list = new PermissionList();
                params.put("CategoryOptions", list);
            }
            PermissionList opitons = params.getList("CategoryOptions");

            // CategoryOptions 의 배열 내부 타입변환
            for(int i=0; i<opitons.length(); i++) {
                // Category
                Parameters category = opitons.getParameters(i).getParameters("Category");
                // Category {content: 5} becomes 5; Order below is handled the same way.
                opitons.getParameters(i).put("Category", category.getInt("content"));
                // Order
                Parameters order = opitons.getParameters(i).getParameters("Order");
                opitons.getParameters(i).put("Order", order.getInt("content"));
                // Enabled
                if(opitons.getParameters(i).getParameters("Enabled").getInt("content") == 1)
                    opitons.getParameters(i).putBoolean("Enabled", true);
                else
                    opitons.getParameters(i).putBoolean("Enabled", false);
            }

            // Enabled content 0 or any value other than 1 is stored as false in this string.
            r.setSourceId(params.toString());
            return r;
        }
    }
}
