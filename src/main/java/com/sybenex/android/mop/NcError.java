/*
 * Defines the failure codes the SDK reports, in two groups. The first is the Error enum of
 * six-digit device-side codes, which buildErrorJsonObject turns into an error body. The second is
 * a pair of static checks on integer codes returned by the API server. The server codes fall
 * outside the enum's range, so they are tested as plain integers and never converted to Error.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;

/**
 * Client-side error codes of the SDK and the session error codes of the API server.
 */
public class NcError {

    /**
     * Errors raised on the device. Codes 1001xx are the SDK's own, 1002xx device, push and Google,
     * 1003xx Facebook and 1004xx the inquiry upload.
     */
    public enum Error {
        /**
         * Also the fallback that getError gives for any code not listed here.
         */
        UNKNOWN(100101),
        NOT_INITIALIZED(100102),
        INVALID_PARAMETER(100103),
        NETWORK_NO_CONNECTION(100104),
        NETWORK_TIMEOUT(100105),
        NETWORK_ERROR(100106),
        UNAVAILABLE_SERVER(100107),
        USER_CANCELED(100108),
        INVALID_JSON_DATA(100109),
        INVALID_RESPONSE_DATA(100110),
        NOT_SET_SERVER_URL(100111),
        INVALID_SESSION(100112),
        NOT_LOGGED_IN(100113),
        SESSION_NOT_CREATED(100114),
        NOT_SUPPORTED_LOGIN_TYPE(100115),
        INVALID_PERMISSION(100116),
        SERVICE_UNAVAILABLE(100117),
        CIRCUIT_BREAKING(100118),
        GATEWAY_TIMEOUT(100119),
        RESOURCE_DENY(100120),
        NOT_IMPLEMENTATION_POLICY(100121),
        CALL_API_INVALID_PATH(100122),
        DUPLICATED_KEY(100123),
        CRYPTO_KEY_NOT_FOUND(100124),
        DECRYPTION_FAIL(100125),
        FAILED_GUARDIAN_POLICY(100126),
        MOVE_ACCOUNT_INVALID_SESSION(100127),
        GAME_ACCOUNT_ID_NOT_FOUND(100128),
        GAME_ACCOUNT_ID_ARE_THE_SAME(100129),
        SIMPLE_AUTH_ACCOUNT_NOT_STORED(100130),
        DEVICE_ID_NOT_FOUND(100201),
        DEVICE_SIGNATURE_EXTRACTION_FAILED(100202),
        EMPTY_DEVICE_TOKEN(100203),
        EMPTY_OPTIONS(100204),
        EMPTY_SENDER_ID(100205),
        ALREADY_REGISTERED_DEVICE_TOKEN(100206),
        GOOGLE_LOGIN_FAIL(100207),
        GOOGLE_PLAY_SERVICES_NOT_AVAILABLE(100208),
        FACEBOOK_LOGIN_FAIL(100301),
        FACEBOOK_GRAPH_REQUEST_FAIL(100302),
        FACEBOOK_SHARE_LINK_FAIL(100303),
        FACEBOOK_GAME_REQUESTS_FAIL(100304),
        INQUIRY_UNKNOWN(100401),
        INQUIRY_INVALID_REQUEST(100402),
        INQUIRY_INVALID_TOKEN(100403),
        INQUIRY_EXPIRED_TOKEN(100404),
        INQUIRY_INVALID_CHANNEL(100405),
        INQUIRY_INVALID_FILE_TYPE(100406),
        INQUIRY_EXCEED_FILE_SIZE(100407),
        INQUIRY_EXCEED_MAX_UPLOAD(100408),
        INQUIRY_CANNOT_FIND_FILE(100409),
        INQUIRY_FILESERVER_ERROR(100410);

        private final int mErrorCode;

        Error(int errorCode) {
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        /**
         * An unknown code gives UNKNOWN.
         */
        public static Error getError(int errorCode) {
            // A linear scan. A server code such as 3018 is not in this enum, so getError(3018)
            // gives UNKNOWN.
            for (Error error : values()) {
                if (error.mErrorCode == errorCode) {
                    return error;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * {"error": code, "message": message}; an empty message is replaced by the error's name.
     */
    public static NcJSONObject buildErrorJsonObject(Error error, String message) {
        NcJSONObject errorObject = new NcJSONObject();
        errorObject.put("error", error.getErrorCode());
        // For example, buildErrorJsonObject(NETWORK_TIMEOUT, "") gives {"error": 100105,
        // "message": "NETWORK_TIMEOUT"}. A null message is handled the same way.
        errorObject.put("message", message == null || message.isEmpty() ? error.name() : message);
        return errorObject;
    }

    /**
     * Server codes that end the session on the device.
     */
    public static boolean isInvalidSession(int errorCode) {
        // 3325 is not in this list, so isInvalidSession and shouldRefreshSession are never both
        // true for the same code.
        switch (errorCode) {
        case 3018:
        case 3100:
        case 3101:
        case 3102:
            return true;
        }
        return false;
    }

    /**
     * The session has expired and can be renewed with its secret.
     */
    public static boolean shouldRefreshSession(int errorCode) {
        return errorCode == 3325;
    }
}
