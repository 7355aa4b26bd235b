package com.sybenex.android.mop;

import android.content.Context;
import android.os.Bundle;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.ResourceValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 디바이스에 Push를 전달하기 위한 API 입니다.<br/>
 * 지원되는 Push 기능은 푸시 메시지, 로컬 푸시 메시지, 메시지 목록 조회 등이 있습니다.<br/>
 */
public class NcPush {
    /**
     * Used as the log tag and as the class name in every setApiInfo call below, so API log entries
     * from this class are grouped under it.
     */
    private static final String TAG = "NcPush";

    /**
     * Device token을 조회합니다. SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.
     *
     * @return Push 메시지를 받기 위한 디바이스 토큰
     */
    public static String getDeviceToken() {
        return getDeviceToken(null);
    }

    /**
     * Device token을 조회합니다. SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.
     *
     * @param meta meta data
     * @return Push 메시지를 받기 위한 디바이스 토큰
     */
    public static String getDeviceToken(MetaData meta) {
        // The API name and domain are set on the meta before validation so a rejected call is
        // still labelled as getDeviceToken.
        meta = MetaData.get(meta).setApiInfo(TAG, "getDeviceToken", NcDomain.NcPush_GetDeviceToken);
        // This overload has no callback; a failed validation is reported to the caller only as a
        // null return.
        if (!new Validate(meta).isValid()) {
            return null;
        }
        // The token is returned as is, so a null result does not by itself tell the caller whether
        // validation failed or the manager gave null.
        String token = PushManager.get().getDeviceToken();
        LogUtils.d(TAG, "getDeviceToken{deviceToken=%s}", token);
        // The end-of-call log is written only on the success path, after the token is read, so it
        // records the value actually returned.
        ApiLogManager.get().end(token, meta);
        return token;
    }

    /**
     * Device token 정보를 조회합니다. 본인 게임의 token 정보만 조회됩니다.<br/>
     * SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.
     */
    public static void getDeviceTokenInfo(final NcCallback onCallback) {
        getDeviceTokenInfo(onCallback, null);
    }

