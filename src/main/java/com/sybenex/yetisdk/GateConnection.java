/*
 * Manages one gateway channel session on Android and routes what it receives to registered
 * listeners. connect builds a ConnectionConfig from the host and port stored by setServerAddress,
 * so that method must be called first; a HandlerTask then connects, installs packet and
 * server-event listeners, and logs in with the token. Incoming notification packets become JSON
 * objects and are dispatched on the main thread to the signaling listener, the session listeners
 * or the app-data listeners. ensureConnected chains YetiApiClient's connect and registerUser,
 * stores the returned device key and flushes the channel writer before reporting success.
 */
package com.sybenex.yetisdk;

import kotlin.Unit;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sybenex.yetisdk.channel.BaseConnection;
import com.sybenex.yetisdk.channel.ConnectionConfig;
import com.sybenex.yetisdk.channel.ConnectionStateListener;
import com.sybenex.yetisdk.channel.ServerEventListener;
import com.sybenex.yetisdk.channel.packet.handler.PacketDispatcher;
import com.sybenex.yetisdk.channel.packet.presence.PresenceMessage;
import com.sybenex.yetisdk.channel.packet.presence.UserInfo2;
import com.sybenex.yetisdk.channel.packet.presence.UserLogout2;
import com.sybenex.yetisdk.channel.ChannelException;
import com.sybenex.yetisdk.packet.ChannelError;
import com.sybenex.yetisdk.packet.Packet2;
import com.sybenex.yetisdk.packet.PacketTypeFilter;
import com.sybenex.yetisdk.packet.SimplePacket;
import com.sybenex.yetisdk.signaling.request.NotifySignalingMessage;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONException;
import org.json.JSONObject;

class GateConnection {

	private static final String LOG_TAG = "b";

	/**
	 * Replaced by each connect call and set to null by disconnect; sendPacket and disconnect do
	 * nothing while it is null.
	 */
	protected BaseConnection gateSession;
	protected String host;
	protected int port;

	/**
	 * Single signaling listener; the presence, user-info and logout handlers skip their work while
	 * it is null.
	 */
	protected SignalingListener listener;
	/**
	 * Iterated on the main thread when a session command arrives or when the channel reports an
	 * error after login.
	 */
	protected ArrayList<SessionListener> sessionListeners = new ArrayList();
	protected ArrayList<AppDataListener> appDataListeners = new ArrayList();

	/**
	 * Every Message sent to this handler must carry a CallbackMessage in obj, as notifyCompleted
	 * sets up; runnables posted through runOnMainThread do not pass through handleMessage.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			((CallbackMessage)msg.obj).dispatch();
		}
	};

	public void runOnMainThread(Runnable runnable) {
		handler.post(runnable);
    }

	/**
	 * Pairs a callback with its result so the pair can travel in Message.obj and be invoked on the
	 * main looper.
	 */
	class CallbackMessage {
		private ResultCallback callback;
		private ApiResult result;

		public CallbackMessage(ResultCallback callback, ApiResult result) {
			this.callback = callback;
			this.result = result;
		}

		public void dispatch() {
			this.callback.onCompleted(this.result);
		}
	}

	/**
	 * Uses the error's text and falls back to its toString when the text is null or empty.
	 */
	protected ApiResult makeErrorResult(final int requestId, final ChannelError e) {
		String msg = !TextUtils.isEmpty(e.getText()) ? e.getText() : e.toString();
		return ApiResultFactory.error(requestId, e.getCode(), msg);
	}

	/**
	 * Channel failures are only logged, so callers never see an exception; the field is cleared
	 * only when the channel disconnect returns normally.
	 */
	public void disconnect() {
		YetiLog.debug(LOG_TAG, "disconnect call.");
		try {
			if (gateSession != null) {
				gateSession.disconnect();
				gateSession = null;
			}
		} catch (ChannelException ex) {
			YetiLog.errorFormat(LOG_TAG, "disconnect CliGateException : %s", ex.toString());
		}
	}

	/**
	 * Without a session the packet is dropped silently, and send failures are only logged.
	 */
	public void sendPacket(Packet2 packet) {
		if (gateSession == null) {
			return;
		}
		try {
			gateSession.sendPacket(packet);
		} catch (ChannelException ex) {
			YetiLog.errorFormat(LOG_TAG, "sendPacket CliGateException : %s", ex.toString());
		}
	}

