/*
 * Holds a request credential: an immutable pair of a type and a string value.
 */
package com.sybenex.android.mop;

/**
 * The credential a request is signed with: the app alone (APP) or a session or token (SESSION).
 * The type's code is the JWT "typ" claim and the value its "access_token".
 */
public class NcAccessToken {

    public enum Type {
        APP(1), SESSION(2);

        private final int mCode;

        Type(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    private final Type mType;
    /**
     * The value is null for APP tokens in the calls made with it, and it holds the session string
     * for SESSION tokens.
     */
    private final String mValue;

    public NcAccessToken(Type type, String value) {
        mType = type;
        mValue = value;
    }

    public Type getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }
}
