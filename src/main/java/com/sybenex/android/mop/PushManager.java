/*
 * Registers, looks up, updates and removes this device's Firebase push token with the mobile push
 * server, and sends user-defined push messages, all through one lazily created singleton. Each
 * token operation first gets the current token asynchronously from FirebaseInstanceId, then checks
 * the stored session and wraps it in a session access token for an NcHttpRequest. Request bodies
 * share the app id, the push provider code, the device token and either a user key or a game
 * account id, chosen by NcEnvironment.isBasedOnUserId(). Error responses pass through
 * checkSessionError before the caller's NcCallback is told. The token accepted at registration is
 * cached in NcPreference, and unregistering sends that cached value and then clears it.
 */
package com.sybenex.android.mop;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PushManager extends BaseManager {
    /**
     * Sent as push_provider_code in every request body built here; the lookup URI carries the same
     * literal GCM directly in its query string.
     */
    private static final String GCM = "GCM";
    private static final String APP_ID = "app_id";
    private static final String GAME_ACCOUNT_ID = "game_account_id";
    //사용자id key
    private static final String USER_ID = "user_key";
    private static final String PUSH_PROVIDER_CODE = "push_provider_code";

    /**
     * These key names are used to build request bodies and to read fields back out of the lookup
     * response in requestGetDeviceTokenInfo.
     */
    private static final String DEVICE_TOKEN = "device_token";

    private static final String TAG = PushManager.class.getSimpleName();
    /**
     * Set once by get() and never reset.
     */
    private static PushManager instance;

    private PushManager() {

    }

    /**
     * Double-checked creation: the first null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each building an instance.
     */
    public static PushManager get() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }

        return instance;
    }

    /**
     * Starts registration by fetching the current token and handing it to
     * requestRegisterDeviceTokenInternal. A failed token fetch is reported as EMPTY_DEVICE_TOKEN
     * with the exception text.
     */
    void registerDeviceToken(final Map<String, Object> options, final NcCallback callback, final MetaData meta) {

        // 단말이 Push를 받을 수 있게 하기 위해 FCM 을 사용한다. 이를 위해선 플랫폼 설정 파일에서 sendr id를 설정해야 하는데,
        // 설정을 해 두지 않은 경우 여기서 별도로 에러 처리를 해준다.
        String senderId = ResourceUtils.getFcmSenderId(NcPlatformSdk.getApplicationContext());
        // The check runs before any Firebase call, so the caller gets a specific error instead of
        // a token failure.
        if (TextUtils.isEmpty(senderId)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_SENDER_ID));
            }
            return;
        }

        getFcmInstanceId(new OnCompleteListener<String>() {
            @Override
            public void onComplete(String deviceToken, Exception e) {
                if (e == null) {
                    requestRegisterDeviceTokenInternal(deviceToken, options, callback, meta);
                } else {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN, e.toString()));
                }
            }
        });
    }

    /**
     * Registers only tokens the server does not already know. It first looks the token up with the
     * same query as requestGetDeviceTokenInfo, and a successful lookup ends with
     * ALREADY_REGISTERED_DEVICE_TOKEN instead of a second registration. Token and session are
     * checked in that order, so a missing token is reported even when there is also no session.
     */
    private void requestRegisterDeviceTokenInternal(final String deviceToken, final Map<String, Object> options, final NcCallback callback, final MetaData meta) {
        if (TextUtils.isEmpty(deviceToken)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN));
            return;
        }

        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
            return;
        }

        final NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        String uri = makeGetDeviceTokenInfoUri(deviceToken);

        NcHttpRequest httpRequest = new NcHttpRequest(0, uri, null, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // already registered token
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.ALREADY_REGISTERED_DEVICE_TOKEN));
            }

            @Override
            public void onError(HttpResponse response) {
                // A failed lookup is the normal path to registration; checkSessionError sees the
                // response first, and the code below runs only from its callback.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        // If the error body has no integer error field, the JSONException leaves
                        // error at 0, which falls to the generic error branch below.
                        int error = 0;
                        try {
                            error = response.getError().getInt("error");
                        } catch (JSONException e) {
                            LogUtils.w(TAG, "Json Exception");
                        }

                        if (error == 4412) { // Not found device information, so will register device token.
                            String userIdOrGameAccountId;
                            String keyIdOrGameAccountId;

                            // The registration body gets the fixed fields first, then the identity
                            // field, then each caller option.
                            NcJSONObject params = new NcJSONObject();
                            params.put(APP_ID, NcPlatformSdk.getAppIdInternal());
                            params.put(DEVICE_TOKEN, deviceToken);
                            params.put(PUSH_PROVIDER_CODE, GCM);
                            // Example: in user-id mode the body gets user_key set to UserManager's
                            // user id; otherwise it gets game_account_id set to the game account
                            // id.
                            if (NcEnvironment.get().isBasedOnUserId()) {
                                userIdOrGameAccountId = UserManager.get().getUserId();
                                keyIdOrGameAccountId = USER_ID;
                            } else {
                                userIdOrGameAccountId = UserManager.get().getGameAccountId();
                                keyIdOrGameAccountId = GAME_ACCOUNT_ID;
                            }
                            params.put(keyIdOrGameAccountId, userIdOrGameAccountId);

                            // Options may be null here, unlike updateDeviceTokenOptions, which
                            // rejects null or empty maps.
                            if(options != null) {
                                Iterator it = options.keySet().iterator();

                                while(it.hasNext()) {
                                    String key = (String) it.next();
                                    params.put(key, options.get(key));
                                }
                            }

                            NcHttpRequest httpRequest = new NcHttpRequest(1, "/mobile_push/v1.0/devices", params, accessToken, new BaseHttpRequest.Listener() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    LogUtils.d(TAG, "registerDeviceToken : " + response.getData());
                                    // The token is cached only after the server accepts it;
                                    // getDeviceToken and requestUnregisterDeviceToken read this
                                    // cached value.
                                    NcPreference.putFcmDeviceToken(deviceToken);

                                    callback.onCompleted(NcResultBuilder.buildSuccess());
                                }

                                @Override
                                public void onError(HttpResponse response) {
                                    checkSessionError(response, new CheckSessionCallback() {
                                        @Override
                                        public void onCompleted(HttpResponse response) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                        }
                                    }, meta);
                                }
                            });
                            // The registration request is issued from inside the lookup's error
                            // callback, so the two requests run one after the other.
                            httpRequest.execute(meta);
                        } else {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        });

        // Starts the lookup; every outcome reaches the caller through the listeners above.
        httpRequest.execute(meta);
    }

    /**
     * Returns the token cached by the last successful registration, not a fresh one from Firebase,
     * and reflects the clearing done by requestUnregisterDeviceToken.
     */
    String getDeviceToken() {
        return NcPreference.getFcmDeviceToken();
    }

    /**
     * Fetches the current Firebase token and asks the server for this device's record, reporting a
     * fetch failure as EMPTY_DEVICE_TOKEN.
     */
    void getDeviceTokenInfo(final NcCallback callback, final MetaData meta) {
        getFcmInstanceId(new OnCompleteListener<String>() {
            @Override
            public void onComplete(String deviceToken, Exception e) {
                if (e == null) {
                    requestGetDeviceTokenInfo(deviceToken, callback, meta);
                } else {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN, e.toString()));
                }
            }
        });
    }

    /**
     * Checks the token before the session; each check ends the call with its own error before any
     * request is made.
     */
    void requestGetDeviceTokenInfo(String deviceToken, final NcCallback callback, final MetaData meta) {
        if (TextUtils.isEmpty(deviceToken)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN));
            return;
        }

        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        String uri = makeGetDeviceTokenInfoUri(deviceToken);

        NcHttpRequest httpRequest = new NcHttpRequest(0, uri, null, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();
                LogUtils.d(TAG, "getDeviceTokenInfo : %s", data);
                try {
                    JSONObject retJSON = new JSONObject();

                    JSONArray devices = data.optJSONArray("devices");
                    // Only the first entry of devices is used; a missing or empty array is
                    // reported as INVALID_RESPONSE_DATA.
                    if (devices != null && devices.length() > 0) {
                        // A copy is parsed from the entry's text, so the removes below change only
                        // that copy. Example: {push_provider_code:GCM, device_token:t, lang:ko}
                        // becomes {push_provider_code:GCM, device_token:t, options:{lang:ko}}.
                        JSONObject deviceTokenInfo = new JSONObject(devices.get(0).toString());
                        retJSON.put(PUSH_PROVIDER_CODE, deviceTokenInfo.remove(PUSH_PROVIDER_CODE));
                        retJSON.put(DEVICE_TOKEN, deviceTokenInfo.remove(DEVICE_TOKEN));
                        retJSON.put("options", deviceTokenInfo);
                        LogUtils.d(TAG, "getDeviceTokenInfo return value: %s", retJSON);

                        callback.onCompleted(NcResultBuilder.buildSuccess(retJSON));
                    } else {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                    }
                } catch (Exception e) {
                    // Any failure while parsing or rebuilding the response is reported the same
                    // way as a missing device list.
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                    }
                }, meta);
            }
        });

        httpRequest.execute(meta);
    }

    /**
     * Fetches the current token and sends the caller's options as an update to this device's
     * record on the server.
     */
    void updateDeviceTokenOptions(final Map<String, Object> options, final NcCallback callback, final MetaData meta) {
        getFcmInstanceId(new OnCompleteListener<String>() {
            @Override
            public void onComplete(String deviceToken, Exception e) {
                if (e == null) {
                    requestUpdateDeviceTokenOptionsInternal(deviceToken, options, callback, meta);
                } else {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN, e.toString()));
                }
            }
        });
    }

    /**
     * Checks run in the order token, options, session, and each one ends the call with its own
     * error before a request is built.
     */
    private void requestUpdateDeviceTokenOptionsInternal(String deviceToken, Map<String, Object> options, final NcCallback callback, final MetaData meta) {
        if (TextUtils.isEmpty(deviceToken)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN));
            return;
        }

        if (options == null || options.size() < 1) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_OPTIONS));
            return;
        }

        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        String gameAccountIdOrUserId = null;
        // keyName starts as the user-key name and is switched only in game-account mode, so it
        // always matches the identity value chosen beside it.
        String keyName = USER_ID;
        if (NcEnvironment.get().isBasedOnUserId()) {
            gameAccountIdOrUserId = UserManager.get().getUserId();
        } else {
            gameAccountIdOrUserId = UserManager.get().getGameAccountId();
            keyName = GAME_ACCOUNT_ID;
        }

        NcJSONObject params = new NcJSONObject();
        params.put(APP_ID, NcPlatformSdk.getAppIdInternal());
        params.put(DEVICE_TOKEN, deviceToken);
        params.put(PUSH_PROVIDER_CODE, GCM);
        params.put(keyName, gameAccountIdOrUserId);

        // Every option is copied in; the check above guarantees the map has at least one entry
        // here.
        for (String key : options.keySet()) {
            params.put(key, options.get(key));
        }

        NcHttpRequest httpRequest = new NcHttpRequest(2, "/mobile_push/v1.0/device", params, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                LogUtils.d(TAG, "updateDeviceTokenOptions : %s", response.getData());
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                    }
                }, meta);
            }
        });

        httpRequest.execute(meta);
    }

    /**
     * Starts the Firebase token deletion on the thread pool and, without waiting for it, sends the
     * server-side removal; the caller's callback follows only the server request.
     */
    void unregisterDeviceToken(NcCallback callback, MetaData meta) {
        // FCM instance id를 삭제한다. async 로 처리 되고 있다. main thread를 block 시키지 않기 위해 별도의 thread에서 작업한다.
        new DeleteFcmInstanceIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        requestUnregisterDeviceToken(callback, meta);
    }

    /**
     * Identifies the device by the cached token rather than a fresh Firebase one, so it does not
     * depend on the deletion running in parallel.
     */
    void requestUnregisterDeviceToken(final NcCallback callback, final MetaData meta) {

        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        String gameAccountIdOrUserId = null;
        String keyName = USER_ID;
        if (NcEnvironment.get().isBasedOnUserId()) {
            gameAccountIdOrUserId = UserManager.get().getUserId();
        } else {
            gameAccountIdOrUserId = UserManager.get().getGameAccountId();
            keyName = GAME_ACCOUNT_ID;
        }

        NcJSONObject params = new NcJSONObject();
        params.put(APP_ID, NcPlatformSdk.getAppIdInternal());
        params.put(DEVICE_TOKEN, NcPreference.getFcmDeviceToken());
        params.put(PUSH_PROVIDER_CODE, GCM);
        params.put(keyName, gameAccountIdOrUserId);

        NcHttpRequest httpRequest = new NcHttpRequest(3, "/mobile_push/v1.0/device", params, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                LogUtils.d(TAG, "unregisterDeviceToken : " + response.getData());
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        // An error response that gets past checkSessionError is still reported to
                        // the caller as success.
                        callback.onCompleted(NcResultBuilder.buildSuccess());
                    }
                }, meta);
            }
        });

        httpRequest.execute(meta);

        // The cached token is cleared right after execute is called, without waiting for either
        // listener, so no cached token remains whatever the outcome.
        NcPreference.removeFcmDeviceToken();
    }

    /**
     * There is no callback: outcomes are only logged, and without a session the call returns
     * silently.
     */
    void sendPushMessage(final String gameAccountIdOrUserId, final String payload, final boolean isAd, final MetaData meta) {
        String bearerToken = NcPreference.getSession();

        if (TextUtils.isEmpty(bearerToken)) {
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, bearerToken);

        String gameAccountIdOrUserId2;
        String keyName = USER_ID;
        if (NcEnvironment.get().isBasedOnUserId()) {
            // An empty target falls back to the current identity. For example, an empty
            // gameAccountIdOrUserId in user-id mode sends to UserManager's user id.
            gameAccountIdOrUserId2 =
                    TextUtils.isEmpty(gameAccountIdOrUserId) ? UserManager.get().getUserId()
                            : gameAccountIdOrUserId;
        } else {
            gameAccountIdOrUserId2 =
                    TextUtils.isEmpty(gameAccountIdOrUserId) ? UserManager.get().getGameAccountId() : gameAccountIdOrUserId;
            keyName = GAME_ACCOUNT_ID;
        }

        NcJSONObject params = new NcJSONObject();
        // Only this request upper-cases the app id; the other bodies send it exactly as returned.
        params.put(APP_ID, NcPlatformSdk.getAppIdInternal().toUpperCase());
        params.put(PUSH_PROVIDER_CODE, GCM);
        params.put(keyName, gameAccountIdOrUserId2);
        params.put("message_type", "userDefined");
        params.put("payload", payload);
        // isAd true gives push_type ad, and false gives info.
        params.put("push_type", isAd ? "ad" : "info");

        NcHttpRequest httpRequest = new NcHttpRequest(1, "/users/v1.0/user/device/message", params, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        LogUtils.e(TAG, "sendPushMessage : " + response.getData());
                    }
                }, meta);
            }

            @Override
            public void onResponse(HttpResponse response) {
                LogUtils.i(TAG, "sendPushMessage : " + response.getData());
            }
        });
        httpRequest.execute(meta);
    }

    /**
     * Builds the lookup path used by both registration and getDeviceTokenInfo, switching the query
     * key and the identity value on the same environment flag.
     */
    private String makeGetDeviceTokenInfoUri(String token) {
        String uri;
        if (NcEnvironment.get().isBasedOnUserId()) {
            uri = "/mobile_push/v1.0/devices?push_provider_code=GCM&app_id=%s&user_key=%s&device_token=%s";
        } else {
            uri = "/mobile_push/v1.0/devices?push_provider_code=GCM&app_id=%s&game_account_id=%s&device_token=%s";
        }

        String gameAccountIdOrUserId;
        if (NcEnvironment.get().isBasedOnUserId()) {
            gameAccountIdOrUserId = UserManager.get().getUserId();
        } else {
            gameAccountIdOrUserId = UserManager.get().getGameAccountId();
        }

        // Example: app id A, user-id mode, user u and token t give
        // /mobile_push/v1.0/devices?push_provider_code=GCM&app_id=A&user_key=u&device_token=t.
        return String.format(uri, NcPlatformSdk.getAppIdInternal(), gameAccountIdOrUserId, token);
    }

    /**
     * Holds no state, so each unregister call starts a new one-shot task.
     */
    private static class DeleteFcmInstanceIdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            deleteFcmInstanceId();

            return null;
        }
    }

    /**
     * Delivers either a token with a null exception, or an empty string with the failure; callers
     * branch on e alone.
     */
    private interface OnCompleteListener<TResult> {
        void onComplete(TResult result, Exception e);
    }

    private static void deleteFcmInstanceId() {
        // Locking on the shared static TAG makes overlapping deletions from repeated unregister
        // calls run one at a time.
        synchronized (TAG) {
            String test_sender_id = ResourceUtils.getFcmSenderId(NcPlatformSdk.getApplicationContext());
            try {
                // Deletes the token for the configured sender id and the FCM scope; an IOException
                // is only logged, so no caller learns of it.
                FirebaseInstanceId.getInstance().deleteToken(test_sender_id, "FCM");
            } catch (IOException e) {
                LogUtils.e(TAG, "IOException : ", e);
            }
        }
    }

    /**
     * Adapts the Firebase Task to the listener: one of the two listeners fires per call, on the
     * main thread, as Play services Task listeners do when no executor is given.
     */
    private static void getFcmInstanceId(final OnCompleteListener<String> onCompleteListener) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String instanceId = instanceIdResult.getToken();
                LogUtils.d(TAG, "getFcmInstanceId InstanceId : " + instanceId);

                onCompleteListener.onComplete(instanceId, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.d(TAG, "getFcmInstanceId Failure : " + e.toString());

                // The empty string is never used as a token, because each caller checks e first.
                onCompleteListener.onComplete("", e);
            }
        });
    }
}
