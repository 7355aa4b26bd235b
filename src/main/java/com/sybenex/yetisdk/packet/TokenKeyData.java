/*
 * Request to /Auth/TokenKeyData that sends an RSA-encrypted premaster secret and authentication
 * token along with the app id. The caller must call configure before serialize. buildBody then
 * parses the public key string, encrypts both values with it and writes the results as Base64 text
 * elements. The Provider rebuilds an instance from a reply and keeps the decoded XML as its source
 * id.
 */
package com.sybenex.yetisdk.packet;

import android.util.Base64;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.common.Codec;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.ByteUtils2;
import com.sybenex.yetisdk.util.RsaKeyUtils;
import com.sybenex.yetisdk.util.XmlBuilder;

/**
 * Yeti 인증 서버에 TokenKeyData를 전달한다(PremasterSecret, AuthnToken 전송).
 */
public class TokenKeyData extends Iq {

    private String appId;
    private String publicKey;
    private String token;
    private byte[] premasterSecret;

    /**
     * 패킷 생성자.
     */
    public TokenKeyData() {
        super("/Auth/TokenKeyData");
    }

    @Override
    protected String buildBody() {
        byte[] premasterBytes = ByteUtils2.reverse(premasterSecret);
        // The token is turned into bytes with the platform default charset. A null token throws
        // NullPointerException here, so configure has to run first.
        byte[] tokenBytes = ByteUtils2.reverse(token.getBytes());

        PublicKey pk = null;
        try {
            pk = RsaKeyUtils.parsePublicKey(publicKey);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        // Each input passes through ByteUtils2.reverse before encryption, and each ciphertext
        // passes through it again before Base64 encoding without line breaks.
        String e1 = Base64.encodeToString(ByteUtils2.reverse(RsaKeyUtils.rsaEncrypt(pk, premasterBytes)), Base64.NO_WRAP);
        String e2 = Base64.encodeToString(ByteUtils2.reverse(RsaKeyUtils.rsaEncrypt(pk, tokenBytes)), Base64.NO_WRAP);

        StringBuilder body = new StringBuilder();
        XmlBuilder.appendTextElement(body, "PremasterSecret", e1);
        XmlBuilder.appendTextElement(body, "AuthnToken", e2);
        // AppId is written as plain text, unlike the two encrypted fields above it.
        XmlBuilder.appendTextElement(body, "AppId", appId);
        return body.toString();
    }

    /**
     * 패킷을 설정한다.
     *
     * @param appId                     애플리케이션 ID
     * @param publicKey                 공개키 문자열
     * @param token                     발행 토큰
     * @param premasterSecret           마스터 시크릿
     */
    public void configure(String appId
            , String publicKey
            , String token
            , byte[] premasterSecret) {
        this.appId = appId;
        this.publicKey = publicKey;
        this.token = token;
        this.premasterSecret = premasterSecret;
    }

    public static class Provider implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String xml) {
            TokenKeyData tokenKeyData = new TokenKeyData();
            tokenKeyData.setSourceId(Codec.decode(xml).toString());
            return tokenKeyData;
        }
    }
}
