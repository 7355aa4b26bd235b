package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;

/**
 * <p>
 * 2차인증 API 입니다.<br/>
 * 2차인증은 하나의 게임에서 2차인증을 설정하면, 다른 게임에서도 별도의 설정 없이 2차인증을 사용할 수 있습니다.
 */
public class NcSecondaryAuth {
    /**
     * Used as the class name in every setApiInfo call below.
     */
    private static final String TAG = "NcSecondaryAuth";

    /**
     * 2차인증 등록된 단말에서 획득한 Session-id 로 2차인증을 진행할 단말의 인증테스트를 진행합니다.<br/>
     * 해당 API는 입력받은 session-id 로 게임서버용 API를 호출하여 등록된 푸시디바이스로 Push Message를 송신합니다.<br/>
     * Push Message를 수신한 단말이 accept 선택시 ok 리턴, deny 선택시 not_allow 리턴 합니다.
     *
     * @param sessionId 서버로보내진 session id
     * @param onCallback result callback
     */
    public static void authenticateDevice(String sessionId, final NcCallback onCallback) {
        authenticateDevice(sessionId, onCallback, null);
    }

    /**
     * 2차인증 등록된 단말에서 획득한 Session-id 로 2차인증을 진행할 단말의 인증테스트를 진행합니다.<br/>
     * 해당 API는 입력받은 session-id 로 게임서버용 API를 호출하여 등록된 푸시디바이스로 Push Message를 송신합니다.<br/>
     * Push Message를 수신한 단말이 accept 선택시 ok 리턴, deny 선택시 not_allow 리턴 합니다.
     *
     * @param sessionId 서버로보내진 session id
     * @param onCallback result callback
     * @param meta meta data
     */
    public static void authenticateDevice(String sessionId, final NcCallback onCallback, MetaData meta) {
        // The API name and domain go onto the meta before the callback is wrapped, so the wrapper
        // and the validator see the labelled meta.
        meta = MetaData.get(meta).setApiInfo(TAG, "authenticateDevice",
            NcDomain.NcSecondaryAuth_AuthenticateDevice);
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        Validate v = new Validate(cb, meta);
        // Only null is rejected, so an empty session id passes. The failure is reported under the
        // name "session", not "sessionId".
        v.addValidator(new NotNullValidator("session", sessionId));
        if (!v.isValid()) {
            return;
        }
        SecondaryAuthManager.get().authenticateDevice(sessionId, cb, meta);
    }

    /**
     * 인증테스트가 완료된 후 2차인증을 진행할 단말의 2차인증 필수 여부를 수정합니다.
     *
     * @param sessionId 서버로부터 전달받은 세션아이디
     * @param onCallback result callback
     */
    public static void finishSecondaryAuthAuthentication(String sessionId, final NcCallback onCallback) {
        finishSecondaryAuthAuthentication(sessionId, onCallback, null);
    }