	/**
	 * Outcome of ensureConnected; onFailure carries the error converted from the failing step's
	 * result.
	 */
	public static interface ConnectCallback {
		public void onSuccess();
		public void onFailure(final ErrorData2 err);
	}


    /**
     * Returns at once only when the session is connected and also logged in. Otherwise it runs
     * connect and then registerUser, and the callback gets exactly one onSuccess or
     * onFailure.
     */
    public void ensureConnected(final ConnectCallback callback) {

        YetiLog.debug(LOG_TAG, "checkConnected call");

        // All three checks must pass; a session that is connected but not logged in goes through
        // the full connect and register sequence.
        if (gateSession != null && gateSession.isConnected() && gateSession.isLoggedIn()) {
            YetiLog.debug(LOG_TAG, "checkConnected call already-connected");
            callback.onSuccess();
            return;
        }

        YetiLog.debug(LOG_TAG, "checkConnected call re-connect");

        YetiApiClient signalingApi = YetiApiClient.getInstance();
        signalingApi.connect(
                YetiClient.getAppId(),
                YetiClient.getProgramId(),
                YetiClient.getAuthToken(),
                (v) -> onConnectResult(callback, v));
    }

    /**
     * On a connect error the failure is reported and registration never starts; on success a
     * device alias is picked and the device is registered.
     */
    private void onConnectResult(final ConnectCallback callback, final ApiResult v) {

		if (v.hasError()) {
			YetiLog.errorFormat(LOG_TAG, "cligate connect Fail : %s", v.getError().toString());
			ErrorData2 err = ErrorData2.fromJson2(v.getError());
			callback.onFailure(err);
			return;
		}

		JSONObject json = v.getData();
		YetiLog.debugFormat(LOG_TAG, "connect success result : %s", json.toString());


        String deviceAlias;
        // The configured alias wins when non-empty; otherwise the Bluetooth adapter name is used,
        // and if reading it throws (for example a null default adapter), Build.MODEL is used.
        if (YetiClient.getDeviceAlias().isEmpty()) {
			try {
				deviceAlias = BluetoothAdapter.getDefaultAdapter().getName();
			} catch (Exception e) {
				deviceAlias = Build.MODEL;
			}
        } else {
			deviceAlias = YetiClient.getDeviceAlias();
        }

		// Device 등록
		YetiApiClient signalingApi = YetiApiClient.getInstance();
		// Registers with the current request id, the geolocation, the device key stored for the
		// current user id and the chosen alias.
		signalingApi.registerUser(
				RequestIdHolder.Companion.getCurrentId(),
				YetiClient.getGeolocation(),
				PreferenceUtil2.getDeviceKey(YetiClient.getUserId()), // Device 식별자
				deviceAlias,
				(value) -> onRegisterResult(callback, value));
    }

	private void onRegisterResult(final ConnectCallback callback, final ApiResult v) {

		if (v.hasError()) {
			YetiLog.errorFormat(LOG_TAG, "cligate registerUser Fail : %s", v.getError().toString());
			ErrorData2 err = ErrorData2.fromJson2(v.getError());
			callback.onFailure(err);
			return;
		}

		JSONObject result = v.getData();

		// optString yields its default when DeviceKey is absent, and that default is what gets
		// stored for the user.
		String deviceKey = result != null ? result.optString("DeviceKey") : null;
		if (v.getData() != null) {
			// 결과가 있으면 deviceKey 저장.
			PreferenceUtil2.setDeviceKey(YetiClient.getUserId(), deviceKey);
		}

		// Buffered channel writes are flushed only after registration has succeeded, and before
		// the caller hears onSuccess.
		flushPackets();
		callback.onSuccess();
	}

    private void flushPackets() {
        // Only the channel package's GateConnection exposes flushWriter; a null session or any
        // other BaseConnection type skips the flush.
        if (!(gateSession instanceof com.sybenex.yetisdk.channel.GateConnection)) {
            return;
        }
        com.sybenex.yetisdk.channel.GateConnection gateConnection = (com.sybenex.yetisdk.channel.GateConnection) gateSession;
        if (gateConnection != null) {
            gateConnection.flushWriter();
        }
    }

	public void setListener(SignalingListener listener) {
		this.listener = listener;
	}

	public void addSessionListener(SessionListener listener) {
		sessionListeners.add(listener);
	}

