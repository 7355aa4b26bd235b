/*
 * Request to /Auth/LoginTokenStart that carries the client random bytes as one Base64 ClientRand
 * element. setClientRandom has to be called before serialize. The Provider rebuilds an instance
 * from a reply and stores the decoded XML as its source id.
 */
package com.sybenex.yetisdk.packet;

import android.util.Base64;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.common.Codec;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

/**
 * Yeti 인증 서버에 클라이언트 난수를 보내 로그인을 시작한다.
 */
public class LoginTokenStart extends Iq {

    private byte[] clientRandom;

    /**
     * 패킷 생성자.
     */
    public LoginTokenStart() {
        super("/Auth/LoginTokenStart");
    }

    @Override
    protected String buildBody() {
        StringBuilder body = new StringBuilder();
        // NO_WRAP keeps the Base64 text on a single line, with no line breaks inside the element.
        XmlBuilder.appendTextElement(body, "ClientRand", Base64.encodeToString(clientRandom, Base64.NO_WRAP));
        return body.toString();
    }

    /**
     * 클라이언트 난수를 저장한다.
     */
    public void setClientRandom(byte[] clientRandom) {
        // The array is kept by reference, so changes the caller makes to it show up in the next
        // serialize.
        this.clientRandom = clientRandom;
    }

    public static class Provider implements ReplyParser {

        @Override
        public Iq parse(XmlPullParser parser, String xml) {
            LoginTokenStart loginTokenStart = new LoginTokenStart();
            loginTokenStart.setSourceId(Codec.decode(xml).toString());
            return loginTokenStart;
        }
    }
}
