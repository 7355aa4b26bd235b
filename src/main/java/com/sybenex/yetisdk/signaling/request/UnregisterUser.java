/*
 * Request to /YetiSignaling/UnregisterUser that carries a user type and an optional user id, both
 * set through configure. The Provider rebuilds an instance from a reply and keeps the decoded XML
 * as its source id.
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.common.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

/**
 * 로그인 유저 등록을 해지한다.
 */

public class UnregisterUser extends Iq {

    private int userType;
    private String userId;

    /**
     * 패킷 생성자.
     */
    public UnregisterUser() {
        super("/YetiSignaling/UnregisterUser");
    }

    @Override
    protected String buildBody() {
        StringBuilder body = new StringBuilder();
        XmlBuilder.appendIntElement(body, "UserType", userType);
        // TextUtils.isEmpty covers both null and "", so either one sends UserType alone. For
        // example, configure(2, "") gives a body holding only UserType 2.
        if (!TextUtils.isEmpty(userId)) {
            XmlBuilder.appendTextElement(body, "UserId", userId);
        }
        return body.toString();
    }

    public void configure(int userType, String userId) {
        this.userType = userType;
        this.userId = userId;
    }

    public static class Provider implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String xml) {
            UnregisterUser unregisterUser = new UnregisterUser();
            unregisterUser.setSourceId(Codec.decode(xml).toString());
            return unregisterUser;
        }
    }
}
