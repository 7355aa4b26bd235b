/*
 * Builds the "/Auth/TokenKeyData" request. The premaster secret and the auth token are each passed
 * through ByteUtils.swap, RSA-encrypted with the server key parsed by
 * SecurityUtils.reversePublicKey, and swapped again. Each result is then Base64-encoded without
 * line breaks, and both are tagged together with the AppId. setParams must run before toPacket,
 * since getContent reads every field. Provider stores the reply, converted from XML to JSON, as
 * response data on a new instance.
 */
package com.sybenex.android.mop.cligate.packet;

import android.util.Base64;

import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.ByteUtils;
import com.sybenex.android.mop.cligate.util.SecurityUtils;
import com.sybenex.android.mop.cligate.util.StringUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import org.xmlpull.v1.XmlPullParser;

public class TokenKeyDataIQ extends IQ {
    public static final String NAME = "/Auth/TokenKeyData";
    private String mAppId;
    private String mServerPublicKey;
    private String mAuthnToken;
    private byte[] mPremasterBytes;

    public TokenKeyDataIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        // A null mPremasterBytes or mAuthnToken reaches these calls unguarded; the token becomes
        // bytes in the platform default charset.
        byte[] reversePreMasterBytes = ByteUtils.swap(mPremasterBytes);
        byte[] reverseAuthToken = ByteUtils.swap(mAuthnToken.getBytes());

        PublicKey publicKey = null;
        try {
            // If key parsing throws, the stack trace is printed and a null publicKey is passed on
            // to both encryptRsa calls.
            publicKey = SecurityUtils.reversePublicKey(mServerPublicKey);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        // The same key encrypts both values, and each ciphertext is swapped before encoding,
        // mirroring the swap applied to the plaintext.
        byte[] sealedPremasterBytes = SecurityUtils.encryptRsa(publicKey, reversePreMasterBytes);
        String reversedEncryptedPremaster = Base64.encodeToString(ByteUtils.swap(sealedPremasterBytes), Base64.NO_WRAP);

        byte[] sealedAuthToken = SecurityUtils.encryptRsa(publicKey, reverseAuthToken);
        String reversedEncryptedAuthToken = Base64.encodeToString(ByteUtils.swap(sealedAuthToken), Base64.NO_WRAP);

        StringBuilder content = new StringBuilder();
        // The tags are written in the order PremasterSecret, AuthnToken, AppId.
        StringUtils.hugToTag(content, "PremasterSecret", reversedEncryptedPremaster);
        StringUtils.hugToTag(content, "AuthnToken", reversedEncryptedAuthToken);
        StringUtils.hugToTag(content, "AppId", mAppId);

        return content.toString();
    }

    public void setParams(String appId, String serverPublicKey, String authToken, byte[] preMasterBytes) {
        mAppId = appId;
        mServerPublicKey = serverPublicKey;
        mAuthnToken = authToken;
        mPremasterBytes = preMasterBytes;
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser, String value) {
            TokenKeyDataIQ iq = new TokenKeyDataIQ();
            iq.setResponseData(XML.toJSONObject(value).toString());
            return iq;
        }
    }
}
