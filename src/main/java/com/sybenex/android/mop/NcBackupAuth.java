package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

/**
 * <pre>
 * 게임 데이터 백업 인증
 * 
 * 게임 데이터를 백업하는 기능을 위한 인증 API
 */

public class NcBackupAuth {

    /**
     * TAG is passed to setApiInfo on every call, together with the method name and its NcDomain
     * constant.
     */
    private static final String TAG = "NcBackupAuth";

    /**
     * 게임 데이터 백업 인증 처리를 마무리합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param session
     *            게임 데이터 백업 인증 세션
     * @param listener
     *            결과 콜백
     */
    public static void finishBackupAuthAuthentication(String authType, Map<String, Object> authParams,
            String session, NcCallback listener) {
        finishBackupAuthAuthentication(authType, authParams, session, listener, null);
    }

    /**
     * 게임 데이터 백업 인증 처리를 마무리합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param session
     *            게임 데이터 백업 인증 세션
     * @param listener
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void finishBackupAuthAuthentication(String authType, Map<String, Object> authParams,
            String session, NcCallback listener, MetaData metaData) {
        // The short overload passes null here, so this path must accept a null metaData. The API
        // info is set before the listener is wrapped so that the wrapper is built with this call's
        // metadata.
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "finishBackupAuthAuthentication", NcDomain.NcBackupAuth_FinishBackupAuthAuthentication);
        // Validate receives the wrapped listener, so anything it reports when validation fails
        // goes through the same wrapper as a normal result.
        listener = ApiLogHelper.wrap(listener, md);

        Validate validate = new Validate(listener, md);
        validate.addValidator(new NotNullValidator("authType", authType));
        validate.addValidator(new NotNullValidator("authParams", authParams));
        validate.addValidator(new NotNullValidator("session", session));
        // On a failed check the call stops here and the manager is never reached; any result the
        // caller gets comes from Validate.
        if (!validate.isValid()) {
            return;
        }

        // The manager takes session as its first argument, unlike the order of this method's
        // parameters.
        BackupAuthManager.get().finishBackupAuthAuthentication(session, authType, authParams, listener, md);
    }

    /**
     * 게임 데이터 백업 인증 등록 처리를 마무리합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param session
     *            게임 데이터 백업 인증 세션
     * @param listener
     *            결과 콜백
     */
    public static void finishBackupAuthRegistration(String authType, Map<String, Object> authParams, String session,
            NcCallback listener) {
        finishBackupAuthRegistration(authType, authParams, session, listener, null);
    }

    /**
     * 게임 데이터 백업 인증 등록 처리를 마무리합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param session
     *            게임 데이터 백업 인증 세션
     * @param listener
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void finishBackupAuthRegistration(String authType, Map<String, Object> authParams, String session,
            NcCallback listener, MetaData metaData) {
        // Same sequence as finishBackupAuthAuthentication: set the API info, wrap, validate,
        // delegate. Only the method name and domain constant differ.
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "finishBackupAuthRegistration", NcDomain.NcBackupAuth_FinishBackupAuthRegistration);
        listener = ApiLogHelper.wrap(listener, md);

        Validate validate = new Validate(listener, md);
        validate.addValidator(new NotNullValidator("authType", authType));
        validate.addValidator(new NotNullValidator("authParams", authParams));
        validate.addValidator(new NotNullValidator("session", session));
        // All three arguments must be non-null; a null authParams is refused even if the type
        // needs no parameters.
        if (!validate.isValid()) {
            return;
        }

        // The session goes first here too, ahead of authType.
        BackupAuthManager.get().finishBackupAuthRegistration(session, authType, authParams, listener, md);
    }

    /**
     * 게임 데이터 백업 인증 해제 처리를 마무리합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param session
     *            게임 데이터 백업 인증 세션
     * @param listener
     *            결과 콜백
     */
    private static void finishBackupAuthUnregistration(String authType, Map<String, Object> authParams,
            String session, NcCallback listener) {
        finishBackupAuthUnregistration(authType, authParams, session, listener, null);
    }

    /**
     * 게임 데이터 백업 인증 해제 처리를 마무리합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param session
     *            게임 데이터 백업 인증 세션
     * @param listener
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    private static void finishBackupAuthUnregistration(String authType, Map<String, Object> authParams,
            String session, NcCallback listener, MetaData metaData) {
        // Same sequence as the other finish methods, recorded under its own name and domain
        // constant.
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "finishBackupAuthUnregistration",
                        NcDomain.NcBackupAuth_finishBackupAuthUnregistration);
        listener = ApiLogHelper.wrap(listener, md);

        Validate validate = new Validate(listener, md);
        validate.addValidator(new NotNullValidator("authType", authType));
        validate.addValidator(new NotNullValidator("authParams", authParams));
        validate.addValidator(new NotNullValidator("session", session));
        if (!validate.isValid()) {
            return;
        }

        // The session goes first, matching the other finish calls on the manager.
        BackupAuthManager.get().finishBackupAuthUnregistration(session, authType, authParams, listener, md);
    }

    /**
     * 특정 게임 데이터 백업 인증 타입의 정보를 조회합니다.
     * 
     * @param authType
     *            특정 게임 데이터 백업 인증 타입
     * @param listener
     *            결과 콜백
     */
    public static void getAuthTypeInfo(String authType, NcCallback listener) {
        getAuthTypeInfo(authType, listener, null);
    }