	public void removeSessionListener(SessionListener listener) {
		sessionListeners.remove(listener);
	}

	// 결과 반환 CallBack.
	public void notifyCompleted(final ResultCallback callback, final ApiResult ret) {
		// A result with no callback is discarded; otherwise it is always delivered later through
		// the main-looper handler, even when called on the main thread.
		if (callback == null) {
			return;
		}

		Message msg = handler.obtainMessage();
		msg.obj = new CallbackMessage(callback, ret);
		handler.sendMessage(msg);
	}

	// 게이트웨이 서버 접속정보 지정
	public void setServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

    public void connect(String appId, final int programId, final String authnToken, final ResultCallback callback) {

		YetiLog.debug(LOG_TAG, String.format("connect call. appId: %s, programId: %d", appId,  programId));
        // The process id is passed into the channel config.
        final int pid = android.os.Process.myPid();
        // In integer arithmetic the fifth and sixth numeric arguments evaluate to 400 (1024 / 256
        // * 100) and 1001 (10 * 100 + 1).
        ConnectionConfig config = new ConnectionConfig(
                appId,
                host,
                port,
                pid,
                NetworkChecker.getNetworkType(),
                1024 / 256 * 100,
                10 * 100 + 1,
                programId,
                1000,
                1
        );
        // The read timeout takes the gate ping interval, while the connect and socket timeouts
        // take the default and long timeouts from Environment2.
        config.setReadTimeout(Environment2.accessor.getGatePingInterval());
        config.setConnectTimeout(Environment2.accessor.getDefaultTimeout());
        config.setSoTimeout(Environment2.accessor.getLongTimeout());

        // Each connect call creates a fresh channel object and assigns it to the shared field.
        gateSession = new com.sybenex.yetisdk.channel.GateConnection(config);

        new HandlerTask(() -> connectGate(callback, authnToken)).execute();
    }

    /**
     * The order matters: connect, then the packet dispatcher and server-event listener are
     * installed, and login comes last so its response reaches onResponse or onErrorPacket. The
     * null return satisfies the Kotlin Unit return type of the task lambda.
     */
    private Unit connectGate(final ResultCallback callback, final String authnToken) {
        try {
            gateSession.connect();
            registerSignalingListener();

            gateSession.setServerEventListener(
                    new ServerEventListener() {
						@Override
						public void onErrorPacket(ChannelError channelError) {
							// The error JSON carries the channel error's code under "error" and
							// its text under "text".
							ErrorObject error = new ErrorObject();
							error.put("error", channelError.getCode());
							error.put("text", channelError.getText());

							// Like onResponse, this delivers the result through the main-thread
							// handler.
							notifyCompleted(callback, new ApiResult(null, error));
						}

						@Override
						public void onResponse(String jsonStr) {
							notifyCompleted(callback, ApiResultFactory.fromJson(jsonStr));

							// The state listener is installed only once a server response has
							// arrived, and each further response installs a new one.
							gateSession.setStateListener(new ConnectionStateListener() {
								// Sends the same error object, built from getError819 and 3002, to
								// every session listener and to the signaling listener.
								private void notifyError() {
									for (SessionListener listener : sessionListeners) {
										listener.onError(ErrorObject.create(ErrorCode.INSTANCE.getError819(), 3002, "error"));
									}

									if (listener != null) {
										listener.onSignalingEvent(ErrorObject.create(ErrorCode.INSTANCE.getError819(), 3002, "error"));
									}
								}

								@Override
								public void onDisconnected() {
								}

								@Override
								public void onError(Exception e) {
									try {
										if (sessionListeners == null && listener == null && appDataListeners == null) {
											return;
										}
										// The report is posted to the main thread, where the
										// listener lists are also iterated by the packet dispatch.
										runOnMainThread(() -> notifyError());
									} catch (ConcurrentModificationException ignored) {
									}
								}
							});
						}
                    }
            );
            gateSession.login(authnToken);
        } catch (ChannelException e) {

            // On a channel failure the session is disconnected if present, and the finally block
            // reports the getError801 / 3002 error even when that disconnect throws.
            YetiLog.errorFormat(LOG_TAG, "connect CliGateException ", e.toString());

			try {
				if (gateSession != null) {
					gateSession.disconnect();
				}
			} catch (ChannelException ex) {
				YetiLog.errorFormat(LOG_TAG, "CliGateException error : %s", ex.toString());
			} finally {
				YetiLog.debug(LOG_TAG, "connect CliGateException finally ");
				ApiResult result = ApiResultFactory.error(ErrorCode.INSTANCE.getError801(), 3002, "error");
				notifyCompleted(callback, result);
			}
        } catch (NullPointerException n) {
        }
        return null;
    }



