/*
 * Static client facade over YetiApiClient that keeps one process-wide session. initialize stores
 * the app settings and server address. login stores the user credentials, asks YetiApiClient to
 * ensure a connection and registers two listeners. Request methods first pass
 * checkReadyForRequests; most then forward to YetiApiClient with a ResultCallback that hands
 * success data, or a parsed ErrorData2, to the caller's MessageListener. Server-pushed commands
 * arrive in signalingListener, which dispatches on the Command field either to eventListener or to
 * one-shot callbacks stored beforehand in maps. Calls must come in the order initialize, login,
 * requests, and logout or a matching room event clears the session again.
 */
package com.sybenex.yetisdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sybenex.android.mop.cligate.model.AppConfigData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class YetiClient {

    private static final String TAG = YetiClient.class.getSimpleName();

    /**
     * Set only by initialize. checkInitialized and checkReadyForRequests treat a null context
     * here, or an empty appId, as not initialized.
     */
    private static Context appContext = null;
    /**
     * True only after ensureConnected reports success in login. It is cleared by the login failure
     * path, by logoutInternal and by a room event for the current user. login returns early while
     * it is true, and logoutInternal only calls back while it is false.
     */
    private static boolean loggedIn = false;

    private static String appId = "";
    /**
     * userId and authToken, not loggedIn, are what checkReadyForRequests tests for login. Both go
     * back to empty on logout or on a matching room event.
     */
    private static String userId = "";
    private static String authToken = "";
    private static String deviceAlias = "";
    private static int programId = 0;
    private static String geolocation = "";
    /**
     * resolution and audioEnabled are sent together by applyAppConfig. audioEnabled holds 1 for on
     * and 0 for off, and both start at 1.
     */
    private static int resolution = 1;
    private static int audioEnabled = 1;

    /**
     * Receives user events and onLoggedOut from the listener that login registers. It may stay
     * null, and every use checks for that.
     */
    private static SessionListener sessionListener;

    private static MapLogListener mapLogHandler;

    /**
     * Target for errors and forwarded commands from signalingListener, and every use checks it for
     * null. logoutInternal and a matching room event set it back to null, so it must be set again
     * after the next login.
     */
    private static YetiEventListener eventListener;

    /**
     * checkReadyForRequests calls this, when it is non-null, each time a request finds no stored
     * credentials.
     */
    private static LoginRequiredListener loginRequiredListener;

    /**
     * One-shot reply callbacks. startGameCallbacks and gameUpdateCallbacks are keyed by playAppId
     * followed directly by userId, and characterInfoCallbacks by room id. A reply removes its
     * entry after calling it, and a second registration under the same key replaces the first, so
     * only the latest listener is called.
     */
    private static Map<String, MessageListener> gameUpdateCallbacks = new HashMap<>();
    private static Map<String, MessageListener> startGameCallbacks = new HashMap<>();
    private static Map<String, MessageListener> characterInfoCallbacks = new HashMap<>();

    /**
     * Handles signaling commands pushed by the server. login adds it to YetiApiClient, and it is
     * removed on login failure, in logoutInternal and on a room event with reason 2. Each branch
     * returns after its work.
     */
    private static GateConnection.SessionListener signalingListener = new GateConnection.SessionListener() {
        @Override
        public void onMessage(JSONObject message) {
            YetiLog.debugFormat(TAG, "onNotifySignaling message : %s", message.toString());
            // optString gives an empty string when Command is absent, which matches no case and
            // falls through to the default.
            switch (message.optString("Command")) {
                case "RunLauncherResult":
                    try {
                        // Value holds JSON as a string, so it is parsed a second time. Malformed
                        // text raises the JSONException that is reported below as error 1006.
                        JSONObject value = new JSONObject(message.optJSONObject("Messages").optString("Value"));
                        int resultCode = value.optInt("ResultCode");
                        // Result codes 2, 3 and 4 become errors 2011, 2012 and 2013. Any other
                        // code, including the 0 that optInt returns when ResultCode is absent, is
                        // dropped without a callback.
                        switch (resultCode) {
                            case 2:
                                if (eventListener != null) {
                                    eventListener.onError(new ErrorData2(2011, "start launcher fail"));
                                }
                                return;
                            case 3:
                                if (eventListener != null) {
                                    eventListener.onError(new ErrorData2(2012, "start launcher duplicate"));
                                }
                                return;
                            case 4:
                                if (eventListener != null) {
                                    eventListener.onError(new ErrorData2(2013, "start launcher session"));
                                }
                                return;
                            default:
                                return;
                        }
                    } catch (JSONException e) {
                        if (eventListener != null) {
                            eventListener.onError(new ErrorData2(1006, "json exception is occurred", e));
                        }
                    }
                    return;
                // Only the command name is passed on for these commands.
                case "LeaveRoom":
                case "UserJoin":
                case "OtpVerifyResult":
                case "AgentStatus":
                    if (eventListener != null) {
                        eventListener.onSignalingCommand(message.optString("Command"));
                    }
                    return;
                case "GameStartResult":
                    try {
                        // The reply is matched to the listener that startGameForUser stored under
                        // PlayAppId plus UserId. startGame stores an empty user id, so a reply
                        // with PlayAppId "A1" and no UserId looks up the key "A1".
                        JSONObject value = new JSONObject(message.optJSONObject("Messages").optString("Value"));
                        final int resultCode = value.optInt("ResultCode");
                        final String playAppId = value.optString("PlayAppId");
                        String userId = value.optString("UserId");
                        userId = TextUtils.isEmpty(userId) ? "" : userId;
                        // The listener gets a new object holding only ResultCode, not the whole
                        // reply.
                        JSONObject response = new JSONObject();
                        response.put("ResultCode", resultCode);
                        // The null check skips a key that was stored with a null listener.
                        // Removing the entry after the call makes the callback one-shot, so a
                        // repeated result for the same key is ignored.
                        if(startGameCallbacks.containsKey(playAppId+userId) && startGameCallbacks.get(playAppId+userId) != null) {
                            startGameCallbacks.get(playAppId+userId).handleMessage(response);
                            startGameCallbacks.remove(playAppId+userId);
                        }
                    } catch (JSONException e) {
                        if (eventListener != null) {
                            eventListener.onError(new ErrorData2(1006, "json exception is occurred", e));
                        }
                    }
                    return;
                case "CheckGameUpdate":
                    try {
                        JSONObject value = new JSONObject(message.optJSONObject("Messages").optString("Value"));
                        final String playAppId = value.optString("PlayAppId");
                        String userId = value.optString("UserId");
                        // Only a NeedUpdate of 1 means true. A 0, any other number or an absent
                        // field gives false, and the listener receives just that boolean.
                        final boolean needUpdate = value.optInt("NeedUpdate") == 1;
                        JSONObject response = new JSONObject();
                        response.put("NeedUpdate", needUpdate);
                        // Same one-shot lookup as in GameStartResult, keyed by PlayAppId plus
                        // UserId.
                        if(gameUpdateCallbacks.containsKey(playAppId+userId) && gameUpdateCallbacks.get(playAppId+userId) != null) {
                            gameUpdateCallbacks.get(playAppId+userId).handleMessage(response);
                            gameUpdateCallbacks.remove(playAppId+userId);
                        }
                    } catch (JSONException e) {
                        if (eventListener != null) {
                            eventListener.onError(new ErrorData2(1006, "json exception is occurred", e));
                        }
                    }
                    return;
                case "DoGameUpdateResult":
                    try {
                        // Progress reports go straight to eventListener, with no per-game
                        // callback. Absent ints arrive as 0.
                        JSONObject value = new JSONObject(message.optJSONObject("Messages").optString("Value"));
                        String playAppId = value.optString("PlayAppId");
                        int state = value.optInt("State");
                        int progress = value.optInt("Progress");
                        int resultCode = value.optInt("ResultCode");
                        if (eventListener != null) {
                            eventListener.onGameUpdate(resultCode, playAppId, state, progress);
                        }
                    } catch (JSONException e) {
                        if (eventListener != null) {
                            eventListener.onError(new ErrorData2(1006, "json exception is occurred", e));
                        }
                    }
                    return;
                case "ProxyStatus":
                    YetiLog.debugFormat(TAG, "onNotifySignaling message : %s", message.toString());
                    JSONObject connectData = null;
                    // Stays 0 when Messages is absent, so that case is reported to eventListener
                    // as offline.
                    int status = 0;
                    // The launcher is reported as online only when the status is 1
                    if (message.has("Messages")) {
                        connectData = message.optJSONObject("Messages");
                        // Here Value is read as a nested JSON object, not as a string to parse
                        // again as in the cases above. Its Status object holds the int under
                        // content.
                        JSONObject value = connectData.optJSONObject("Value");
                        JSONObject content = value.optJSONObject("Status");
                        status = content.optInt("content");
                    }
                    YetiLog.debug(TAG, "SignalingCommand.PROXY_STATUS : " + status);
                    YetiLog.debug(TAG, "YetiClient.eventListener == null ? : " + (eventListener == null));
                    if (eventListener != null) {
                        YetiLog.debug(TAG, "YetiClient.eventListener.onLauncherStatusChanged Send");
                        eventListener.onLauncherStatusChanged(status == 1);
                    }
                    return;
                case "GameInfoChanges":
                case "GameStarted":
                    if (eventListener != null) {
                        eventListener.onSignalingCommand(message.optString("Command"));
                    }
                    return;
                // Reply to getCharacterInfo, matched by RoomId rather than by play app and user.
                // Value is passed to the listener as an object, and the entry is removed after one
                // call.
                case "GameCharacterInfoChanges": {
                    final String roomId = message.optString("RoomId");
                    JSONObject value = message.optJSONObject("Messages").optJSONObject("Value");
                    if(characterInfoCallbacks.containsKey(roomId) && characterInfoCallbacks.get(roomId) != null) {
                        characterInfoCallbacks.get(roomId).handleMessage(value);
                        characterInfoCallbacks.remove(roomId);
                    }
                    return;
                }
                case "UserLogout":
                case "MultiPlayAccountChanges":
                case "UserLogin":
                    if (eventListener != null) {
                        eventListener.onSignalingCommand(message.optString("Command"));
                    }
                    return;
                // Any other command, including an absent one, is ignored.
                default:

            }
        }

        // The error object is mapped through ErrorData2's JSON keys, so its "error" and "text"
        // fields become code and text.
        @Override
        public void onError(JSONObject error) {
            ErrorData2 errorData = new Gson().fromJson(error.toString(), ErrorData2.class);
            if (eventListener != null) {
                eventListener.onError(errorData);
            }
        }
    };

    /**
     * Stores the new resolution only after the guard passes, then sends it together with the
     * current audio setting. Before initialize and login the value is dropped, not kept for later.
     */
    public static void setResolution(final int resolution) {
        YetiLog.debugFormat(TAG, "setResolution call. resolution : %d", resolution);
        if (checkReadyForRequests()) return;

        YetiClient.resolution = resolution;
        applyAppConfig();
    }

    /**
     * Forwards to updateUserCategoryOptions. onUpdateCategoryPushOptionResult then hands either
     * the data or an ErrorData2 to the listener.
     */
    public static void updateCategoryPushOption(int categoryId
            , int programId
            , boolean pushEnable
            , final MessageListener listener) {

        YetiLog.debug(TAG, "updateCategoryPushOption call.");
        if(checkReadyForRequests()) return;

        YetiApiClient.getInstance()
                .updateUserCategoryOptions(categoryId, programId, pushEnable, new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                onUpdateCategoryPushOptionResult(listener, result);
            }
        });
    }

    /**
     * Lists the options for one category; the result reaches the listener through
     * onGetCategoryPushOptionsResult.
     */
    public static void getCategoryPushOptions(int categoryId
            , final MessageListener listener) {

        YetiLog.debug(TAG, "getCategoryPushOptions call.");
        if(checkReadyForRequests()) return;

        YetiApiClient.getInstance()
                .listUserCategoryOptions(categoryId, new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                onGetCategoryPushOptionsResult(listener, result);
            }
        });
     }

    public static void updateGamePushOption(int programId
            , boolean pushEnable
            , final MessageListener listener) {
        YetiLog.debug(TAG, "updateGamePushOption call.");
        if (checkReadyForRequests()) return;

        YetiApiClient.getInstance()
                .updateUserGameOptions(programId, pushEnable, new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                onUpdateGamePushOptionResult(listener, result);
            }
        });
    }

    /**
     * Must run before login and any request, because the guards treat an empty appId or a null
     * context as uninitialized. It stores the context, program id, app id and geolocation,
     * initializes PreferenceUtil2 and sets the server host and port. It does not touch loggedIn or
     * the credentials.
     */
    public static void initialize(Context context,
                                  String cligateUrl,
                                  int programId,
                                  String appId,
                                  String geolocation) {
        YetiLog.debugFormat(TAG, "initialize call. cligateUrl : %s, programId : %d, appId : %s, geolocation : %s",
                cligateUrl, programId, appId, geolocation);
        appContext = context;
        YetiClient.programId = programId;
        // A null or empty geolocation falls back to "KR", so after initialize this field is never
        // empty.
        if (!TextUtils.isEmpty(geolocation)) {
            YetiClient.geolocation = geolocation;
        } else {
            YetiClient.geolocation = "KR";
        }
        YetiClient.appId = appId;
        PreferenceUtil2.init(context);

        // The port is 6600 unless cligateUrl ends in ":port", as in "127.0.0.1:16600".
        int colon = cligateUrl == null ? -1 : cligateUrl.lastIndexOf(':');
        // The text after the last colon must be a decimal port, or Integer.parseInt throws
        // NumberFormatException out of initialize. A null cligateUrl is passed on as a null host
        // with port 6600.
        YetiApiClient.getInstance().setServerAddress(colon < 0 ? cligateUrl : cligateUrl.substring(0, colon),
                colon < 0 ? 6600 : Integer.parseInt(cligateUrl.substring(colon + 1)));
    }

    /**
     * Only logs the reply to the AppData message that applyAppConfig sends.
     */
    private static void onAppDataResult(ApiResult result) {
        YetiLog.debugFormat(TAG, "sendSignaling Command : APP_DATA result : %s", result.toJsonString());
    }

    public static void getGamePushOptions(final MessageListener listener) {
        YetiLog.debug(TAG, "getGamePushOptions call.");
        if(checkReadyForRequests()) return;

        YetiApiClient.getInstance().listUserGameOptions(new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                onGetGamePushOptionsResult(listener, result);
            }
        });
    }

    /**
     * Shared relay pattern for these handlers. On success getData() goes to handleMessage, and on
     * failure getError() is turned into an ErrorData2 for handleEvent. The listener is used
     * without a null check, so callers must pass one.
     */
    private static void onSecurityCodeResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    public static void setEventListener(YetiEventListener listener) {
        YetiLog.debug(TAG, "setEventListener call.");
        eventListener = listener;
    }

    /**
     * With no endpoint set, teardown runs at once. Otherwise leaveRoom is sent for the current
     * endpoint, and teardown runs when that request completes.
     */
    public static void logout(final LogoutCallback callback) {
        YetiLog.debug(TAG, "logout called");
        if (Environment2.accessor.getEndpoint() == null) {
            logoutInternal(callback);
        } else {
            YetiApiClient.getInstance()
                    .leaveRoom(RequestIdHolder.Companion.getCurrentId()
                            , Environment2.accessor.getEndpoint()
                            , new ResultCallback() {
                        @Override
                        public void onCompleted(ApiResult result) {
                            onLogoutResult(callback, result);
                        }
                    });
        }
    }

    /**
     * The result is ignored, so the local logout happens even when leaveRoom fails.
     */
    private static void onLogoutResult(LogoutCallback callback, ApiResult result) {
        logoutInternal(callback);
    }

    public static void setMapLogHandler(MapLogListener handler) {
        YetiLog.debug(TAG, "setMapLogHandler call.");
        mapLogHandler = handler;
    }

    public static void setSessionListener(SessionListener listener) {
        YetiLog.debug(TAG, "setSessionListener call.");
        sessionListener = listener;
    }


    /**
     * Stored without any guard and read back through getDeviceAlias.
     */
    public static void setDeviceAlias(String alias) {
        YetiLog.debugFormat(TAG, "setDeviceAlias call. deviceAlias : %s", alias);
        deviceAlias = alias;
    }

    /**
     * Passes an empty user id, so the GameStartResult reply is matched by the service id alone.
     */
    public static void startGame(String serviceId,
                                 MessageListener listener)
    {
        startGameForUser(serviceId, "", listener);
    }

    public static void getPushList(String playAppId
            , String pushCategory
            , int page
            , int size
            , final MessageListener listener) {

        YetiLog.debugFormat(TAG, "getPushList call. playAppId : %s, gameClientId : %s, page : %d, size : %d",
                playAppId, pushCategory, page, size);
        if(checkReadyForRequests()) return;

        YetiApiClient.getInstance()
                .listPushs(playAppId, pushCategory, page, size, new ResultCallback() {
                    @Override
                    public void onCompleted(ApiResult result) {
                        onGetPushListResult(listener, result);
                    }
        });
    }

    /**
     * Registers the listener before sending StartGame, so the GameStartResult reply can find it.
     * That reply arrives through signalingListener, and the ResultCallback here only logs. If the
     * guard fails, nothing is registered and the listener is never called.
     */
    public static void startGameForUser(String playAppId,
                                         String userId,
                                         MessageListener listener){
        YetiLog.debugFormat(TAG, "startGame call. playAppId : %s, userId : %s", playAppId, userId);
        if(checkReadyForRequests()) return;

        startGameCallbacks.put(playAppId+userId, listener);
        Map additionalMsgMap = new HashMap();
        Map playAppIdMsgMap = new HashMap();
        playAppIdMsgMap.put("PlayAppId", playAppId);
        // An empty id leaves UserId out of the message, which matches the empty suffix used in the
        // callback key.
        if(!TextUtils.isEmpty(userId)) {
            playAppIdMsgMap.put("UserId", userId);
        }
        additionalMsgMap.put("Value", playAppIdMsgMap);

        YetiApiClient.getInstance()
                .sendMessage("StartGame"
                , null
                , RequestIdHolder.Companion.getCurrentId()
                , additionalMsgMap
                , new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                onStartGameResult(result);
            }
        });
    }

    /**
     * Unlike the request methods, this throws YetiException when initialize has not run. A second
     * call while logged in reports success at once, without reconnecting or replacing the stored
     * credentials.
     */
    public static void login(String userId,
                             String authToken,
                             final LoginCallback callback) {
        YetiLog.debugFormat(TAG, "login call. userId : %s", userId);
        checkInitialized();

        if(loggedIn) {
            if(callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // Stored before connecting. checkReadyForRequests looks only at these two fields, so
        // requests are accepted from here on, even before the connection is confirmed.
        YetiClient.userId = userId;
        YetiClient.authToken = authToken;

        YetiApiClient.getInstance().ensureConnected(new GateConnection.ConnectCallback() {
            @Override
            public void onSuccess() {
                YetiLog.debug(TAG, "Cligate Login Success");
                loggedIn = true;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ErrorData2 error) {
                YetiLog.debug(TAG, "Cligate Login Fail");
                YetiApiClient.getInstance().removeSessionListener(signalingListener);
                loggedIn = false;
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });

        // Session-level events. User events go to sessionListener, game events are ignored,
        // signaling events are read as errors for eventListener, and room events may end the
        // session.
        GateConnection.SignalingListener listener = new GateConnection.SignalingListener() {
            @Override
            public void onUserEvent(JSONObject message) {
                if (sessionListener != null) {
                    sessionListener.onSessionEvent(message);
                }
            }

            @Override
            public void onGameEvent(JSONObject message) {

            }

            @Override
            public void onSignalingEvent(JSONObject message) {
                // The message is parsed with ErrorData2's keys, so its "error" and "text" fields
                // become code and text.
                if (eventListener != null) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    ErrorData2 error = gson.fromJson(message.toString(), ErrorData2.class);
                    eventListener.onError(error);
                }
            }

            @Override
            public void onRoomEvent(JSONObject message) {
                // Only room events that name the current user end the session; events for other
                // users are ignored.
                if (TextUtils.equals(YetiClient.userId, message.optString("UserId"))) {
                    int reason = message.optInt("Reason");
                    if (sessionListener != null) {
                        sessionListener.onLoggedOut(reason);
                    }

                    // Reason 2 also closes the connection and stops command handling. Other
                    // reasons keep the connection but still clear the session below.
                    if (reason == 2) {
                        YetiApiClient.getInstance().removeSessionListener(signalingListener);
                        YetiApiClient.getInstance().disconnect();
                    }

                    // Clearing the credentials makes checkReadyForRequests reject later requests
                    // until the next login. The event listener must also be set again.
                    YetiClient.userId = "";
                    YetiClient.authToken = "";
                    YetiClient.eventListener = null;

                    loggedIn = false;
                }
            }
        };

        // signalingListener is one static object, so the removeSessionListener calls elsewhere
        // pass the same reference that is added here.
        YetiApiClient.getInstance().setListener(listener);
        YetiApiClient.getInstance().addSessionListener(signalingListener);
    }

    /**
     * Sends updateDevice with the device key that PreferenceUtil2 keeps for the current user id,
     * plus the given device id, user id, userType and otpType.
     */
    public static void getSecurityCodeWithChallenge(String deviceId
            , String userId
            , String userType
            , String otpType
            , final MessageListener listener) {
        YetiLog.debug(TAG, "getSecurityCode call.");
        if(checkReadyForRequests()) return;

        YetiApiClient.getInstance()
                .updateDevice(RequestIdHolder.Companion.getCurrentId()
                        , PreferenceUtil2.getDeviceKey(getUserId())
                        , deviceId, userId, userType, otpType, new ResultCallback() {
                    @Override
                    public void onCompleted(ApiResult result) {
                        onSecurityCodeWithChallengeResult(listener, result);
                    }
                });
     }


    /**
     * Same as getGameListForAccounts, with the multi-play map passed on as null.
     */
    public static void getGameList(List<String> playAppIds
            , final MessageListener listener) {
        getGameListForAccounts(playAppIds, null, listener);
    }

    public static void getGameListForAccounts(List<String> playAppIds
            , Map<String, List<String>> multiPlayInfo
            , final MessageListener listener) {
        YetiLog.debugFormat(
                TAG,
                "getGameList call. playAppIds: %s, multiPlayAccounts: %s",
                playAppIds,
                multiPlayInfo
        );
        if(checkReadyForRequests()) return;

        // Uses the current request id and the device key stored for the current user id.
        YetiApiClient.getInstance()
                .listGames(RequestIdHolder.Companion.getCurrentId()
                        , PreferenceUtil2.getDeviceKey(getUserId()), playAppIds, multiPlayInfo
                        , new ResultCallback() {
                    @Override
                    public void onCompleted(ApiResult result) {
                        onGetGameListResult(listener, result);
                    }
                });
    }

    /**
     * Passes straight to Environment2, with no initialize or login check.
     */
    public static void setLauncherEnabled(boolean enabled) {
        Environment2.accessor.setEnabled(enabled);
    }

    public static boolean isLoggedIn() {
        YetiLog.debug(TAG, "isLoggedIn called : " + loggedIn);
        return loggedIn;
    }

    /**
     * Package-private, so only classes in this package can read the current user id.
     */
    static String getUserId() {
        return userId;
    }

    /**
     * Only logs. The character data itself arrives later as a GameCharacterInfoChanges command.
     */
    private static void onCharacterInfoResult(ApiResult result) {
        YetiLog.debugFormat(TAG, "CharacterInfo Request Command : GAME_CHARACTER_INFO result : ", result.toJsonString());
    }

    /**
     * Requests getSecurityCode with the stored device key; onSecurityCodeDefaultResult relays the
     * outcome to the listener.
     */
    public static void getSecurityCodeDefault(MessageListener listener) {
        YetiLog.debug(TAG, "getSecurityCode call.");
        if(checkReadyForRequests()) return;

        YetiApiClient.getInstance()
                .getSecurityCode(RequestIdHolder.Companion.getCurrentId()
                        , PreferenceUtil2.getDeviceKey(getUserId())
                        , new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                onSecurityCodeDefaultResult(listener, result);
            }
        });
    }

    private static void onSecurityCodeWithChallengeResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    /**
     * Shared teardown for both logout paths; when not logged in it only calls back. Otherwise
     * signalingListener is removed first, so commands that arrive during teardown are no longer
     * dispatched. The user is then unregistered with no result callback, and the connection is
     * closed before the session state is cleared.
     */
    private static void logoutInternal(LogoutCallback callback) {
        YetiLog.debug(TAG, "logoutInternal called");

        if (!loggedIn) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        YetiApiClient.getInstance().removeSessionListener(signalingListener);
        YetiApiClient.getInstance().unregisterUser(RequestIdHolder.Companion.getCurrentId(), getUserId(), null);
        YetiApiClient.getInstance().disconnect();

        // Clearing these makes checkReadyForRequests refuse further requests, and eventListener
        // must be set again after the next login.
        YetiClient.userId = "";
        YetiClient.authToken = "";
        YetiClient.eventListener = null;

        loggedIn = false;

        // Both branches call back, so completion is reported whether or not a session existed.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Requires loggedIn as well as the credentials. When loggedIn is false it returns silently,
     * without the loginRequiredListener call that checkReadyForRequests would make. The listener
     * is stored under the room id and answered by the GameCharacterInfoChanges command.
     */
    public static void getCharacterInfo(String roomId
            , MessageListener listener) {
        YetiLog.debugFormat(TAG, "getCharacterInfo call. roomId : %s", roomId);
        if(loggedIn == false) return;
        if(checkReadyForRequests()) return;

        characterInfoCallbacks.put(roomId, listener);
        YetiApiClient.getInstance()
                .sendMessage("GameCharacterInfo"
                        , roomId
                        , RequestIdHolder.Companion.getCurrentId()
                        , null
                        , new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                onCharacterInfoResult(result);
            }
        });
    }

    public static void deletePushList(String pushKey
            , String serviceId
            , final MessageListener listener) {
        YetiLog.debugFormat(TAG, "deletePushList call. playAppId : %s, gameClientId : %s", pushKey, serviceId);
        if(checkReadyForRequests()) return;

        // Forwards the push key and service id to removePushs; onDeletePushListResult relays the
        // outcome.
        YetiApiClient.getInstance()
                .removePushs(pushKey, serviceId, new ResultCallback() {
                    @Override
                    public void onCompleted(ApiResult result) {
                        onDeletePushListResult(listener, result);
                    }
                });
    }

    public static void getPushCount(List<String> playAppIds
            , final MessageListener listener) {
        YetiLog.debug(TAG, "getPushCount call.");
        if(checkReadyForRequests()) return;

        YetiApiClient.getInstance()
                .getPushsBadgeCount(playAppIds, new ResultCallback() {
                    @Override
                    public void onCompleted(ApiResult result) {
                        onGetPushCountResult(listener, result);
                    }
                });
    }

    /**
     * Converts the flag to 1 or 0 and resends the whole app config, so the current resolution is
     * sent again as well.
     */
    public static void enableAudio(final boolean enable) {
        YetiLog.debugFormat(TAG, "enableAudio call. enable : %b", enable);
        if(checkReadyForRequests()) return;

        audioEnabled = enable ? 1 : 0;
        applyAppConfig();
    }

    static String getAuthToken() {
        return authToken;
    }

    /**
     * Only logs. The start outcome reaches the stored listener through the GameStartResult
     * command.
     */
    private static void onStartGameResult(ApiResult result) {
        YetiLog.debugFormat(TAG, "startGame Command : START_GAME result : ", result.toJsonString());
    }

    /**
     * Calls listDevices with the stored device key; the result reaches the listener through
     * onSecurityCodeByUserResult.
     */
    public static void getSecurityCodeForSession(final MessageListener listener) {
        YetiLog.debug(TAG, "getSecurityCode call.");
        if(checkReadyForRequests()) return;

        YetiApiClient.getInstance()
                .listDevices(RequestIdHolder.Companion.getCurrentId()
                        , PreferenceUtil2.getDeviceKey(getUserId())
                        , new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                onSecurityCodeByUserResult(listener, result);
            }
        });
    }

    private static void onSecurityCodeByUserResult(MessageListener listener, ApiResult result) {
        if (result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    /**
     * Calls deleteDevice for the given otpId and serviceId with the stored device key.
     */
    public static void getSecurityCodeForUser(String otpId
            , String serviceId
            , final MessageListener listener) {
        YetiLog.debug(TAG, "getSecurityCode call.");
        if(checkReadyForRequests()) return;

        YetiApiClient.getInstance()
                .deleteDevice(RequestIdHolder.Companion.getCurrentId()
                        , PreferenceUtil2.getDeviceKey(getUserId())
                        , otpId, serviceId, new ResultCallback() {
                    @Override
                    public void onCompleted(ApiResult result) {
                        onSecurityCodeResult(listener, result);
                    }
                });
    }

    public static String getAppId() {
        return appId;
    }

    private static void onSecurityCodeDefaultResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    public static int getProgramId() {
        return programId;
    }

    private static void onDeletePushListResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    static String getDeviceAlias() {
        return deviceAlias;
    }

    private static void onUpdateCategoryPushOptionResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    static String getGeolocation() {
        return geolocation;
    }

    private static void onGetCategoryPushOptionsResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    public static MapLogListener getMapLogHandler() {
        YetiLog.debug(TAG, "getMapLogHandler call.");
        return mapLogHandler;
    }

    private static void onUpdateGamePushOptionResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    public static YetiEventListener getEventListener() {
        return eventListener;
    }

    private static void onGetGamePushOptionsResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    public static int getResolution() {
        YetiLog.debug(TAG, "getResolution call.");
        return resolution;
    }

    private static void onGetPushCountResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    private static void onGetPushListResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    private static void onGetGameListResult(MessageListener listener, ApiResult result) {
        if(result.isSuccess()) {
            listener.handleMessage(result.getData());
        } else {
            listener.handleEvent(ErrorData2.fromJson2(result.getError()));
        }
    }

    /**
     * Sends resolution and audioEnabled as an AppData message. The config JSON goes under data,
     * and the whole object is sent as a string in Value rather than as a nested map. Any exception
     * is swallowed, so a failure sends nothing and reaches no listener, and the reply is only
     * logged.
     */
    private static void applyAppConfig() {
        AppConfigData appConfig = new AppConfigData();
        appConfig.setResolution(resolution);
        appConfig.setEnableAudio(audioEnabled);
        try{
            JSONObject value = new JSONObject();
            value.put("data", appConfig.toJson());
            YetiLog.debugFormat(TAG, "appConfig : %s", value.toString());
            Map additionalMsgMap = new HashMap();
            additionalMsgMap.put("Value", value.toString());

            YetiApiClient.getInstance()
                    .sendMessage("AppData"
                            , null
                            , RequestIdHolder.Companion.getCurrentId()
                            , additionalMsgMap
                            , new ResultCallback() {
                        @Override
                        public void onCompleted(ApiResult result) {
                            onAppDataResult(result);
                        }
                    });
        } catch (Exception e) {}
    }

    /**
     * Throwing version of the initialize check, called by login. Request methods use
     * checkReadyForRequests, which logs and returns instead.
     */
    private static void checkInitialized() {
        if (TextUtils.isEmpty(appId) || appContext == null) {
            throw new YetiException("This method can be available to call after 'YetiClient.initialize()'");
        }
    }

    // Returns true when the request has to be skipped because the client is not initialized or logged in
    private static boolean checkReadyForRequests() {
        if (TextUtils.isEmpty(appId) || appContext == null) {
            YetiLog.error(TAG, "This method can be available to call after 'YetiClient.initialize()'");
            return true;
        }
        // Login is judged by the stored credentials, not by loggedIn, so an empty userId or
        // authToken alone blocks the request.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(authToken)) {
            YetiLog.error(TAG, "This method can be available to call after 'YetiClient.login()'");
            if (loginRequiredListener != null) {
                loginRequiredListener.onLoginRequired();
            }
            return true;
        }
        return false;
    }

    /**
     * Callbacks fed by signalingListener and by the listener set in login. It is set through
     * setEventListener and cleared on logout.
     */
    public interface YetiEventListener {
        void onError(@NotNull ErrorData2 error);
        void onLauncherStatusChanged(boolean isOnline);
        void onGameUpdate(int resultCode, String playAppId, int state, int progress);
        void onSignalingCommand(String command);
    }

    public interface MapLogListener {
        void onMapLog(
                @NotNull String category,
                @NotNull String action,
                String label,
                Map<String, String> extras
        );
    }

    /**
     * onSessionEvent receives user events, and onLoggedOut receives the Reason of a room event
     * that names the current user.
     */
    public interface SessionListener {
        void onSessionEvent(@NotNull JSONObject message);
        void onLoggedOut(int reason);
    }

    /**
     * onSuccess also fires at once when login is called while already logged in.
     */
    public interface LoginCallback {
        void onSuccess();
        void onFailure(@NotNull ErrorData2 error);
    }

    /**
     * Called by logoutInternal, also when no session was active.
     */
    public interface LogoutCallback {
        void onComplete();
    }

    /**
     * Called by checkReadyForRequests when a request is made without stored credentials.
     */
    public interface LoginRequiredListener {
        void onLoginRequired();
    }

}
