/*
 * Groups numeric error codes by the layer that reports them, with each group a nested interface
 * whose fields are implicitly public static final ints. No value repeats across groups, so a code
 * alone tells which group it came from. MPLAYER and CLIGATE codes run consecutively from 1001 and
 * 3001.
 */
package com.sybenex.android.mop.cligate.common;

public class ErrorCode {

    public interface SDK {
        /**
         * SDK codes use six-digit values, far above every other group.
         */
        int CANCELED = 100108;
        int NETWORK_NO_CONNECTION = 100104;
        int GOOGLE_SIGNIN_N_CANCELED = 100208;
    }

    public interface MPLAYER {
        int SESSION_TOKEN = 1001;
        int AUTHORIZE = 1002;
        int WEBSOCKET_CONNECT = 1003;
        int WEBSOCKET_SEND = 1004;
        int SECONDARY_AUTH_FAIL = 1005;
        int JSON_EXCEPTION = 1006;
        int ENCODING_EXCEPTION = 1007;
        int EXCEPTION = 1008;
        int DATA_IS_NULL = 1009;
        int BACKUP_AUTH_FAIL = 1010;
        int CONNECTION_FAIL = 1011;
    }

    public interface NP {
        int BAN_USER = 3746;
        int NOT_REAL_NAME = 6411;

        /**
         * NP codes are not in numeric order within their subgroups, so a new code must be checked
         * for clashes by value, not by position.
         */
        int BACKUPAUTH_SESSION_NOT_FOUND = 11906;
        int BACKUPAUTH_INVALID_BACKUPAUTHTYPE = 11904;

        int SMSAUTH_SMS_LIMIT_EXCEED = 12011;
        int SMSAUTH_CODE_UNMATCHED = 12003;
        int SMSAUTH_PHONE_NUMBER_NOT_FOUND = 12000;
        int SMSAUTH_MESSAGE_ID_UNMATCHED = 12005;
        int SMSAUTH_VERIFY_LIMIT_EXCEED = 12012;
        int SMSAUTH_DB_QUERY_FAILED = 12008;
        int SMSAUTH_MESSAGE_ID_NOT_FOUND = 12009;
        int SMSAUTH_APP_INFO_QUERY_FAILED = 12007;
    }

    public interface CLIGATE {
        int NOT_CONNECTED = 3001;
        int CONNECTION_FAILED = 3002;
        int UNDEFINED_COMMAND = 3003;
    }

    public interface SIGNALING {

        /**
         * Cligate에 user정보가 없음
         */
        int SIGNALING_USER_NOT_FOUND = 25704;
        /**
         * Cligate에 room정보가 없음
         */
        int SIGNALING_ROOM_NOT_EXISTS = 25707;
        /**
         * Game 서버가 설치된 User가 온라인 상태가 아님
         */
        int NET_ERROR_MPLAYER_USER_NOT_ONLINE = 25710;
        /**
         * Game 서버가 요청에 대해서 값을 리턴하지 않음
         */
        int NET_ERROR_MPLAYER_USER_NOT_REPLY = 25711;
        /**
         * 2차 인증 실패
         */
        int SIGNALING_SECONDARYAUTH_FAIL = 25713;
    }

    public interface WEBRTC {
        int ICE_CONNECTION_FAILED = 2000;
    }
}