    /**
     * Each handler wraps the packet's source id in an ErrorObject and hands it to a dispatch
     * method on the main thread; the dispatcher receives only SimplePacket packets.
     */
    private void registerSignalingListener() {
    	PacketDispatcher packetDispatcher = new PacketDispatcher() {

			private void dispatchSignaling(final ErrorObject data) {
				YetiLog.error(LOG_TAG, "onNotifySignaling data : " + data.toString());
				try {
					String command = data.optString("Command");
					// The listed commands go to every session listener and "AppData" goes to every
					// app-data listener. Any other command, or a missing one (optString's
					// default), is ignored, and an exception thrown by a listener is swallowed by
					// the catch.
					switch (command) {
						case "Offer":
						case "Answer":
						case "Candidate":
						case "LeaveRoom":
						case "AgentStatus":
						case "GameStartResult":
						case "RunLauncherResult":
						case "GameStarted":
						case "OtpVerifyResult":
						case "GameInfoChanges":
						case "UserJoin":
						case "ProxyStatus":
						case "GameCharacterInfo":
						case "GameCharacterInfoChanges":
						case "MultiPlayAccountChanges":
						case "UserLogin":
						case "UserLogout":
						case "CheckGameUpdate":
						case "DoGameUpdateResult":
							for (SessionListener listener : sessionListeners) {
								listener.onMessage(data);
							}
							break;
						case "AppData":
							for (AppDataListener listener : appDataListeners) {
								listener.onAppData(data);
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
				}
			}

			// These three dispatchers call the signaling listener without a null check; their
			// handle methods check for it before posting. Logout goes to onRoomEvent, user info
			// goes to onUserEvent and presence goes to onGameEvent.
			private void dispatchRoomEvent(final ErrorObject data) {
				listener.onRoomEvent(data);
			}

			private void dispatchUserEvent(final ErrorObject data) {
				listener.onUserEvent(data);
			}

			private void dispatchGameEvent(final ErrorObject data) {
				listener.onGameEvent(data);
			}

			@Override
			public void handlePresenceMessage(PresenceMessage message) throws JSONException {
				if (listener == null) return;
				final ErrorObject data = new ErrorObject(message.getSourceId());
				runOnMainThread(() -> dispatchGameEvent(data));
			}

			@Override
			public void handleOther(NotifySignalingMessage message2) throws JSONException {
				// Both lists are created at construction, so the dispatch is always posted.
				if (sessionListeners == null || appDataListeners == null) {
					return;
				}
				final ErrorObject data = new ErrorObject(message2.getSourceId());
				runOnMainThread(() -> dispatchSignaling(data));
			}

			@Override
			public void handleUserInfo(UserInfo2 message2) throws JSONException {
				if (listener == null) return;
				final ErrorObject data = new ErrorObject(message2.getSourceId());
				runOnMainThread(() -> dispatchUserEvent(data));
			}


			@Override
			public void handleUserLogout(UserLogout2 message) throws JSONException {
				if (listener == null) return;
				final ErrorObject data = new ErrorObject(message.getSourceId());
				runOnMainThread(() -> dispatchRoomEvent(data));
			}
		};

		// The dispatcher is attached only when a session exists.
		if (gateSession != null) {
			gateSession.addPacketListener(packetDispatcher, new PacketTypeFilter(SimplePacket.class));
		}
    }

	/**
	 * Callbacks invoked on the main thread with the JSON built from each packet's source id.
	 */
	public interface SignalingListener {
		public void onGameEvent(final JSONObject data);
		public void onUserEvent(final JSONObject data);
		public void onRoomEvent(final JSONObject data);
		public void onSignalingEvent(final JSONObject data);
	}

	public interface AppDataListener {
		public void onAppData(final JSONObject data);
	}

	/**
	 * onError receives the error built after login when the channel fails; onMessage receives the
	 * listed signaling commands.
	 */
	public interface SessionListener {
		public void onError(final JSONObject data);
		public void onMessage(final JSONObject data);
	}
}