    /**
     * 인증테스트가 완료된 후 2차인증을 진행할 단말의 2차인증 필수 여부를 수정합니다.
     *
     * @param sessionId 서버로부터 전달받은 세션아이디
     * @param onCallback result callback
     * @param meta meta data
     */
    public static void finishSecondaryAuthAuthentication(String sessionId, final NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "finishSecondaryAuthAuthentication",
            NcDomain.NcSecondaryAuth_FinishSecondaryAuthAuthentication);
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        Validate v = new Validate(cb, meta);
        // Same rule as authenticateDevice: a non-null session id, with an empty string allowed.
        v.addValidator(new NotNullValidator("session", sessionId));
        if (!v.isValid()) {
            return;
        }
        SecondaryAuthManager.get().finishSecondaryAuthAuthentication(sessionId, cb, meta);
    }

    /**
     * Device ID를 조회합니다. SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.
     *
     * @return 2차인증 등록한 단말의 디바이스아이디, 미 등록단말 해당파라매터 누락
     */
    public static String getDeviceId() {
        return getDeviceId(null);
    }

    /**
     * Device ID를 조회합니다. SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.
     *
     * @param meta meta data
     * @return 2차인증 등록한 단말의 디바이스아이디, 미 등록단말 해당파라매터 누락
     */
    public static String getDeviceId(MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "getDeviceId",
            NcDomain.NcSecondaryAuth_GetDeviceId);
        // This overload has no callback, so failed validation shows only as a null return, which
        // looks the same as an unregistered device.
        if (!new Validate(meta).isValid()) {
            return null;
        }
        return SecondaryAuthManager.get().getDeviceId();
    }

    /**
     * 특정 comid로 등록된 2차인증 단말 디바이스 목록을 조회합니다.
     *
     * @param onCallback result callback
     */
    public static void getDevices(final NcCallback onCallback) {
        getDevices(onCallback, null);
    }

    /**
     * 특정 comid로 등록된 2차인증 단말 디바이스 목록을 조회합니다.
     *
     * @param onCallback result callback
     * @param meta meta data
     */
    public static void getDevices(final NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "getDevices",
            NcDomain.NcSecondaryAuth_GetDevices);
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        // No arguments to check beyond the callback and meta, so validation here covers only
        // those.
        if (!new Validate(cb, meta).isValid()) {
            return;
        }
        SecondaryAuthManager.get().getDevices(cb, meta);
    }
    
    /**
     * 2차인증 등록된 단말에서 획득한 token-id 로 신규 단말의 2차인증 등록을 진행합니다.
     *
     * @param tokenId 서버로 보내진 token id
     * @param deviceAlias 2차 인증 등록하려는 단말의 alias
     * @param onCallback result callback
     */
    public static void registerDevice(String tokenId, String deviceAlias, final NcCallback onCallback) {
        registerDevice(tokenId, deviceAlias, onCallback, null);
    }

    /**
     * 2차인증 등록된 단말에서 획득한 token-id 로 신규 단말의 2차인증 등록을 진행합니다.
     *
     * @param tokenId 서버로 보내진 token id
     * @param deviceAlias 2차 인증 등록하려는 단말의 alias
     * @param onCallback result callback
     * @param meta meta data
     */
    public static void registerDevice(String tokenId, String deviceAlias, final NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "registerDevice",
            NcDomain.NcSecondaryAuth_RegisterDevice);
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        Validate v = new Validate(cb, meta);
        // Both tokenId and deviceAlias must be non-null. Empty strings pass this check.
        v.addValidator(new NotNullValidator("tokenId", tokenId));
        v.addValidator(new NotNullValidator("deviceAlias", deviceAlias));
        if (!v.isValid()) {
            return;
        }
        SecondaryAuthManager.get().registerDevice(tokenId, deviceAlias, cb, meta);
    }

    /**
     * 2차인증 여부에 따라 로그인 정보를 확인 후 필요 시 전용 페이지를 통해 확인 절차를 진행합니다.<br/>
     *
     * @param targetAppId token 생성 시 사용된 app id<br/>
     * @param onCallback result callback
     */
    public static void startSecondaryAuthAuthentication(String targetAppId, final NcCallback onCallback) {
        startSecondaryAuthAuthentication(targetAppId, onCallback, null);
    }

    /**
     * 2차인증 여부에 따라 로그인 정보를 확인 후 필요 시 전용 페이지를 통해 확인 절차를 진행합니다.<br/>
     *
     * @param targetAppId token 생성 시 사용된 app id<br/>
     * @param onCallback result callback
     * @param meta meta data
     */
    public static void startSecondaryAuthAuthentication(String targetAppId, final NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "startSecondaryAuthAuthentication",
            NcDomain.NcSecondaryAuth_StartSecondaryAuthAuthentication);
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        Validate v = new Validate(cb, meta);
        // targetAppId must be non-null. An empty app id is not rejected here.
        v.addValidator(new NotNullValidator("targetAppId", targetAppId));
        if (!v.isValid()) {
            return;
        }
        SecondaryAuthManager.get().startSecondaryAuthAuthentication(targetAppId, cb, meta);
    }

    /**
     * 선택된 디바이스의 2차인증 정보를 전부 삭제합니다.<br/>
     *
     * @param deviceIds 삭제할 디바이스 아이디 목록<br/>
     * @param onCallback result callback
     */
    public static void unregisterDevice(List<String> deviceIds, final NcCallback onCallback) {
        unregisterDevice(deviceIds, onCallback, null);
    }

    /**
     * 선택된 디바이스의 2차인증 정보를 전부 삭제합니다.<br/>
     *
     * @param deviceIds 삭제할 디바이스 아이디 목록<br/>
     * @param onCallback result callback
     * @param meta meta data
     */
    public static void unregisterDevice(List<String> deviceIds, final NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "unregisterDevice",
            NcDomain.NcSecondaryAuth_UnregisterDevice);
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        Validate v = new Validate(cb, meta);
        // Only a null list is rejected. An empty list, or one containing null ids, still goes to
        // SecondaryAuthManager.
        v.addValidator(new NotNullValidator("deviceIds", deviceIds));
        if (!v.isValid()) {
            return;
        }
        SecondaryAuthManager.get().unregisterDevice(deviceIds, cb, meta);
    }

    /**
     * 선택된 디바이스의 alias정보를 수정합니다.
     *
     * @param deviceId alias를 수정할 디바이스 아이디
     * @param deviceAlias 2차인증 등록하려는 단말의 alias
     * @param onCallback result callback
     */
    public static void updateDeviceAlias(String deviceId, String deviceAlias, final NcCallback onCallback) {
        updateDeviceAlias(deviceId, deviceAlias, onCallback, null);
    }

    /**
     * 선택된 디바이스의 alias정보를 수정합니다.
     *
     * @param deviceId alias를 수정할 디바이스 아이디
     * @param deviceAlias 2차인증 등록하려는 단말의 alias
     * @param onCallback result callback
     * @param meta meta data
     */
    public static void updateDeviceAlias(String deviceId, String deviceAlias, final NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "updateDeviceAlias",
            NcDomain.NcSecondaryAuth_UpdateDeviceAlias);
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        Validate v = new Validate(cb, meta);
        // deviceId and deviceAlias must both be non-null. Neither is checked for emptiness.
        v.addValidator(new NotNullValidator("deviceId", deviceId));
        v.addValidator(new NotNullValidator("deviceAlias", deviceAlias));
        if (!v.isValid()) {
            return;
        }
        // Every method in this class passes the wrapped callback to SecondaryAuthManager, so
        // results are logged through ApiLogHelper.
        SecondaryAuthManager.get().updateDeviceAlias(deviceId, deviceAlias, cb, meta);
    }
}