    /**
     * Device token 정보를 조회합니다. 본인 게임의 token 정보만 조회됩니다.<br/>
     * SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.
     *
     * @param meta meta data
     */
    public static void getDeviceTokenInfo(final NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "getDeviceTokenInfo", NcDomain.NcPush_GetDeviceTokenInfo);
        // The wrapped callback goes both to validation and to the manager, so every outcome,
        // including a rejected call, passes through the same API-log wrapper.
        NcCallback wrapped = ApiLogHelper.wrap(onCallback, meta);
        if (!new Validate(wrapped, meta).isValid()) {
            return;
        }
        PushManager.get().getDeviceTokenInfo(wrapped, meta);
    }

    /**
     * 연결하고 싶은 device token을 등록합니다.<br/>
     * 같은 token이 다른 game에 등록되어 있는지 여부에 따라 결과코드와 UX가 달라집니다.<br/>
     * SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.<br/>.<br/>
     * <p>
     * 결과코드<br/>
     * <p>
     * Case1.<br/>
     * 다른 game에서 이미 등록되어 있을 경우 - {@link com.sybenex.android.mop.error.NcError#ALREADY_USED_DEVICE_TOKEN_BY_OTHER_APP}<br/>.<br/>
     * <p>
     * Case2.<br/>
     * 내 게임에 등록되어 있을 경우 - {@link com.sybenex.android.mop.error.SystemError#ALREADY_REGISTERED}<br/>.<br/>
     * <p>
     * Case3.<br/>
     * 등록 되어 있지 않을 경우 - {@link com.sybenex.android.mop.NcCallback#onSuccess(NcResult)}
     *
     * @param options  push options, Push 수신을 위한 option, key-value 형태
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_DBIDX}, long 타입 value
     *                 값 없을 시 SDK에서 Back Counter에 PushDbIdx 요청하여 설정<br/>
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_GCM_ID}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_APNS_ID}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_GAME_ALIAS}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_DEVICE_ALIAS}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_OPERATING_SYSTEM}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_OPERATING_SYSTEM_VERSION}, String
     *                 타입 value
     *                 하나이상의 key를 전달해야 합니다.<br/>
     * @param onCallback result callback
     */
    public static void registerDeviceToken(Map<String, Object> options, final NcCallback onCallback) {
        registerDeviceToken(options, onCallback, null);
    }

    /**
     * 연결하고 싶은 device token을 등록합니다.<br/>
     * 같은 token이 다른 game에 등록되어 있는지 여부에 따라 결과코드와 UX가 달라집니다.<br/>
     * SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.<br/>.<br/>
     * <p>
     * 결과코드<br/>
     * <p>
     * Case1.<br/>
     * 다른 game에서 이미 등록되어 있을 경우 - {@link com.sybenex.android.mop.error.NcError#ALREADY_USED_DEVICE_TOKEN_BY_OTHER_APP}<br/>.<br/>
     * <p>
     * Case2.<br/>
     * 내 게임에 등록되어 있을 경우 - {@link com.sybenex.android.mop.error.SystemError#ALREADY_REGISTERED}<br/>.<br/>
     * <p>
     * Case3.<br/>
     * 등록 되어 있지 않을 경우 - {@link com.sybenex.android.mop.NcCallback#onSuccess(NcResult)}
     *
     * @param options  push options, Push 수신을 위한 option, key-value 형태
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_DBIDX}, long 타입 value
     *                 값 없을 시 SDK에서 Back Counter에 PushDbIdx 요청하여 설정<br/>
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_GCM_ID}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_APNS_ID}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_GAME_ALIAS}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_DEVICE_ALIAS}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_OPERATING_SYSTEM}, String 타입 value
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField PUSH_KEY_OPERATING_SYSTEM_VERSION}, String
     *                 타입 value
     *                 하나이상의 key를 전달해야 합니다.<br/>
     * @param onCallback result callback
     * @param meta meta data
     */
    public static void registerDeviceToken(Map<String, Object> options, final NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "registerDeviceToken", NcDomain.NcPush_RegisterDeviceToken);
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        Validate v = new Validate(cb, meta);
        // The options map is only logged here. No validator checks it, so a null or empty map
        // still reaches PushManager.
        v.setLog("options=%s", options);
        if (!v.isValid()) {
            return;
        }
        PushManager.get().registerDeviceToken(options, cb, meta);
    }

    /**
     * Local notification 메세지를 등록합니다.
     *
     * @param context Notification을 위한 Context
     * @param calendar notification 정보 알림 시작시간
     * @param notificationId 로컬푸시 등록해제와 로컬푸시 클릭 조회를 위한 LOCAL_PUSH_ID, 이값으로 기존 로컬푸시 검색 후 없다면 추가합니다.
     * @param title 로컬푸시 메시지 타이틀
     * @param message 로컬푸시 메시지 내용
     * @param iconLocalResName 로컬푸시에 표시할 아이콘 이미지, 로컬 리소스
     * @param extras 로컬 푸시에 전달할 임의의 값들, 로컬푸시 클릭시 해당 값을 획득가능하도록 Intent Extra에 담겨 전달
     * @param resultCallback 로컬푸시 결과 콜백, 로컬푸시 클릭시 콜백에 포함된 Intent 정보를 이용해 클릭액션수행, OnReceive는 Calendar.getTime으로 \<Time\>개변수를 설정하고 \<Value\>에 등록성공시 로컬 Notification idx 설정
     */
    public static void registerLocalNotificationWithCalendar(Context context, Calendar calendar, int notificationId,
                                                             String title, String message, String iconLocalResName,
                                                             Map<String, String> extras, NcCallback resultCallback) {
        registerLocalNotificationWithCalendar(context, calendar, notificationId, title, message, iconLocalResName, extras,
            resultCallback, null);
    }

    /**
     * Local notification 메세지를 등록합니다.
     *
     * @param context Notification을 위한 Context
     * @param calendar notification 정보 알림 시작시간
     * @param notificationId 로컬푸시 등록해제와 로컬푸시 클릭 조회를 위한 LOCAL_PUSH_ID, 이값으로 기존 로컬푸시 검색 후 없다면 추가합니다.
     * @param title 로컬푸시 메시지 타이틀
     * @param message 로컬푸시 메시지 내용
     * @param iconLocalResName 로컬푸시에 표시할 아이콘 이미지, 로컬 리소스
     * @param extras 로컬 푸시에 전달할 임의의 값들, 로컬푸시 클릭시 해당 값을 획득가능하도록 Intent Extra에 담겨 전달
     * @param resultCallback 로컬푸시 결과 콜백, 로컬푸시 클릭시 콜백에 포함된 Intent 정보를 이용해 클릭액션수행, OnReceive는 Calendar.getTime으로 \<Time\>개변수를 설정하고 \<Value\>에 등록성공시 로컬 Notification idx 설정
     * @param meta meta data
     */
    public static void registerLocalNotificationWithCalendar(Context context, Calendar calendar, int notificationId,
                                                             String title, String message, String iconLocalResName,
                                                             Map<String, String> extras, NcCallback resultCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "registerLocalNotificationWithCalendar",
            NcDomain.NcPush_RegisterLocalNotificationWithCalendar);
        NcCallback cb = ApiLogHelper.wrap(resultCallback, meta);
        Validate v = new Validate(cb, meta);
        // The options label in the log shows the extras map, the only map this method takes.
        v.setLog("notificationId=%d, options=%s", notificationId, extras);
        // Context, scheduled time, title, message and icon are all checked before anything is
        // scheduled. notificationId has no check, so any int, including 0 or a negative value, is
        // accepted.
        v.addValidator(new NotNullValidator("context", context));
        v.addValidator(new NotNullValidator("scheduledTime", calendar));
        v.addValidator(new NotEmptyValidator("title", title));
        v.addValidator(new NotEmptyValidator("message", message));
        // The icon name must resolve as either a mipmap or a drawable resource of the given
        // context; either resource type passes.
        v.addValidator(new ResourceValidator("iconName", iconLocalResName)
            .setContext(context)
            .addRescourceType(ResourceValidator.RESOURCE_TYPE.MIPMAP)
            .addRescourceType(ResourceValidator.RESOURCE_TYPE.DRAWABLE));

        // On failure nothing is handed to NotificationManager, so no notification is scheduled or
        // replaced.
        if (!v.isValid()) {
            return;
        }

        // NotificationManager is obtained from the same context that was checked above. A null
        // context never reaches this line.
        NotificationManager.get(context).registerLocalNotificationWithCalendar(context, calendar, notificationId, title,
            message, iconLocalResName, extras, resultCallback, meta);
    }

    /**
     * Local notification 메시지를 등록합니다.
     *
     * @param context Notification을 위한 Context
     * @param intervalSeconds 알림을 보내고자 하는 통지 시작시간, 초단위
     * @param notificationId 로컬푸시 등록해제와 로컬푸시 클릭 조회를 위한 LOCAL_PUSH_ID, 이값으로 기존 로컬푸시 검색 후 없다면 추가합니다.
     * @param title 로컬푸시 메시지 타이틀
     * @param message 로컬푸시 메시지 내용
     * @param iconLocalResName 로컬푸시에 표시할 아이콘 이미지, 로컬 리소스
     * @param extras 로컬 푸시에 전달할 임의의 값들, 로컬푸시 클릭시 해당 값을 획득가능하도록 Intent Extra에 담겨 전달
     * @param resultCallback 로컬푸시 결과 콜백, 로컬푸시 클릭시 콜백에 포함된 Intent 정보를 이용해 클릭액션수행, OnReceive는 Calendar.getTime으로 \<Time\>개변수를 설정하고 \<Value\>에 등록성공시 로컬 Notification idx 설정
     */
    public static void registerLocalNotificationWithInterval(Context context, int intervalSeconds, int notificationId,
                                                             String title, String message, String iconLocalResName,
                                                             Map<String, String> extras, NcCallback resultCallback) {
        registerLocalNotificationWithInterval(context, intervalSeconds, notificationId, title, message, iconLocalResName, extras,
            resultCallback, null);
    }

    /**
     * Local notification 메시지를 등록합니다.
     *
     * @param context Notification을 위한 Context
     * @param intervalSeconds 알림을 보내고자 하는 통지 시작시간, 초단위
     * @param notificationId 로컬푸시 등록해제와 로컬푸시 클릭 조회를 위한 LOCAL_PUSH_ID, 이값으로 기존 로컬푸시 검색 후 없다면 추가합니다.
     * @param title 로컬푸시 메시지 타이틀
     * @param message 로컬푸시 메시지 내용
     * @param iconLocalResName 로컬푸시에 표시할 아이콘 이미지, 로컬 리소스
     * @param extras 로컬 푸시에 전달할 임의의 값들, 로컬푸시 클릭시 해당 값을 획득가능하도록 Intent Extra에 담겨 전달
     * @param resultCallback 로컬푸시 결과 콜백, 로컬푸시 클릭시 콜백에 포함된 Intent 정보를 이용해 클릭액션수행, OnReceive는 Calendar.getTime으로 \<Time\>개변수를 설정하고 \<Value\>에 등록성공시 로컬 Notification idx 설정
     * @param meta meta data
     */
    public static void registerLocalNotificationWithInterval(Context context, int intervalSeconds, int notificationId,
                                                             String title, String message, String iconLocalResName,
                                                             Map<String, String> extras, NcCallback resultCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "registerLocalNotificationWithInterval",
            NcDomain.NcPush_RegisterLocalNotificationWithInterval);
        NcCallback cb = ApiLogHelper.wrap(resultCallback, meta);
        Validate v = new Validate(cb, meta);
        v.setLog("notificationId=%d, options=%s", notificationId, extras);
        // Same checks as the Calendar variant, except that no Calendar is taken. The start time
        // comes from intervalSeconds instead.
        v.addValidator(new NotNullValidator("context", context));
        v.addValidator(new NotEmptyValidator("title", title));
        v.addValidator(new NotEmptyValidator("message", message));
        v.addValidator(new ResourceValidator("iconName", iconLocalResName)
            .setContext(context)
            .addRescourceType(ResourceValidator.RESOURCE_TYPE.MIPMAP)
            .addRescourceType(ResourceValidator.RESOURCE_TYPE.DRAWABLE));
        // intervalSeconds is bounded below by 0 and has no upper bound. The value is in seconds,
        // so 3600 schedules one hour ahead.
        v.addValidator(new RangeValidator("intervalSeconds", intervalSeconds).setMin(0));

        if (!v.isValid()) {
            return;
        }

        NotificationManager.get(context).registerLocalNotificationWithInterval(context, intervalSeconds, notificationId,
            title, message, iconLocalResName, extras, resultCallback, meta);
    }

    /**
     * Push 메시지를 전달하기 위한 API 입니다.<br/>
     *
     * @param deviceToken Device token
     * @param defaultMsg 기본 메시지
     * @param isQueue Push 리트라이 처리를 위한 큐 처리 여부
     *                True : 처리
     *                False : 미처리
     */
    private static void sendPushMessage(String deviceToken, String defaultMsg, Boolean isQueue) {
        sendPushMessage(deviceToken, defaultMsg, isQueue, null);
    }

    /**
     * This goes straight to PushManager with no Validate step. deviceToken, defaultMsg and the
     * Boolean isQueue, which may be null, are passed on unchecked.
     */
    private static void sendPushMessage(String deviceToken, String defaultMsg, Boolean isQueue,
                                        MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "showNotification", NcDomain.NcPush_SendPushMessage);
        PushManager.get().sendPushMessage(deviceToken, defaultMsg, isQueue, meta);
    }

        /**
         * Back end로부터 받은 payload 정보를 이용하여 notification창을 표시합니다.
         *
         * @param context Notification을 위한 Context
         * @param msgType  Push message type에 따른 Notification 창 표시 방법 설정
         *                 LOCAL_PUSH_TYPE = 1, NEWS_PUSH_TYPE = 2
         * @param payload 푸시 메시지 내용
         * @return True : Notification 창 표시 성공
         *         False : Notification 창 표시 실패
         */
    public static boolean showNotification(Context context, int msgType, Bundle payload) {
        return showNotification(context, msgType, payload, null);
    }

    /**
     * Back end로부터 받은 payload 정보를 이용하여 notification창을 표시합니다.
     *
     * @param context Notification을 위한 Context
     * @param msgType  Push message type에 따른 Notification 창 표시 방법 설정
     *                 LOCAL_PUSH_TYPE = 1, NEWS_PUSH_TYPE = 2
     * @param payload 푸시 메시지 내용
     * @param meta meta data
     * @return True : Notification 창 표시 성공
     *         False : Notification 창 표시 실패
     */
    public static boolean showNotification(Context context, int msgType, Bundle payload, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "showNotification", NcDomain.NcPush_ShowNotification);
        // No callback exists on this path, so a validation failure surfaces only as the false
        // return.
        Validate v = new Validate(meta, false);
        v.addValidator(new NotNullValidator("context", context));
        // msgType must be 1 or 2, matching LOCAL_PUSH_TYPE and NEWS_PUSH_TYPE in the javadoc. Any
        // other value, such as 0 or 3, returns false.
        v.addValidator(new RangeValidator("type", msgType).setMin(1).setMax(2));
        v.addValidator(new NotNullValidator("payload", payload));
        // false therefore means either rejected input or a display failure from
        // NotificationManager; the caller cannot tell which.
        if (!v.isValid()) {
            return false;
        }
        return NotificationManager.get(context).showNotification(context, msgType, payload);
    }

    /**
     * Back end로부터 받은 payload 정보를 이용하여 notification창을 표시합니다.
     *
     * @param context Notification을 위한 Context
     * @param msgType  Push message type에 따른 Notification 창 표시 방법 설정
     *                 LOCAL_PUSH_TYPE = 1, NEWS_PUSH_TYPE = 2
     * @param payload 푸시 메시지 내용
     * @return True : Notification 창 표시 성공
     *         False : Notification 창 표시 실패
     */
    public static boolean showNotification(Context context, int msgType, Map<String, String> payload) {
        return showNotification(context, msgType, payload, null);
    }

    /**
     * Back end로부터 받은 payload 정보를 이용하여 notification창을 표시합니다.
     *
     * @param context Notification을 위한 Context
     * @param msgType  Push message type에 따른 Notification 창 표시 방법 설정
     *                 LOCAL_PUSH_TYPE = 1, NEWS_PUSH_TYPE = 2
     * @param payload 푸시 메시지 내용
     * @param meta meta data
     * @return True : Notification 창 표시 성공
     *         False : Notification 창 표시 실패
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static boolean showNotification(Context context, int msgType, Map<String, String> payload, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "showNotification", NcDomain.NcPush_ShowNotification);
        Validate v = new Validate(meta, false);
        v.addValidator(new NotNullValidator("context", context));
        // Same rules as the Bundle overload: context and payload must be non-null, and msgType
        // must be 1 or 2.
        v.addValidator(new RangeValidator("type", msgType).setMin(1).setMax(2));
        v.addValidator(new NotNullValidator("payload", payload));
        if (!v.isValid()) {
            return false;
        }

        // The copy must come after the null check, since constructing a HashMap from a null map
        // throws. It is a shallow copy, so the manager gets its own map rather than the caller's.
        // The raw HashMap is why the unchecked/rawtypes warnings are suppressed.
        HashMap payload0 = new HashMap<>(payload);
        return NotificationManager.get(context).showNotification(context, msgType, payload0);
    }

    /**
     * Device token을 등록해제합니다. 같은 디바이스에 다른 게임의 token이 있을 경우 본인의 token만 삭제됩니다.<br/>
     * SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.
     *
     */
    public static void unregisterDeviceToken(final NcCallback onCallback) {
        unregisterDeviceToken(onCallback, null);
    }

    /**
     * Device token을 등록해제합니다. 같은 디바이스에 다른 게임의 token이 있을 경우 본인의 token만 삭제됩니다.<br/>
     * SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.
     *
     * @param meta meta data
     */
    public static void unregisterDeviceToken(final NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "unregisterDeviceToken", NcDomain.NcPush_UnregisterDeviceToken);
        // The callback is wrapped before validation, so an early return and the manager's result
        // are both logged against the same meta.
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        if (!new Validate(cb, meta).isValid()) {
            return;
        }
        PushManager.get().unregisterDeviceToken(cb, meta);
    }

    /**
     * Local notification 메세지를 등록 해제합니다.
     *
     * @param context Notification을 위한 Context
     * @param notificationId 로컬푸시 등록해제와 로컬푸시 클릭 조회를 위한 LOCAL_PUSH_ID, 이값으로 기존 로컬푸시 검색하여 삭제
     * @param resultCallback 로컬푸시 결과 콜백, 로컬푸시 클릭시 콜백에 포함된 Intent 정보를 이용해 클릭액션수행, OnReceive는 Calendar.getTime으로 \<Time\>개변수를 설정하고 \<Value\>에 등록성공시 로컬 Notification idx 설정
     */
    public static void unregisterLocalNotification(Context context, int notificationId, NcCallback resultCallback) {
        unregisterLocalNotification(context, notificationId, resultCallback, null);
    }

    /**
     * Local notification 메세지를 등록 해제합니다.
     *
     * @param context Notification을 위한 Context
     * @param notificationId 로컬푸시 등록해제와 로컬푸시 클릭 조회를 위한 LOCAL_PUSH_ID, 이값으로 기존 로컬푸시 검색하여 삭제
     * @param resultCallback 로컬푸시 결과 콜백, 로컬푸시 클릭시 콜백에 포함된 Intent 정보를 이용해 클릭액션수행, OnReceive는 Calendar.getTime으로 \<Time\>개변수를 설정하고 \<Value\>에 등록성공시 로컬 Notification idx 설정
     * @param meta meta data
     */
    public static void unregisterLocalNotification(Context context, int notificationId, NcCallback resultCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "unregisterLocalNotification", NcDomain.NcPush_UnregisterLocalNotification);
        NcCallback cb = ApiLogHelper.wrap(resultCallback, meta);
        Validate v = new Validate(cb, meta);
        // Only context is validated. notificationId is logged and passed on as any int, and lookup
        // of the matching local push is left to NotificationManager.
        v.setLog("notificationId=%d", notificationId);
        v.addValidator(new NotNullValidator("context", context));
        if (!v.isValid()) {
            return;
        }
        // Unlike the register methods, this call hands the wrapped callback to
        // NotificationManager.
        NotificationManager.get(context).unregisterLocalNotification(context, notificationId, cb, meta);
    }

    /**
     * 채널별로 PUSH 메시지 수신 여부를 설정합니다. 최초 등록시 default값은 모든 채널 수신, Notification Center 등)<br/>
     * 등록된 device token에 대해 사용자가 지정한 채널에만 PUSH 메시지를 받도록 설정합니다.<br/>
     * SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.<br/>.<br/>
     * <p>
     * 결과코드<br/>
     * <p>
     * Case1.<br/>
     * 변경할 device token이 등록 되어 있지 않을 경우 - {@link com.sybenex.android.mop.error.NcPushError#NOT_REGISTERED_DEVICE_TOKEN_SERVICE_TYPE}<br/>.<br/>
     * <p>
     * Case2.<br/>
     * DEVICE_TOKEN_OPTIONS 형식이 맞지 않을 경우 - {@link com.sybenex.android.mop.error.NcPushError#NOT_ALLOWED_DEVICE_TOKEN_OPTION_TYPE}<br/>.<br/>
     * <p>
     * Case3.<br/>
     * DEVICE_TOKEN_OPTIONS에 잘못된 channelId가 포함된 경우 - {@link com.sybenex.android.mop.error.NcPushError#NOT_ALLOWED_DEVICE_TOKEN_SERVICE_TYPE}<br/>.<br/>
     *
     * @param options  channel options, Push 수신을 위한 옵션<br/>
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField DEVICE_TOKEN}, 디바이스 토큰
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField CHANNEL_ARRAY}, JSON Array
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField CHANNEL_ID}, 채널 ID
     *                 (Badge, Lounge, Mail, Message, Quest, Status, Trade, Wiki, Notification
     *                 Center, Whisper Message)<br/>
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField CHANNEL_IS_VALID}, 수신 여부(true,
     *                 false)<br/>
     *                 하나이상의 key를 전달해야 합니다.<br/>
     * @param onCallback result callback
     */
    public static void updateDeviceTokenOptions(Map<String, Object> options, NcCallback onCallback) {
        updateDeviceTokenOptions(options, onCallback, null);
    }

    /**
     * 채널별로 PUSH 메시지 수신 여부를 설정합니다. 최초 등록시 default값은 모든 채널 수신, Notification Center 등)<br/>
     * 등록된 device token에 대해 사용자가 지정한 채널에만 PUSH 메시지를 받도록 설정합니다.<br/>
     * SDK가 초기화된 이후 불리며, 그 외의 시점에 불리면 Exception이 발생할 수 있습니다.<br/>.<br/>
     * <p>
     * 결과코드<br/>
     * <p>
     * Case1.<br/>
     * 변경할 device token이 등록 되어 있지 않을 경우 - {@link com.sybenex.android.mop.error.NcPushError#NOT_REGISTERED_DEVICE_TOKEN_SERVICE_TYPE}<br/>.<br/>
     * <p>
     * Case2.<br/>
     * DEVICE_TOKEN_OPTIONS 형식이 맞지 않을 경우 - {@link com.sybenex.android.mop.error.NcPushError#NOT_ALLOWED_DEVICE_TOKEN_OPTION_TYPE}<br/>.<br/>
     * <p>
     * Case3.<br/>
     * DEVICE_TOKEN_OPTIONS에 잘못된 channelId가 포함된 경우 - {@link com.sybenex.android.mop.error.NcPushError#NOT_ALLOWED_DEVICE_TOKEN_SERVICE_TYPE}<br/>.<br/>
     *
     * @param options  channel options, Push 수신을 위한 옵션<br/>
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField DEVICE_TOKEN}, 디바이스 토큰
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField CHANNEL_ARRAY}, JSON Array
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField CHANNEL_ID}, 채널 ID
     *                 (Badge, Lounge, Mail, Message, Quest, Status, Trade, Wiki, Notification
     *                 Center, Whisper Message)<br/>
     *                 {@link com.sybenex.android.mop.NcConsts.KeyField CHANNEL_IS_VALID}, 수신 여부(true,
     *                 false)<br/>
     *                 하나이상의 key를 전달해야 합니다.<br/>
     * @param onCallback result callback
     * @param meta meta data
     */
    public static void updateDeviceTokenOptions(Map<String, Object> options, NcCallback onCallback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "updateDeviceTokenOptions", NcDomain.NcPush_UpdateDeviceTokenOptions);
        NcCallback cb = ApiLogHelper.wrap(onCallback, meta);
        Validate v = new Validate(cb, meta);
        // As in registerDeviceToken, options are logged but not checked here. A null map or a bad
        // channel array reaches PushManager, which reports the format errors listed above.
        v.setLog("options=%s", options);
        if (!v.isValid()) {
            return;
        }
        PushManager.get().updateDeviceTokenOptions(options, cb, meta);
    }

}
