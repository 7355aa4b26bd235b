/*
 * Request to /YetiSignaling/UpdateMultiPlayAccounts that carries a user type, a play app id and a
 * list of user ids. The Provider rebuilds an instance from a reply and keeps the decoded XML as
 * its source id.
 */
package com.sybenex.yetisdk.signaling.request;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.common.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

/**
 * 멀티 플레이 계정(UserIds) 목록을 yeti에 갱신한다.
 */

public class UpdateMultiPlayAccounts extends Iq {

    private int userType;
    private String playAppId;
    private List<String> userIds;

    /**
     * 패킷 생성자.
     */
    public UpdateMultiPlayAccounts() {
        super("/YetiSignaling/UpdateMultiPlayAccounts");
    }

    @Override
    protected String buildBody() {
        StringBuilder body = new StringBuilder();
        XmlBuilder.appendIntElement(body, "UserType", userType);
        XmlBuilder.appendTextElement(body, "PlayAppId", playAppId);
        // UserType and PlayAppId are always written. The list goes to appendListElements under the
        // names UserIds and Value and is left out entirely when it is null.
        if (userIds != null) {
            XmlBuilder.appendListElements(body, "UserIds", "Value", userIds);
        }
        return body.toString();
    }

    public static class Provider implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String xml) {
            UpdateMultiPlayAccounts updateMultiPlayAccounts = new UpdateMultiPlayAccounts();
            updateMultiPlayAccounts.setSourceId(Codec.decode(xml).toString());
            return updateMultiPlayAccounts;
        }
    }
}
