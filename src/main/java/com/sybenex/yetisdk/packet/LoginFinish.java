/*
 * Login-finish request to /Auth/LoginFinish with no body fields. Its Provider turns a reply into a
 * LoginFinish that carries the decoded XML as its source id.
 */
package com.sybenex.yetisdk.packet;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.common.Codec;
import com.sybenex.yetisdk.parser.ReplyParser;

/**
 * 예티 인증 서버로 보내는 로그인 완료 패킷.
 */
public class LoginFinish extends Iq {

    /**
     * 패킷 생성자.
     */
    public LoginFinish() {
        super("/Auth/LoginFinish");
    }

    @Override
    protected String buildBody() {
        // The request carries no fields, so no body content is returned.
        return null;
    }

    public static class Provider implements ReplyParser {

        @Override
        public Iq parse(XmlPullParser parser, String xml) {
            LoginFinish loginFinish = new LoginFinish();
            loginFinish.setSourceId(Codec.decode(xml).toString());
            return loginFinish;
        }
    }

}
