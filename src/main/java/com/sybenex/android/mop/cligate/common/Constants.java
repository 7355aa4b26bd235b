/*
 * Holds shared constant values: broadcast intent filter action names, the agent user type, a port
 * number, app configuration levels, signaling command names, and log category and event names. The
 * nested classes only group related constants and carry no behaviour.
 */
package com.sybenex.android.mop.cligate.common;

public class Constants {

    public static final String INTENT_FILTER_PUSH_ON_STREAMING = "push_on_streaming";
    public static final String INTENT_FILTER_GAME_START = "game_start";
    public static final String INTENT_FILTER_GAME_PUSH = "game_push";
    public static final String INTENT_FILTER_AGENT_STATUS = "agent_status";

    public static final String APTELIGENT_APP_ID = "YOUR_APTELIGENT_APP_ID";

    /**
     * Zero is also the default of an unset int user type field, as in SignalingKeepAliveIQ.
     */
    public static final int AGENT_USER_TYPE = 0;

    public static final int CLIGATE_PORT = 6600;

    public static class AppConfigResolution {
        /**
         * Quality levels run from 1 for high to 3 for low, so a smaller number means better
         * quality.
         */
        public static final int HIGH_QUALITY = 1;
        public static final int MEDIUM_QUALITY = 2;
        public static final int LOW_QUALITY = 3;
    }

    public static class AppConfigEnableAudio {
        public static final int ENABLE = 1;
    }

    public static final int CLIGATE_PROGRAM_ID = 2201;
    public static final String MOBILE_AGENT_APP_ID = "YOUR_MOBILE_AGENT_APP_ID";

    public static class SignalingCommand {
        /**
         * Plain strings; SendMessageIQ writes whatever command string it is given into its Command
         * element without checking it against this list.
         */
        public static final String USER_JOIN = "UserJoin";
        public static final String START_GAME = "StartGame";
        public static final String GAME_START_RESULT = "GameStartResult";
        public static final String GAME_STARTED = "GameStarted";
        public static final String APP_DATA = "AppData";
        public static final String AGENT_STATUS = "AgentStatus";
        public static final String LEAVE_ROOM = "LeaveRoom";
        public static final String CANDIDATE = "Candidate";
        public static final String OFFER = "Offer";
        public static final String ANSWER = "Answer";
    }

    public static class MapLogCategory {
        public static final String START_STREAMING = "start_streaming";
    }

    public static class MapLogEventName {
        public static final String STREAMING_ERROR = "streaming_error";
    }

}
