/*
 * Builds ErrorData2-typed errors for the signaling code, either from a code and text or by mapping
 * a JSON error object with Gson. Operation's methods each read one field of ErrorCode.INSTANCE
 * when called, so every request kind looks up its own domain number at that moment.
 */
package com.sybenex.yetisdk;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * ErrorData2 under the name the signaling code uses. Operation gives the domain (ErrorCode's
 * number) that each request's errors are reported under.
 */
public class YetiError extends ErrorData2 {

    public YetiError(int code, String text) {
        super(code, text);
    }

    public YetiError(int code, String text, Exception exception) {
        super(code, text, exception);
    }

    /**
     * Gson fills the fields by name from the JSON's text form: fields the JSON lacks keep their
     * defaults, extra ones are skipped, and neither constructor runs.
     */
    public static YetiError get(JSONObject json) {
        return new Gson().fromJson(json.toString(), YetiError.class);
    }

    /**
     * Needs no instance; each method returns the ErrorCode value current at the time of the call.
     */
    public static final class Operation {
        public static int join() { return ErrorCode.INSTANCE.getError802(); }
        public static int sendMessage() { return ErrorCode.INSTANCE.getError811(); }
        public static int getIceServers() { return ErrorCode.INSTANCE.getError812(); }
        public static int registerUser() { return ErrorCode.INSTANCE.getError820(); }
        public static int listGames() { return ErrorCode.INSTANCE.getError821(); }
        public static int getSecurityCode() { return ErrorCode.INSTANCE.getError822(); }
        public static int listDevices() { return ErrorCode.INSTANCE.getError823(); }
        public static int updateDevice() { return ErrorCode.INSTANCE.getError824(); }
        public static int deleteDevice() { return ErrorCode.INSTANCE.getError825(); }
        public static int listPushs() { return ErrorCode.INSTANCE.getError901(); }
        public static int removePushs() { return ErrorCode.INSTANCE.getError902(); }
        public static int getPushsBadgeCount() { return ErrorCode.INSTANCE.getError903(); }
        public static int listUserGameOptions() { return ErrorCode.INSTANCE.getError906(); }
        public static int updateUserGameOptions() { return ErrorCode.INSTANCE.getError907(); }
        public static int listUserCategoryOptions() { return ErrorCode.INSTANCE.getError908(); }
        public static int updateUserCategoryOptions() { return ErrorCode.INSTANCE.getError909(); }
    }
}
