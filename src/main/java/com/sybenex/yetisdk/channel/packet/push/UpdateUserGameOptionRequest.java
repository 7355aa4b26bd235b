/*
 * Request that turns pushes on or off for a whole app group, sent to
 * /YetiPush/UpdateUserGameOption. setOption sets the group id and flag that buildBody writes as
 * AppGroupId and Enabled. The parser keeps the decoded reply's string form as the source id.
 */
package com.sybenex.yetisdk.channel.packet.push;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;

import org.xmlpull.v1.XmlPullParser;

/**
 * 그룹간 푸시설정 상태 변경
 */
public class UpdateUserGameOptionRequest extends Iq {
    // request parameter
    private int appGroupId;
    /**
     * Defaults to false, so a request sent without setOption writes Enabled 0.
     */
    private boolean enabled;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public UpdateUserGameOptionRequest() {
        super("/YetiPush/UpdateUserGameOption");
    }

    //----------------------------------------------------------------------------------------------
    // Override Iq
    //
    @Override
    protected String buildBody() {
        StringBuilder builder = new StringBuilder();

        XmlBuilder.appendIntElement(builder, "AppGroupId", appGroupId);
        // The boolean is sent as an int, e.g. false gives Enabled 0.
        XmlBuilder.appendIntElement(builder, "Enabled", enabled ? 1 : 0);

        return builder.toString();
    }

    //----------------------------------------------------------------------------------------------
    // Settings
    //
    public void setOption(int appGroupId, boolean enabled) {
        // Both values are replaced on each call.
        this.appGroupId = appGroupId;
        this.enabled = enabled;
    }

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class UpdateUserGameOptionParser implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String message) {
            UpdateUserGameOptionRequest r = new UpdateUserGameOptionRequest();
            Parameters params = Codec.decode(message);
            // The reply is stored without field conversion.
            r.setSourceId(params.toString());
            return r;
        }
    }
}
