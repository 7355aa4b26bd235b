/*
 * Request that turns one push category on or off within an app group, sent to
 * /YetiPush/UpdateUserCategoryOption. setOption sets all three values that buildBody writes as
 * AppGroupId, Category and Enabled elements. The parser keeps the decoded reply's string form as
 * the source id.
 */
package com.sybenex.yetisdk.channel.packet.push;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;

import org.xmlpull.v1.XmlPullParser;

/**
 * 그룹 내 푸시 종류별 설정 상태 변경
 */
public class UpdateUserCategoryOptionRequest extends Iq {
    // request parameter
    private int appGroupId;
    /**
     * All three fields default to 0 or false until setOption is called.
     */
    private int category;
    private boolean enabled;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public UpdateUserCategoryOptionRequest() {
        super("/YetiPush/UpdateUserCategoryOption");
    }

    //----------------------------------------------------------------------------------------------
    // Override Iq
    //
    @Override
    protected String buildBody() {
        StringBuilder builder = new StringBuilder();

        XmlBuilder.appendIntElement(builder, "AppGroupId", appGroupId);
        XmlBuilder.appendIntElement(builder, "Category", category);
        // The boolean is sent as an int, e.g. true gives Enabled 1; the list parsers read it back
        // with only 1 as true.
        XmlBuilder.appendIntElement(builder, "Enabled", enabled ? 1 : 0);

        return builder.toString();
    }

    //----------------------------------------------------------------------------------------------
    // Settings
    //
    public void setOption(int appGroupId, int category, boolean enabled) {
        // All three values are set together, so each call fully defines the next body.
        this.appGroupId = appGroupId;
        this.category = category;
        this.enabled = enabled;
    }

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class UpdateUserCategoryOptionParser implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String message) {
            UpdateUserCategoryOptionRequest r = new UpdateUserCategoryOptionRequest();
            Parameters params = Codec.decode(message);
            // No field of the reply is converted before it is stored.
            r.setSourceId(params.toString());
            return r;
        }
    }
}
