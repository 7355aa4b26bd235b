/*
 * Runs the device-based secondary authentication flows against the platform's server: starting and
 * finishing a secondary auth, registering this device, listing and renaming devices, unregistering
 * devices and verifying this device. Every public entry reads the stored session and either logs
 * out through the inherited helper when it is empty or sends a session-token request. Device
 * operations come as start/finish pairs, where the start response supplies the signature ids,
 * nonce key and related values that the finish step needs. The finish step signs device
 * identifiers on a background thread before sending. The device id, initialization vector and
 * rolling nonce are kept in NcPreference under the key from NcPreference.getIdByIdType().
 * Unregistering and verifying this device only work after a registration has stored that id.
 */
package com.sybenex.android.mop;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private singleton. logoutInternalWithCallback and checkSessionError are not defined
 * here, so they come from BaseManager or its supertypes.
 */
class SecondaryAuthManager extends BaseManager {
    private static final String TAG = SecondaryAuthManager.class.getSimpleName();
    /**
     * Sent as device_type in the register-start request body.
     */
    private static final String DEVICE_AUTH_TYPE_ANDROID = "2";

    /**
     * Created lazily by get() and never reset, so the whole process shares one manager.
     */
    private static SecondaryAuthManager mInstance;

    private SecondaryAuthManager() {
    }

