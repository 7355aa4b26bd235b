/*
 * Drives the signaling side of one streaming session for a SignalingListener. connect asks
 * YetiApiClient for a connection, and onConnected fetches ICE servers and hands them on through
 * onSessionConfig. onDataMessage joins the room and stores the ids that later messages need, and
 * the session listener turns incoming Offer, Candidate, LeaveRoom and AgentStatus messages into
 * listener calls. Connect, ICE requests, disconnect, answer sending, candidate sending and error
 * reporting are posted to one private handler thread, so they run one at a time in posting order.
 * Local candidates are held in pendingActions until the server accepts the answer, then flushed.
 */
package com.sybenex.yetisdk;

import com.sybenex.yetisdk.GateConnection.ConnectCallback;
import com.sybenex.yetisdk.GateConnection.SessionListener;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * PeerEventListener 인터페이스에 대한 구현 부분입니다.
 * 시그널링 서버를 통해 매개 변수를 수신하고 이벤트를 SignalingListener 에 전달합니다.
 */
public final class CliGateAppRTCClient implements PeerEventListener {

    /**
     * The only instance, used by this class and IceCandidateSender to write JSON fields without
     * checked exceptions.
     */
    public static final Companion companion = new Companion();
    // 로그 태그
    private static final String logTag = CliGateAppRTCClient.class.getSimpleName();
    // 연결 상태
    private enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }
    // 컨텍스트
    private final Context context;
    /**
     * Passed to join next to the appId that onDataMessage receives.
     */
    private final String playAppId;
    // ROOM ID
    private final String roomId;
    // 이벤트 핸들러
    private final SignalingListener events;
    // 스트리밍 연결 상태
    private ConnectionState state;
    // 메시지 핸들러
    private final Handler handler;
    // 시그널 핸들러
    private SessionListener signalingHandler;
    // 스트리밍 파라메터
    private SessionConfig signalingParams;
    /**
     * Candidate sends waiting for the answer; IceCandidateSender appends to it, and the answer
     * callback runs every entry in order, then clears it.
     */
    final ArrayList<Function0<Unit>> pendingActions;
    /**
     * Set before the join request goes out, so any later onDataMessage returns at once, whether or
     * not the first join succeeded.
     */
    private boolean joinAttempted;
    /**
     * Set once the answer request is sent; later onSessionDescription calls post work that sends
     * nothing.
     */
    private boolean answerSending;
    /**
     * True only after the server accepts the answer; IceCandidateSender reads it to decide between
     * sending now and queueing.
     */
    boolean answerSent;


    /**
     * CliGateAppRTCClient 생성자
     */
    public CliGateAppRTCClient (
        @NotNull final Context context ,
        @NotNull final String playAppId,
        @NotNull final String roomId,
        @NotNull SignalingListener events) {
        // 스트리밍 파라메터 초기화
        signalingParams = new SessionConfig();
        // pendingActions 초기화
        pendingActions = new ArrayList<>();
        // SignalingHandler listener 등록
        signalingHandler  = new SessionListener() {
            /**
             * 스트리밍 서버와 이벤트 교환을 담당합니다.
             * 수신받은 파라메터를 로컬 변수에 저장합니다.
             * 수신받은 파라메터를 이벤트 리스너에 전송합니다.
             */
            @Override
            public void onMessage(@NotNull JSONObject message) {
                YetiLog.debug(getTag(),"onNotifySignaling message : " + message);
                // 자신의 UserId가 아니면 처리하지 않음.
                if (TextUtils.equals(signalingParams.sessionToken, message.optString("UserId"))) {
                    try {
                        // Command selects the branch below; the payload sits as JSON text in
                        // Messages.Value and is parsed a second time into msgValue.
                        String command = message.optString("Command");
                        YetiLog.debug(getTag(), "onNotifySignaling command : " + command);
                        // When Messages is absent, msgValue stays empty, so Offer and Candidate
                        // then fail on getString and end as error 1006, while AgentStatus sends
                        // nothing.
                        JSONObject messages = message.optJSONObject("Messages");
                        JSONObject msgValue = new JSONObject();
                        if (messages != null) {
                            // A missing Value becomes an empty string, which, like any non-JSON
                            // text, throws JSONException and is caught below.
                            msgValue = new JSONObject(messages.optString("Value"));
                            YetiLog.debug(getTag(), "onNotifySignaling message : " + msgValue);
                            // An ErrorCode in the payload ends handling before the command is
                            // looked at: 2003, 2002, 2009 and 2007 get their own message, and any
                            // other code gets unknown error.
                            if (msgValue.has("ErrorCode")) {
                                int errorCode = msgValue.getInt("ErrorCode");
                                String errorMsg;
                                switch (errorCode) {
                                    case 2003:
                                        errorMsg = "agent is not ready";
                                        break;
                                    case 2002:
                                        errorMsg = "game start necessary";
                                        break;
                                    case 2009:
                                        errorMsg = "agent is disconnected";
                                        break;
                                    case 2007:
                                        errorMsg = "lock screen";
                                        break;
                                    default:
                                        errorMsg = "unknown error";
                                        break;
                                }
                                // This goes straight to the listener, not through reportError, so
                                // state does not become ERROR and no map log is written; later
                                // errors are still delivered.
                                events.onEventReceived(new YetiError(errorCode, errorMsg));
                                return;
                            }
                        }
                        // 에이전트로부터의 메시지 타입이 OFFER일 경우 (스트리밍 파라메터 수신시)
                        if ("Offer".equalsIgnoreCase(command)) {
                            // offer 설정
                            signalingParams.sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), msgValue.getString("sdp"));
                            // 오퍼 발송
                            events.onSessionDescription(signalingParams.sessionDescription);
                        } else if ("Candidate".equalsIgnoreCase(command)) {
                            // candidate 전달
                            events.onRemoteIceCandidate(parseIceCandidate(msgValue));
                        } else if ("LeaveRoom".equalsIgnoreCase(command)) {
                            // RoomID가 같은 경우
                            if(message.optString("RoomId").equals(Environment2.accessor.getEndpoint())){
                                // 이벤트 발송
                                events.onChannelClose();
                            }
                        } else if ("AppData".equalsIgnoreCase(command)) {
                            // 처리하지 않음
                        } else if ("AgentStatus".equalsIgnoreCase(command)) {
                            // Both sizes must be positive, and -1 is the default for a missing
                            // key; a status with width 1280 and height 0 changes nothing.
                            int viewportWidth = msgValue.optInt("ViewportWidth", -1);
                            int viewportHeight = msgValue.optInt("ViewportHeight", -1);
                            if (viewportWidth > 0 && viewportHeight > 0) {
                                events.onSizeChanged(viewportWidth, viewportHeight);
                            }
                        }
                    } catch (JSONException e) {
                        // callback interface 에러 호출
                        YetiLog.error(getTag(), "onNotifySignaling command : Offer JSONException : " + e);
                        // Reached for bad JSON in Value and for missing fields such as sdp, id,
                        // label or candidate.
                        reportError(new YetiError(1006, "json exception is occurred", e));
                    }
                }
            }

            @Override
            public void onError(@NotNull JSONObject error) {
                // System errors are only logged; they change no state and never reach the
                // listener.
                YetiLog.debug(getTag(),"onSystemError message : " + error);
            }
        };
        YetiLog.debug(logTag, "CliGateAppRTCClient call.");
        this.context = context;
        this.playAppId = playAppId;
        this.roomId = roomId;
        this.events = events;
        // NEW until ICE servers are stored (CONNECTED); ERROR after the first delivered error;
        // CLOSED after disconnect.
        state = ConnectionState.NEW;
        // One dedicated looper runs all posted work (connect, ICE request, answer, candidates,
        // error state) in order. It is quit when the client disconnects.
        final HandlerThread handlerThread = new HandlerThread(logTag);
        // The thread must be started before getLooper, which waits until the thread has prepared
        // its looper.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // When offline at construction, no session listener is registered and no connect is
        // posted, but the handler thread already runs.
        if (com.sybenex.android.mop.cligate.common.Utils.isOnline(context)) {
            // 스트리밍 핸들러 등록
            registerSignalingHandler();
            // CliGate 서버 연결 시작
            connect();
        }
    }

    public static String getTag() {
        return logTag;
    }

    /**
     * Read by IceCandidateSender for the streamId at the moment a candidate is actually sent.
     */
    SessionConfig getSignalingParams() {
        return signalingParams;
    }

    /**
     * 스트리밍 파라메터를 수신할 핸들러를 설정합니다.
     */
    private void registerSignalingHandler() {
        // From here on, every message YetiApiClient delivers to its session listeners reaches
        // onMessage; removal happens in disconnectFromRoomInternal.
        YetiApiClient.getInstance().addSessionListener(signalingHandler);
    }

    /**
     * CliGate 서버 연결을 요청합니다.
     */
    public void connect() {
        // Posting keeps the request off the caller's thread and behind any work already queued on
        // the handler thread.
        YetiLog.debug(logTag, "connect call.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectToCliGateInternal();
            }
        });
    }

    /**
     * CliGate 서버와 연결합니다.
     */
    private void connectToCliGateInternal() {
        YetiLog.debug(logTag, "connectToCliGateInternal call. ");
        // On success the listener's onConnectedCliGate is called. Failure goes through reportError.
        YetiApiClient.getInstance().ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                events.onConnectedCliGate();
            }

            @Override
            public void onFailure(@NotNull ErrorData2 errorData) {
                reportError(errorData);
            }
        });
    }

    /**
     * 방에 연결하기 위해 ICE 서버 정보를 요청합니다.
     */
    @Override
    public void onConnected() {
        // Only fetches ICE servers for roomId; the join itself is sent from onDataMessage.
        YetiLog.debug(logTag, "connectToRoom call.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestIceServers(roomId);
            }
        });
    }


    /**
     * CliGate 서버와 연결해제합니다.
     */
    @Override
    public void onDisconnected() {
        // The leave runs on the handler thread after anything already posted there.
        YetiLog.debug(logTag, "disconnectFromRoom call.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                disconnectFromRoomInternal();
            }
        });
    }

    /**
     * 스트리밍 서버와 연결을 끊습니다.
     */
    private void disconnectFromRoomInternal() {
        // A room is left only when state is CONNECTED and join stored a streamId, while logged in:
        // YetiClient.logout leaves the room itself and closes the connection, which leaveRoom would
        // open again with the credentials logout cleared. Otherwise the listener is removed, the
        // handler thread is stopped and state becomes CLOSED.
        YetiLog.debug(logTag, "disconnectFromRoomInternal call. Disconnect. Room state: " + state);
        if (state == ConnectionState.CONNECTED && YetiClient.isLoggedIn()) {
            // With no streamId this returns before removing the listener, stopping the thread or
            // setting CLOSED, so the client stays as it was.
            if (signalingParams.streamId == null) {
                return;
            }
            // RoomID 만료 처리
            YetiApiClient.getInstance().removeSessionListener(signalingHandler);
            YetiLog.debug(logTag, "Closing room.");
            // state is set to CLOSED right after this request is sent, not when it completes.
            YetiApiClient.getInstance().leaveRoom(RequestIdHolder.Companion.getCurrentId(), signalingParams.streamId, new ResultCallback() {
                @Override
                public void onCompleted(ApiResult result) {
                    try {
                        YetiLog.error(getTag(), "leaveRoom Result : " + result.toJsonString());
                        if (result.hasError()) {
                            reportError(YetiError.get(result.getError()));
                            // quitSafely still runs messages already due, including the error post
                            // that reportError just queued, before the looper stops.
                            handler.getLooper().quitSafely();
                        } else {
                            // With the endpoint cleared, a later LeaveRoom message no longer
                            // matches RoomId, so onChannelClose is not sent for it.
                            Environment2.accessor.setEndpoint(null);
                            // quit drops anything still queued, unlike the error path.
                            handler.getLooper().quit();
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } else {
            YetiApiClient.getInstance().removeSessionListener(signalingHandler);
            handler.getLooper().quitSafely();
        }
        // 스트리밍 끊기 상태로 변경
        state = ConnectionState.CLOSED;
    }

    /**
     * Runs on the caller's thread, not the handler thread, and joins once per client with the
     * given appId and token. On success, RoomId becomes streamId, UserId becomes the sessionToken
     * that onMessage filters on and PlayAppId becomes the channelName. streamId is then published
     * as the endpoint that the LeaveRoom branch compares with.
     */
    @Override
    public void onDataMessage(@NotNull String appId, @NotNull final String token) {
        YetiLog.debug(logTag, "joinRoom call.[join tried : " + joinAttempted + "]");
        // 이미 방문했다면 패스
        if (joinAttempted) {
            return;
        }
        joinAttempted = true;
        YetiApiClient.getInstance().join(RequestIdHolder.Companion.getCurrentId(), appId, playAppId, this.roomId, YetiClient.getDeviceAlias(), token, new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                YetiLog.error(getTag(), "join Result : " + result.toJsonString());
                if (result.hasError()) {
                    reportError(YetiError.get(result.getError()));
                } else {
                    // 방 정보를 저장합니다.
                    ErrorObject data = result.getData();
                    // optString yields an empty string for a missing key, so after a successful
                    // join streamId is never null and disconnect will try a leave.
                    signalingParams.streamId = data.optString("RoomId"); // 스트리밍 ID
                    signalingParams.sessionToken = data.optString("UserId"); // 사용자 ID
                    signalingParams.channelName = data.optString("PlayAppId"); // 플레이앱ID
                    // 스트리밍 ID 설정
                    Environment2.accessor.setEndpoint(signalingParams.streamId);
                }
            }
        });
    }

    /**
     * Each local candidate becomes an IceCandidateSender run on the handler thread, which sends it
     * or queues it until the answer is accepted.
     */
    @Override
    public void onIceCandidate(@NotNull org.webrtc.IceCandidate candidate) {
        YetiLog.debug(logTag, "sendLocalIceCandidate call. candidate : " + candidate);
        handler.post(new IceCandidateSender(this, candidate));
    }

    /**
     * Candidate removals are only logged; nothing is sent to the server.
     */
    @Override
    public void onIceCandidates(@NotNull org.webrtc.IceCandidate[] candidates) {
        YetiLog.debug(logTag, "sendLocalIceCandidateRemovals call. candidates : " + candidates);
    }

    /**
     * Sends the local SDP once, to streamId, as an Answer command whose Value is the JSON text of
     * sdp plus a type always set to answer, whatever sdp.type holds.
     */
    @Override
    public void onSessionDescription(@NotNull final SessionDescription sdp) {
        YetiLog.debug(logTag, "sendAnswerSdp call. sdp : " + sdp.description);
        handler.post(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = new JSONObject();
                companion.putJsonField(json, "sdp", sdp.description);
                companion.putJsonField(json, "type", "answer");

                final Map<String, Object> params;
                params = new HashMap<>();
                params.put("Value", json.toString());

                // 아직 answer를 보내지 않았을때만 send 처리함.
                if (!answerSending) {
                    // The flag is read and set only on the handler thread, so two posted SDPs
                    // cannot both reach sendMessage.
                    answerSending = true;
                    YetiApiClient.getInstance().sendMessage("Answer", signalingParams.streamId, RequestIdHolder.Companion.getCurrentId(), params, new ResultCallback() {
                        @Override
                        public void onCompleted(ApiResult result) {
                            YetiLog.debug(getTag(), "sendSignaling Command : ANSWER result : " + result.toJsonString());

                            // On error the queue keeps its entries and answerSent stays false, so
                            // queued candidates are not sent.
                            if (result.hasError()) {
                                reportError(YetiError.get(result.getError()));
                            } else {
                                // The flag is set before the flush, so candidates that arrive from
                                // now on skip the queue.
                                answerSent = true;
                                for (Function0<Unit> action : pendingActions) {
                                    action.invoke();
                                }
                                pendingActions.clear();
                            }
                        }
                    });

                }
            }
        });
    }



    /**
     * 스트리밍 관련 에러 발생시
     * 이벤트 리스너로 에러메시지를 보냅니다.
     */
    void reportError(final ErrorData2 errorData) {
        // Every call writes a map log, but only the first error since state last left ERROR
        // reaches onEventReceived: after a join failure, a following ICE failure is logged and
        // dropped.
        YetiLog.debug(logTag, "ReportError call. " + errorData);
        // 멥로그 호출
        YetiClient.MapLogListener mapLogHandler = YetiClient.getMapLogHandler();
        if (mapLogHandler != null) {
            mapLogHandler.onMapLog(ScreenNames.instance.getStreamingError(), StreamingEventNames.instance.getStartStreaming(), errorData.toString(), null);
        }
        // The check runs on the handler thread in posting order; once the looper has quit, the
        // post does not run and the listener hears nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.ERROR) {
                    state = ConnectionState.ERROR;
                    events.onEventReceived(errorData);
                }
            }
        });
    }

    /**
     * RTC연결을 위해 ICE 서버 파라메터를 가져옵니다.
     */
    private void requestIceServers(@NotNull String roomId) {
        // The IceServers value is JSON text: an empty one is reported as 1009 and a parse or other
        // failure as 1008; otherwise the list is stored and signalingParamsReady is posted.
        YetiLog.debug(logTag, "getIceServers call.");
        YetiApiClient.getInstance().getIceServers(roomId,RequestIdHolder.Companion.getCurrentId(), new ResultCallback() {
            @Override
            public void onCompleted(ApiResult result) {
                YetiLog.debug(getTag(), "getIceServers result. : " + result.isSuccess());
                if (result.hasError()) {
                    reportError(YetiError.get(result.getError()));
                } else {
                    try {
                        // optString returns an empty string rather than null for a missing key, so
                        // the length test is what catches an absent IceServers.
                        if (result.getData().optString("IceServers") == null
                                || result.getData().optString("IceServers").length() == 0) {
                            YetiLog.error(getTag(), "getIceServers is null : " + result.getError());
                            reportError(new YetiError(1009, "data is null"));
                            return;
                        }
                        signalingParams.iceServers = parseIceServers(result.getData().optString("IceServers"));
                        // Posting keeps this write of state on the handler thread with the others.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                signalingParamsReady();
                            }
                        });
                    } catch (Exception e) {
                        YetiLog.error(getTag(), "getIceServers Fail : " + e);
                        reportError(new YetiError(1008, "exception is occurred", e));
                    }
                }
            }
        });
    }

    /**
     * ICE 서버 정보가 준비되면 연결 상태로 바꾸고 이벤트 리스너에 전달합니다.
     */
    private void signalingParamsReady() {
        // Only a stored ICE list moves state to CONNECTED, which disconnect needs before it will
        // leave the room.
        YetiLog.debug(logTag, "signalingParametersReady call. signalingParams : " + signalingParams);
        if (signalingParams.iceServers == null) {
            return;
        }
        state = ConnectionState.CONNECTED;
        events.onSessionConfig(signalingParams);
    }

    /**
     * JSON문자열을 파싱하여 RTC에 필요한 ice server 객체를 생성합니다.
     */
    private LinkedList<PeerConnection.IceServer> parseIceServers(@NotNull String data) throws JSONException {
        YetiLog.debug(logTag, "iceServersFromJSON call.");
        LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
        String url;
        String credential;
        String userName;
        // Expects an array of objects, each with a urls array and an optional user_name and
        // credential, and makes one IceServer per URL: an object with two urls and credential c
        // gives two entries, each with an empty user name and credential c.
        JSONArray servers = new JSONArray(data);
        for (int i = 0, len = servers.length(); i < len; i++) {
            JSONObject server = servers.getJSONObject(i);
            // An entry without urls throws JSONException, which requestIceServers reports as 1008.
            JSONArray urls = server.getJSONArray("urls");
            // utn iceserver parse 관련해서 사용자명과 credential은 필요하면 할당하고 없으면 말고~
            userName = server.has("user_name") ? server.getString("user_name") : "";
            credential = server.has("credential") ? server.getString("credential") : "";
            for (int j = 0; j < urls.length(); j++) {
                url = urls.getString(j);
                iceServers.add(new PeerConnection.IceServer(url, userName, credential));
            }
        }
        return iceServers;
    }

    /**
     * 서버쪽에서 받은 ICE Candidate를 SDK쪽으로 파싱합니다.
     */
    private org.webrtc.IceCandidate parseIceCandidate(final JSONObject json) throws JSONException {
        YetiLog.debug(logTag, "toJavaCandidate call. json : " + json);
        // id becomes sdpMid, label the m-line index and candidate the SDP line, the same keys
        // IceCandidateSender writes for local candidates.
        return new org.webrtc.IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    /**
     * JSON 객체에 필드를 설정하는 도우미입니다.
     */
    public static final class Companion {
        /**
         * Private, so the static companion field is the only instance.
         */
        private Companion() {
        }

        /**
         * Wraps JSONException, thrown by org.json for a null key or a non-finite number, in an
         * unchecked RuntimeException so callers inside Runnables need no try block.
         */
        final void putJsonField(final JSONObject json, final String field, final Object value) {
            try {
                json.put(field, value);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
