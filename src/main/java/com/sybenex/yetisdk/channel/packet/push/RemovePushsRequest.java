/*
 * Request that deletes the push list of one app, sent to /YetiPush/RemovePushs. setIds sets the
 * app id and the optional game client id that buildBody writes. The parser decodes the reply and
 * keeps its string form as the source id without converting any field.
 */
package com.sybenex.yetisdk.channel.packet.push;

import android.text.TextUtils;

import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;

import org.xmlpull.v1.XmlPullParser;

/**
 * 게임별 푸시 리스트 삭제 요청
 */
public class RemovePushsRequest extends Iq {
    // request parameter
    private String playAppId = null;
    /**
     * Null by default, in which case GameClientId is left out of the body.
     */
    private String gameClientId = null;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public RemovePushsRequest() {
        super("/YetiPush/RemovePushs");
    }

    //----------------------------------------------------------------------------------------------
    // Override Iq
    //
    @Override
    protected String buildBody() {
        StringBuilder builder = new StringBuilder();

        // Always written, even when setIds was not called.
        XmlBuilder.appendTextElement(builder, "PlayAppId", playAppId);

        // optional parameter
        if(!TextUtils.isEmpty(gameClientId)) {
            // Skipped for both null and empty strings.
            XmlBuilder.appendTextElement(builder, "GameClientId", gameClientId);
        }

        return builder.toString();
    }

    //----------------------------------------------------------------------------------------------
    // Settings
    //
    public void setIds(String playAppId, String gameClientId) {
        // Both ids are replaced on each call, so a later null gameClientId removes it from the
        // body.
        this.playAppId = playAppId;
        this.gameClientId = gameClientId;
    }

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class RemovePushsParser implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String message) {
            RemovePushsRequest r = new RemovePushsRequest();
            Parameters params = Codec.decode(message);
            // The reply needs no type conversion, so the decoded parameters are stored as is.
            r.setSourceId(params.toString());
            return r;
        }
    }
}