    /**
     * 특정 게임 데이터 백업 인증 타입의 정보를 조회합니다.
     * 
     * @param authType
     *            특정 게임 데이터 백업 인증 타입
     * @param listener
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void getAuthTypeInfo(String authType, NcCallback listener, MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "getAuthTypeInfo", NcDomain.NcBackupAuth_GetAuthTypeInfo);
        listener = ApiLogHelper.wrap(listener, md);

        // Only authType is checked; the manager receives it as given, with no trimming or lookup.
        Validate validate = new Validate(listener, md);
        validate.addValidator(new NotNullValidator("authType", authType));
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().getAuthTypeInfo(authType, listener, md);
    }

    /**
     * 게임 데이터 백업 인증 타입을 조회합니다.
     * 
     * @param listener
     *            결과 콜백
     */
    public static void getAuthTypes(NcCallback listener) {
        getAuthTypes(listener, null);
    }

    /**
     * 게임 데이터 백업 인증 타입을 조회합니다.
     * 
     * @param listener
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void getAuthTypes(NcCallback listener, MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "getAuthTypes", NcDomain.NcBackupAuth_GetAuthTypes);
        listener = ApiLogHelper.wrap(listener, md);

        // No argument validators are added, but isValid is still consulted, so this call can be
        // refused the same way as the others.
        Validate validate = new Validate(listener, md);
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().getAuthTypes(listener, md);
    }

    /**
     * 게임 데이터 백업 인증 처리를 시작합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param listener
     *            결과 콜백
     */
    public static void startBackupAuthAuthentication(String authType, Map<String, Object> authParams,
            NcCallback listener) {
        startBackupAuthAuthentication(authType, authParams, listener, null);
    }

    /**
     * 게임 데이터 백업 인증 처리를 시작합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param callback
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void startBackupAuthAuthentication(String authType, Map<String, Object> authParams,
            NcCallback callback, MetaData metaData) {
        // Unlike the finish step, no session is taken or checked here.
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "startBackupAuthAuthentication", NcDomain.NcBackupAuth_StartBackupAuthAuthentication);
        callback = ApiLogHelper.wrap(callback, md);

        Validate validate = new Validate(callback, md);
        // authType and authParams must both be non-null; there is no session check because none is
        // passed.
        validate.addValidator(new NotNullValidator("authType", authType));
        validate.addValidator(new NotNullValidator("authParams", authParams));
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().startBackupAuthAuthentication(authType, authParams, callback, md);
    }

    /**
     * 게임 데이터 백업 인증 등록 처리를 시작합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param listener
     *            결과 콜백
     */
    public static void startBackupAuthRegistration(String authType, Map<String, Object> authParams,
            NcCallback listener) {
        startBackupAuthRegistration(authType, authParams, listener, null);
    }

    /**
     * 게임 데이터 백업 인증 등록 처리를 시작합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param callback
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void startBackupAuthRegistration(String authType, Map<String, Object> authParams,
            NcCallback callback, MetaData metaData) {
        // Same sequence as startBackupAuthAuthentication, recorded under its own name and domain
        // constant.
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "startBackupAuthRegistration", NcDomain.NcBackupAuth_StartBackupAuthRegistration);
        callback = ApiLogHelper.wrap(callback, md);

        Validate validate = new Validate(callback, md);
        validate.addValidator(new NotNullValidator("authType", authType));
        validate.addValidator(new NotNullValidator("authParams", authParams));
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().startBackupAuthRegistration(authType, authParams, callback, md);
    }

    /**
     * 게임 데이터 백업 인증 해제 처리를 시작합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param listener
     *            결과 콜백
     */
    private static void startBackupAuthUnregistration(String authType, Map<String, Object> authParams,
            NcCallback listener) {
        startBackupAuthUnregistration(authType, authParams, listener, null);
    }

    /**
     * 게임 데이터 백업 인증 해제 처리를 시작합니다.
     * 
     * @param authType
     *            게임 데이터 백업 인증 타입
     * @param authParams
     *            게임 데이터 백업 인증 파라미터
     * @param callback
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    private static void startBackupAuthUnregistration(String authType, Map<String, Object> authParams,
            NcCallback callback, MetaData metaData) {
        // Same sequence as the other start methods, recorded under its own name and domain
        // constant.
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "startBackupAuthUnregistration", NcDomain.NcBackupAuth_startBackupAuthUnregistration);
        callback = ApiLogHelper.wrap(callback, md);

        Validate validate = new Validate(callback, md);
        validate.addValidator(new NotNullValidator("authType", authType));
        validate.addValidator(new NotNullValidator("authParams", authParams));
        if (!validate.isValid()) {
            return;
        }

        // The arguments reach the manager in the same order as this method's parameters.
        BackupAuthManager.get().startBackupAuthUnregistration(authType, authParams, callback, md);
    }
}
