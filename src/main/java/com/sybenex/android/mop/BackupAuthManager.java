/*
 * Builds the backup-auth REST calls: getters read the registered types, and each flow is a start
 * call followed by a finish call that carries the start's session back. Every call goes through
 * request, which needs a stored login session and signs with it. Step calls build their path from
 * the type and step name. Step calls build their body with params. The server's answer is handed
 * to the caller's NcCallback through resultListener.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * Backup authentication of the signed-in user (an SMS code to the registered phone): its types,
 * and the start and finish steps of authentication, registration and unregistration. A start
 * answers a {"session"} that the finish step sends back with the code.
 */
class BackupAuthManager extends BaseManager {
    private static final String TYPES_PATH = "/backup_auth/v1.0/my/auth_types";

    private static final BackupAuthManager mInstance = new BackupAuthManager();

    static BackupAuthManager get() {
        return mInstance;
    }

    /**
     * The login session is read fresh on every call. When it is empty, nothing is sent and the
     * callback gets NOT_LOGGED_IN under metaData's API domain. Otherwise the request is signed
     * with that session as a SESSION token.
     */
    private void request(int method, String path, JSONObject params, final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            sendInitializeError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN, callback);
            return;
        }
        new NcHttpRequest(method, path, params, new NcAccessToken(NcAccessToken.Type.SESSION, session),
                resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * Every entry of authParams goes into the body. "session" is added only when non-null. Start
     * steps pass null, so they send only the auth params, while finish steps also carry the
     * session that their start answered.
     */
    private static NcJSONObject params(Map<String, Object> authParams, String session) {
        NcJSONObject params = new NcJSONObject(authParams);
        if (session != null) {
            params.put("session", session);
        }
        return params;
    }

    private void step(String authType, String step, Map<String, Object> authParams, String session,
                      NcCallback callback, MetaData metaData) {
        // Every step uses method code 1. For example, type "sms" and step "registration;finish"
        // give "/backup_auth/v1.0/my/auth_types/sms/registration;finish".
        request(1, String.format("%s/%s/%s", TYPES_PATH, authType, step), params(authParams, session), callback, metaData);
    }

    /**
     * {"auth_types": [...]}: the types the user has registered.
     */
    void getAuthTypes(NcCallback callback, MetaData metaData) {
        request(0, TYPES_PATH, null, callback, metaData);
    }

    /**
     * The type's registration: for sms {"backup_auth_level", "phone_number": {"e164"}}.
     */
    void getAuthTypeInfo(String authType, NcCallback callback, MetaData metaData) {
        request(0, TYPES_PATH + "/" + authType, null, callback, metaData);
    }

    void startBackupAuthAuthentication(String authType, Map<String, Object> authParams, NcCallback callback, MetaData metaData) {
        step(authType, "authentication;start", authParams, null, callback, metaData);
    }

    /**
     * {"token_id"}: proof of the authentication for the next call that asks for one.
     */
    void finishBackupAuthAuthentication(String session, String authType, Map<String, Object> authParams,
                                        NcCallback callback, MetaData metaData) {
        step(authType, "authentication;finish", authParams, session, callback, metaData);
    }

    void startBackupAuthRegistration(String authType, Map<String, Object> authParams, NcCallback callback, MetaData metaData) {
        step(authType, "registration;start", authParams, null, callback, metaData);
    }

    void finishBackupAuthRegistration(String session, String authType, Map<String, Object> authParams,
                                      NcCallback callback, MetaData metaData) {
        step(authType, "registration;finish", authParams, session, callback, metaData);
    }

    void startBackupAuthUnregistration(String authType, Map<String, Object> authParams, NcCallback callback, MetaData metaData) {
        step(authType, "unregistration;start", authParams, null, callback, metaData);
    }

    void finishBackupAuthUnregistration(String session, String authType, Map<String, Object> authParams,
                                        NcCallback callback, MetaData metaData) {
        step(authType, "unregistration;finish", authParams, session, callback, metaData);
    }
}