    /**
     * Double-checked creation: the first caller builds the instance under the class lock and every
     * later call returns that same object. The manager holds no fields of its own, so sharing it
     * only shares the NcPreference-backed state.
     */
    public static SecondaryAuthManager get() {
        if (mInstance == null) {
            synchronized (SecondaryAuthManager.class) {
                if (mInstance == null) {
                    mInstance = new SecondaryAuthManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Posts the audience app id with the current session. A success passes the server data
     * unchanged to the callback, and an error is built into an error result for the API domain. An
     * empty stored session sends no request and goes straight to logoutInternalWithCallback
     * instead.
     */
    void startSecondaryAuthAuthentication(final String audienceAppId, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        // The same empty-session guard opens every public network method here, so none of them
        // ever sends a request with a blank session token.
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcJSONObject params = new NcJSONObject();
        params.put("audience_app_id", audienceAppId);

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcHttpRequest ncRequest = new NcHttpRequest(1, "/secondary_auth/v1.0/my/auth;start", params, accessToken, new BaseHttpRequest.Listener() {

            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // Errors pass through checkSessionError first. The callback receives the
                // HttpResponse that checkSessionError hands back, which may not be the raw one.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse result) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), result));
                        }
                    }
                }, meta);
            }
        });
        ncRequest.execute(meta);
    }


    /**
     * Finishes a secondary auth for a caller-supplied session_id. Nothing here links it to an
     * earlier start call, so the caller must pass the right id.
     */
    void finishSecondaryAuthAuthentication(final String sessionId, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        NcJSONObject params = new NcJSONObject();
        params.put("session_id", sessionId);
        NcHttpRequest ncRequest = new NcHttpRequest(1, "/secondary_auth/v1.0/my/auth;finish", params, accessToken, new BaseHttpRequest.Listener() {

            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse result) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), result));
                        }
                    }
                }, meta);
            }
        });
        ncRequest.execute(meta);
    }


    /**
     * Registration is two requests in sequence. The start request sends the device type and token,
     * and registerDeviceFinishInternal then signs and completes it using the start response. The
     * callback fires exactly once, from whichever step ends the chain.
     */
    void registerDevice(final String token, final String alias, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        NcJSONObject params = new NcJSONObject();
        params.put("device_type", DEVICE_AUTH_TYPE_ANDROID);
        params.put("token", token);

        NcHttpRequest ncRequest = new NcHttpRequest(1, "/secondary_auth/v1.0/my/devices/register;start", params, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // The finish step reads device_id, initialization_vector and signature_ids from
                // this object, so a missing body stops here with INVALID_RESPONSE_DATA rather than
                // failing later.
                NcJSONObject result = response.getData();
                if (result == null) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA, "SECONDARY_AUTH_REGISTER_DEVICE_START(/secondary_auth/v1.0/my/devices/register;start) API response value is null"));
                    }
                    return;
                }
                // The alias is only used here, where it is sent as the device description in the
                // finish request.
                registerDeviceFinishInternal(alias, result, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // Finish errors are checked for session problems both inside
                        // registerDeviceFinishInternal and again here, so checkSessionError runs
                        // twice on the same failure.
                        checkSessionError(response, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse response) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                }
                            }
                        }, meta);
                    }

                }, meta);
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        });
        ncRequest.execute(meta);
    }

    /**
     * Fetches the device list with no request body, passing 0 as NcHttpRequest's first argument
     * where the other calls pass 1, 2 or 3. Success hands the raw server data to the callback.
     */
    void getDevices(final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcHttpRequest ncRequest = new NcHttpRequest(0, "/device_auth/v1.0/my/devices", null, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        });
        ncRequest.execute(meta);
    }

    /**
     * Unregistering takes three requests in a row. The first two prove this device's identity
     * (auth start, then auth finish, which returns a token) and the third removes the listed ids.
     * Any break in the chain ends with one error callback.
     */
    void unregisterDevice(final List<String> deviceIds, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        // Needs a device id stored by an earlier successful registerDevice. Without one it reports
        // DEVICE_ID_NOT_FOUND and sends no request.
        final String id = NcPreference.getDeviceAuthDeviceId(NcPreference.getIdByIdType());
        if (TextUtils.isEmpty(id)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DEVICE_ID_NOT_FOUND));
            }
            return;
        }

        // The path and body carry this device's own id, not the ids being removed. The device
        // always authenticates as itself, even when removing other devices.
        final String uri = String.format("/device_auth/v1.0/my/devices/%s/auth;start", id);
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        NcJSONObject params = new NcJSONObject();
        params.put("device_id", id);

        NcHttpRequest ncRequest = new NcHttpRequest(1, uri, params, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject result = response.getData();
                if (result == null) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA, "DEVICE_AUTH_START(/device_auth/v1.0/my/devices/%s/auth;start) API response value is null"));
                    }
                    return;
                }

                // Signs with the stored initialization vector and rolling nonce. On success,
                // deviceAuthFinishInternal has already saved the advanced nonce before this
                // listener runs.
                deviceAuthFinishInternal(id, result, callback, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // The finish response must carry a non-empty token, which authorizes the
                        // unregister request. Without it the chain stops with
                        // INVALID_RESPONSE_DATA.
                        String token = response.getData().optString("token");
                        if (TextUtils.isEmpty(token)) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA, "DEVICE_AUTH_FINISH(/device_auth/v1.0/my/devices/%s/auth;finish) API response token value is null"));
                            }
                            return;
                        }

                        unregisterDeviceInternal(id, token, deviceIds, new BaseHttpRequest.Listener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildSuccess());
                                }
                            }

                            @Override
                            public void onError(HttpResponse response) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                }
                            }

                        }, meta);
                    }

                    // No checkSessionError here, because deviceAuthFinishInternal already ran it
                    // before calling this listener.
                    @Override
                    public void onError(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }

                }, meta);
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        });
        ncRequest.execute(meta);
    }

    /**
     * Sends the removal request with the list as JSON plus the token from auth finish, using 3 as
     * NcHttpRequest's first argument. It does not re-check the session itself and relies on
     * unregisterDevice having done so moments earlier.
     */
    private void unregisterDeviceInternal(final String id, final String token, final List<String> deviceIds, final BaseHttpRequest.Listener listener, final MetaData meta) {
        String session = NcPreference.getSession();
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        String uri = String.format("/secondary_auth/v1.0/my/devices/%s/unregister", id);
        NcJSONObject params = new NcJSONObject();
        params.put("device_ids", Utils.listToJson(deviceIds));
        params.put("token", token);
        NcHttpRequest ncRequest = new NcHttpRequest(3, uri, params, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // Clears the local device id when this device is among those removed. For example,
                // with a stored id "A", the list ["A","B"] clears it while ["B"] keeps it. After
                // clearing, authenticateDevice and unregisterDevice report DEVICE_ID_NOT_FOUND
                // until the device registers again.
                if (deviceIds.contains(id)) {
                    NcPreference.removeDeviceAuthDeviceId(NcPreference.getIdByIdType());
                }

                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (listener != null) {
                            listener.onError(response);
                        }
                    }
                }, meta);
            }
        });
        ncRequest.execute(meta);
    }

    /**
     * Sets the description of any device id the caller names, not only this device's, using 2 as
     * NcHttpRequest's first argument. The id goes into both the path and the body.
     */
    void updateDeviceAlias(final String deviceId, final String alias, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }
        String uri = String.format("/device_auth/v1.0/my/devices/%s/description", deviceId);
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject params = new NcJSONObject();
        params.put("device_id", deviceId);
        params.put("description", alias);

        NcHttpRequest ncRequest = new NcHttpRequest(2, uri, params, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        });
        ncRequest.execute(meta);
    }

    /**
     * Returns the locally stored id. It is empty when this device never registered or after
     * unregistering removed it.
     */
    String getDeviceId() {
        return NcPreference.getDeviceAuthDeviceId(NcPreference.getIdByIdType());
    }

    /**
     * Verifies this device for a given secondary-auth session in two steps. The start request
     * returns the signature ids and nonce key, and finishAuthenticateDeviceInternal signs and
     * sends them. Success reports an empty success result, not the server data.
     */
    void authenticateDevice(final String sessionId, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        final String deviceId = NcPreference.getDeviceAuthDeviceId(NcPreference.getIdByIdType());
        if (TextUtils.isEmpty(deviceId)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DEVICE_ID_NOT_FOUND));
            }
            return;
        }

        // The stored device id must be in the path, which is why the empty-id check above runs
        // before any request is built.
        String uri = String.format("/secondary_auth/v1.0/my/devices/%s/verify;start", deviceId);
        final NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        final NcJSONObject params = new NcJSONObject();
        params.put("session_id", sessionId);
        NcHttpRequest ncRequest = new NcHttpRequest(1, uri, params, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject result = response.getData();
                if (result == null) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA, "SECONDARY_AUTH_VERIFY_DEVICE_START(/secondary_auth/v1.0/my/devices/%s/verify;start) API response value is null"));
                    }
                    return;
                }

                // Both finish outcomes go straight to the callback. The finish helper has already
                // applied checkSessionError to errors.
                finishAuthenticateDeviceInternal(deviceId, sessionId, result, callback, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess());
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        });
        ncRequest.execute(meta);
    }

    /**
     * Builds the verify-finish request. The next nonce is computed from the stored nonce and the
     * server's nonce_key, and every signature is HMAC-chained with the initialization vector and
     * that nonce. The new nonce is saved only when the server accepts, so a failed attempt leaves
     * the stored nonce unchanged for a retry.
     */
    private void finishAuthenticateDeviceInternal(final String id, final String sessionId, final NcJSONObject data, final NcCallback callback, final BaseHttpRequest.Listener listener, final MetaData meta) {
        final String session = NcPreference.getSession();
        String uri = String.format("/secondary_auth/v1.0/my/devices/%s/verify;finish", id);
        final NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        final String deviceAuthNonceValue = Utils.toHmacSHA256(NcPreference.getDeviceAuthNonce(NcPreference.getIdByIdType()), data.optString("nonce_key"));
        final JSONArray signatureIds = data.optJSONArray("signature_ids");
        // Signing runs on the thread pool because the advertising id lookup blocks, and Play
        // services refuses it on the main thread. onPostExecute then runs on the main thread to
        // validate and send.
        new AsyncTask<Void, Void, NcJSONObject>() {
            @Override
            protected NcJSONObject doInBackground(Void... voids) {
                NcJSONObject params = new NcJSONObject();
                params.put("session_id", sessionId);
                params.put("signatures", makeSignatures(signatureIds, NcPreference.getDeviceAuthInitializationVector(NcPreference.getIdByIdType()), deviceAuthNonceValue));
                return params;
            }

            @Override
            protected void onPostExecute(NcJSONObject params) {
                JSONArray signatures = params.optJSONArray("signatures");
                // Every requested signature id must have produced a non-empty value. For example,
                // if ids [200000, 5] are requested, id 5 yields no signature, so the request is
                // not sent and DEVICE_SIGNATURE_EXTRACTION_FAILED is reported.
                for (int i = 0; i < signatureIds.length(); i++) {
                    if (!checkSignatureId(signatureIds.optInt(i), signatures)) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DEVICE_SIGNATURE_EXTRACTION_FAILED));
                        }
                        return;
                    }
                }

                new NcHttpRequest(1, uri, params, accessToken, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // Advances the rolling nonce. The next verify or auth finish derives its
                        // nonce from this stored value, so client and server stay in step only if
                        // it is stored after each accepted finish.
                        NcPreference.putDeviceAuthNonce(NcPreference.getIdByIdType(), deviceAuthNonceValue);
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        checkSessionError(response, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse response) {
                                if (response.getError().optInt("error") == 9004) {
                                    // forget the locally registered device.
                                    NcPreference.removeDeviceAuthDeviceId(NcPreference.getIdByIdType());
                                }
                                if (listener != null) {
                                    listener.onError(response);
                                }
                            }
                        }, meta);
                    }
                }).execute(meta);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Completes registration. It signs the requested ids with the initialization vector from the
     * start response and no nonce, then posts the signatures and description. Unlike the other
     * finish helpers it does not check that every signature id was produced before sending.
     */
    private void registerDeviceFinishInternal(final String alias, final NcJSONObject data, final BaseHttpRequest.Listener listener, final MetaData meta) {
        final String session = NcPreference.getSession();
        final NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        new AsyncTask<Void, Void, NcJSONObject>() {
            @Override
            protected NcJSONObject doInBackground(Void... voids) {
                JSONArray signatureIds = data.optJSONArray("signature_ids");
                // Passing null as the nonce makes makeSignatureValue apply only the first HMAC.
                JSONArray signatures = makeSignatures(signatureIds, data.optString("initialization_vector"), null);

                NcJSONObject params = new NcJSONObject();
                params.put("signatures", signatures);
                params.put("description", alias);
                return params;
            }

            @Override
            protected void onPostExecute(final NcJSONObject postData) {
                // The device id comes from the start response, because no id is stored locally
                // before registration.
                String uri = String.format("/secondary_auth/v1.0/my/devices/%s/register;finish", data.optString("device_id"));
                new NcHttpRequest(1, uri, postData, accessToken, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // Stores the device state only after the server accepts. Together the
                        // three values make later verify and unregister possible.
                        NcPreference.putDeviceAuthInitializationVector(NcPreference.getIdByIdType(), data.optString("initialization_vector"));
                        NcPreference.putDeviceAuthDeviceId(NcPreference.getIdByIdType(), data.optString("device_id"));
                        // Seeds the rolling nonce with the initialization vector. The first verify
                        // or auth finish therefore computes its nonce from the initialization
                        // vector and the server's nonce_key.
                        NcPreference.putDeviceAuthNonce(NcPreference.getIdByIdType(), data.optString("initialization_vector"));
                        if (listener != null) {
                            // Replaces the server body with just the device id, so
                            // registerDevice's caller receives {"device_id": ...} and nothing else
                            // from the finish response.
                            NcJSONObject responseData = new NcJSONObject();
                            responseData.put("device_id", data.optString("device_id"));
                            response.setData(responseData);
                            listener.onResponse(response);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        checkSessionError(response, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse response) {
                                if (listener != null) {
                                    listener.onError(response);
                                }
                            }
                        }, meta);
                    }
                }).execute(meta);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same signing and validation as the verify finish, but the body also carries device_id and
     * the app id from NcPlatformSdk.getAppIdInternal(). The nonce is advanced on success here too.
     * On error it only forwards after checkSessionError and never clears the stored device id.
     */
    private void deviceAuthFinishInternal(final String id, final NcJSONObject data, final NcCallback callback, final BaseHttpRequest.Listener listener, final MetaData meta) {
        final String session = NcPreference.getSession();
        String uri = String.format("/device_auth/v1.0/my/devices/%s/auth;finish", id);
        final NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        // Computed on the calling thread before the background task, so the stored nonce read here
        // is the one the signatures are built from.
        final String deviceAuthNonceValue = Utils.toHmacSHA256(NcPreference.getDeviceAuthNonce(NcPreference.getIdByIdType()), data.optString("nonce_key"));
        final JSONArray signatureIds = data.optJSONArray("signature_ids");
        new AsyncTask<Void, Void, NcJSONObject>() {
            @Override
            protected NcJSONObject doInBackground(Void... voids) {
                NcJSONObject params = new NcJSONObject();
                params.put("device_id", id);
                params.put("signatures", makeSignatures(signatureIds, NcPreference.getDeviceAuthInitializationVector(NcPreference.getIdByIdType()), deviceAuthNonceValue));
                params.put("target_app_id", NcPlatformSdk.getAppIdInternal());
                return params;
            }

            @Override
            protected void onPostExecute(NcJSONObject params) {
                JSONArray signatures = params.optJSONArray("signatures");
                for (int i = 0; i < signatureIds.length(); i++) {
                    if (!checkSignatureId(signatureIds.optInt(i), signatures)) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DEVICE_SIGNATURE_EXTRACTION_FAILED));
                        }
                        return;
                    }
                }

                new NcHttpRequest(1, uri, params, accessToken, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        NcPreference.putDeviceAuthNonce(NcPreference.getIdByIdType(), deviceAuthNonceValue);
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        checkSessionError(response, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse response) {
                                if (listener != null) {
                                    listener.onError(response);
                                }
                            }
                        }, meta);
                    }
                }).execute(meta);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true only when some entry has a matching signature_id and a non-empty
     * signature_value. An empty signatures array returns false for every id.
     */
    private boolean checkSignatureId(int id, JSONArray signatures) {
        boolean result = false;
        for (int i = 0; i < signatures.length(); i++) {
            JSONObject signature = signatures.optJSONObject(i);
            if (signature.optInt("signature_id") == id && !TextUtils.isEmpty(signature.optString("signature_value"))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Keeps the order of the requested ids and omits any id whose value cannot be produced. The
     * result can therefore be shorter than signatureIds, which the finish steps detect through
     * checkSignatureId.
     */
    private JSONArray makeSignatures(JSONArray signatureIds, String initializationVector, String nonce) {
        JSONArray signatures = new JSONArray();
        for (int i = 0; i < signatureIds.length(); i++) {
            int id = signatureIds.optInt(i);
            String value = makeSignatureValue(id, initializationVector, nonce);
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject signature = new JSONObject();
                    signature.put("signature_id", id);
                    signature.put("signature_value", value);
                    signatures.put(signature);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException", e);
                }
            }
        }
        return signatures;
    }

    /**
     * Maps a signature id to a device identifier and hashes it. 200000 is the Firebase instance id
     * and 200001 is the advertising id, while any other id yields null. The identifier is HMACed
     * with the initialization vector, and that result is HMACed again with the nonce when one is
     * given.
     */
    private String makeSignatureValue(int signatureId, String initializationVector, String nonce) {
        String value = null;
        switch ((signatureId)) {
            case 200000:
                value = FirebaseInstanceId.getInstance().getId();
                break;
            case 200001:
                try {
                    // A blocking lookup. Each of the three Play services failures is logged and
                    // leaves value null, so this id is simply left out of the signatures.
                    value = AdvertisingIdClient.getAdvertisingIdInfo(NcPlatformSdk.getApplicationContext()).getId();
                } catch (IOException e) {
                    LogUtils.e(TAG, "IOException", e);
                } catch (GooglePlayServicesRepairableException e) {
                    LogUtils.e(TAG, "GooglePlayServicesRepairableException", e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    LogUtils.e(TAG, "GooglePlayServicesNotAvailableException", e);
                }
                break;
            default:
                break;
        }

        // A null or empty identifier returns null without hashing, and makeSignatures treats that
        // as no signature for this id.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        // 1. hmac(identifier, device_auth_initialization_vector).
        value = Utils.toHmacSHA256(value, initializationVector);

        // Registration passes no nonce and gets the single-HMAC value, while verify and auth
        // finish pass the derived nonce and get the double-HMAC value. The same identifier
        // therefore signs differently in each flow.
        if (!TextUtils.isEmpty(nonce)) {
            // 2. hmac(prev-signature_value, nonce).
            value = Utils.toHmacSHA256(value, nonce);
        }
        return value;
    }

}
