/*
 * Builds JSON log records for API calls and events and hands each one to ConsoleManager for
 * sending. Every record has a head and a body. The head carries device, application, user filter
 * ids, section code, trace id, sequence id and timestamp. The body carries a type code plus
 * category, domain, group, name, parameters, response and success. start draws a new sequence id
 * from MetaData and stores it there so that the matching end calls reuse it, while npLogStart and
 * npLogEnd take the id from the caller. Payloads for two domains have bulky string fields
 * shortened before sending.
 */
package com.sybenex.android.mop;

import android.os.Build;
import android.text.TextUtils;

import com.sybenex.mplayer.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLogManager {
    private static final String TAG = "ApiLogManager";
    private static ApiLogManager mInstance;

    public static ApiLogManager get() {
        if (mInstance == null) {
            synchronized (ApiLogManager.class) {
                if (mInstance == null) {
                    mInstance = new ApiLogManager();
                }
            }
        }
        return mInstance;
    }

    //    SCV Object Structure
    private static JSONObject getRequestBody(SECTION section, CATEGORY category, TYPE type, int sid, MetaData metaData,
                                             String group, String name, String params, String response, Boolean success) {
        // If a JSONException occurs partway, whatever was already put is kept, so the returned
        // record may lack its body.
        JSONObject out = new JSONObject();
        try {
            out.put("head", getHead(section, sid, metaData));
            out.put("body", getBody(category, type, metaData, group, name, params, response, success));
        } catch (JSONException e) {
            LogUtils.e(TAG, "getHead JSONException", e);
        }
        return out;
    }

    private static JSONObject getHead(SECTION section, int sid, MetaData metaData) {
        JSONObject out = new JSONObject();
        JSONObject jsonDevice = new JSONObject();
        JSONObject jsonApplication = new JSONObject();
        JSONObject jsonFilter = new JSONObject();


        try {

            // The log UUID from MetaData takes precedence, and only an empty one falls back to the
            // MapManager device id.
            String did = !TextUtils.isEmpty(metaData.getLogUuid()) ? metaData.getLogUuid() : MapManager.get().getMapDeviceId();

            jsonDevice.put("id", did);
            jsonDevice.put("model", Utils.getDeviceModel());
            jsonDevice.put("runtime_platform", "Android");
            jsonDevice.put("os", "Android");
            jsonDevice.put("os_version", Build.VERSION.RELEASE);
            jsonDevice.put("country_code", NcPlatformSdk.getCountryCodeInternal());
            jsonDevice.put("timezone_offset", NcUtil.getTimeZoneOffsetInternal());

            jsonApplication.put("version", NcPlatformSdk.getAppVersionInternal());
            jsonApplication.put("sdk", "Android");
            jsonApplication.put("sdk_version", NcPlatformSdk.getSdkVersionInternal());


            // Missing ids are written as the literal string "null", so the filter block keeps all
            // four keys.
            String game_account_id = UserManager.get().getGameAccountId() != null ?
                    UserManager.get().getGameAccountId() : "null";
            String user_id = UserManager.get().getUserId() != null ?
                    UserManager.get().getUserId() : "null";
            String adid = ScvConfigManager.get().getCachedAdid() != null ?
                    ScvConfigManager.get().getCachedAdid() : "null";

            // This substitution comes after device.id was set, so it only affects the filter
            // entry.
            if (did == null)
                did = "null";


            jsonFilter.put("game_account_id", game_account_id);
            jsonFilter.put("user_id", user_id);
            jsonFilter.put("adid", adid);
            jsonFilter.put("did", did);

            out.put("section", section.get());
            out.put("tid", metaData.getLogTid());
            out.put("sid", sid);
            // The time is wall-clock milliseconds at the moment the head is built, not when the
            // logged call began.
            out.put("time", System.currentTimeMillis());
            out.put("device", jsonDevice);
            out.put("filter", jsonFilter);
            out.put("application", jsonApplication);

            LogUtils.d(TAG, "getHead(" + ScvConfigManager.get().getCachedAdid() + "): " + out);

        } catch (JSONException e) {
            LogUtils.e(TAG, "getHead JSONException", e);
        }
        return out;
    }

    private static JSONObject getBody(CATEGORY category, TYPE type, MetaData metaData,
                                      String group, String name, String params, String response, Boolean success) {
        JSONObject out = new JSONObject();
        JSONObject jsonbody = new JSONObject();
        try {
            jsonbody.put("category", category.get());
            // The domain is included only when it is positive, and it is stored as a string rather
            // than a number.
            if (metaData.getApiDomain() > 0) {
                jsonbody.put("domain", String.valueOf(metaData.getApiDomain()));
            }

            // Group and name come from MetaData's API class and method unless the caller gives at
            // least one of them. The npLog methods pass their own values, and the native methods
            // pass null for both.
            if (TextUtils.isEmpty(group) && TextUtils.isEmpty(name)) {
                jsonbody.put("group", metaData.getApiClass());
                jsonbody.put("name", metaData.getApiMethod());
            } else {
                jsonbody.put("group", group);
                jsonbody.put("name", name);
            }

            // Parameters and response arrive as pre-escaped strings. Request records leave
            // response and success null, and response records leave parameters null; org.json
            // drops keys whose value is null.
            jsonbody.put("parameters", params);
            jsonbody.put("response", response);
            jsonbody.put("success", success);

            out.put("type", type.get());
            out.put("data", jsonbody);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getBody JSONException", e);
        }
        return out;
    }

    private static JSONObject lessenJsonValue(JSONObject jsonObject, String[] keys) {
        JSONObject result;
        try {
            // Round-tripping through toString makes a separate copy, so truncation never alters
            // the caller's object.
            result = new JSONObject(jsonObject.toString());
            String text;
            for (String key : keys) {
                if (result.has(key) && result.get(key) instanceof String) {
                    text = result.getString(key);
                    // A string over ten characters keeps its first ten plus "...", so
                    // "abcdefghijkl" becomes "abcdefghij...". Non-string values and short strings
                    // pass through unchanged.
                    if (text != null && text.length() > 10) {
                        text = text.substring(0, 10);
                        text = text.concat("...");
                        result.put(key, text);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "lessenJsonValue JSONException", e);
            // On failure the original object is returned untouched.
            return jsonObject;
        }
        return result;
    }

    private static JSONObject getFinedContent(int domain, JSONObject jsonObject) {
        // An unrecognised domain gives null here, and its content is then logged unchanged.
        NcDomain mPlatformDomain = NcDomain.valueOf(domain);
        if (mPlatformDomain == null) {
            return jsonObject;
        }
        String[] keyArray = null;
        switch (mPlatformDomain) {
            // Only these two domains are shortened, on the resource key and the image key
            // respectively. Every other domain keeps its full content.
            case NcUtil_GetDevicelResource:
                keyArray = new String[]{"resource"};
                break;
            case NcUser_UploadMyProfileImage:
                keyArray = new String[]{"image"};
                break;
            default:
                return jsonObject;
        }
        return lessenJsonValue(jsonObject, keyArray);
    }

    private void send(JSONObject content, MetaData metaData) {
        ConsoleManager.get().send(content, metaData);
    }

    void end(MetaData metaData) {
        // This overload and the next one check activation themselves. The boolean overload, start,
        // event and the npLog methods send whenever metaData is non-null, which leaves the
        // activation check to callers such as ApiLogHelper.
        if (!isActive(metaData)) {
            return;
        }
        if (metaData == null) {
            return;
        }

        // Marks a native call as finished successfully with no response payload, reusing the sid
        // stored by start.
        send(getRequestBody(SECTION.NATIVE, CATEGORY.RESPONSE, TYPE.API_LOG, metaData.getNativeCallLogSid(), metaData,
                null, null,
                null, null, true), metaData);
    }

    void end(Object data, MetaData metaData) {
        if (!isActive(metaData)) {
            return;
        }
        if (metaData == null) {
            return;
        }
        // Any object is turned into escaped JSON text by Utils, and success is always recorded as
        // true.
        send(getRequestBody(SECTION.NATIVE, CATEGORY.RESPONSE, TYPE.API_LOG, metaData.getNativeCallLogSid(), metaData,
                null, null, null,
                Utils.getJsonEscapedString(data), true), metaData);
    }

    void end(boolean result, JSONObject content, MetaData metaData) {
        if (metaData == null) {
            return;
        }
        // The result flag becomes the success field. The content is shortened by domain before it
        // is escaped.
        content = getFinedContent(metaData.getApiDomain(), content);
        send(getRequestBody(SECTION.NATIVE, CATEGORY.RESPONSE, TYPE.API_LOG, metaData.getNativeCallLogSid(), metaData,
                null, null, null,
                Utils.getJsonEscapedString(content),
                result), metaData);
    }

    public void start(JSONObject content, MetaData metaData) {
        if (metaData == null) {
            return;
        }
        // Each start takes a fresh sequence id and records it on metaData, so start must come
        // before the matching end. A second start on the same metaData replaces the id that the
        // end calls will use.
        int nextSid = metaData.nextLogSequenceId();
        metaData.setNativeCallLogSid(nextSid);

        content = getFinedContent(metaData.getApiDomain(), content);

        send(getRequestBody(SECTION.NATIVE, CATEGORY.REQUEST, TYPE.API_LOG, nextSid, metaData,
                null, null, Utils.getJsonEscapedString(content),
                null, null), metaData);
    }

    public void event(MetaData metaData, String[] key, Object... value) {
        if (metaData == null) {
            return;
        }
        JSONObject eventContent = new JSONObject();
        if (key != null && value != null) {
            try {
                // Keys and values pair by index, so value needs at least as many entries as key. A
                // null value omits its key, and other values are stored through toString.
                for (int index = 0; index < key.length; index++) {
                    String k = key[index];
                    Object v = value[index];
                    if (v != null) {
                        eventContent.put(k, v.toString());
                    }
                }

            } catch (JSONException e) {
                LogUtils.e(TAG, "event JSONException", e);
            }
        }
        eventContent = getFinedContent(metaData.getApiDomain(), eventContent);

        // Event records use the request category, the event-log type and a fixed sid of 1 rather
        // than a drawn sequence id.
        send(getRequestBody(SECTION.NATIVE, CATEGORY.REQUEST, TYPE.EVENT_LOG, 1, metaData,
                null, null, Utils.getJsonEscapedString(eventContent),
                null, null), metaData);
    }


    public boolean isActive(MetaData metaData) {
        if (metaData == null) {
            return false;
        }
        // A per-call activation flag overrides everything else. Otherwise logging needs an
        // application context and then follows ConsoleManager's status for this metaData.
        if (metaData.isEachLogActivated()) {
            return true;
        }

        if (NcPlatformSdk.getApplicationContext() == null) {
            return false;
        }

        return ConsoleManager.get().getActivationStatus(metaData);
    }

    /**
     * The caller supplies the sid, group and name, so the matching npLogEnd must be given the same
     * sid to pair with this request.
     */
    public void npLogStart(int sid, String group, String name, JSONObject params, MetaData metaData) {
        if (metaData == null) {
            return;
        }
        params = getFinedContent(metaData.getApiDomain(), params);
        send(getRequestBody(SECTION.NP, CATEGORY.REQUEST, TYPE.API_LOG, sid, metaData,
                group, name, Utils.getJsonEscapedString(params),
                null, null), metaData);
    }

    public void npLogEnd(int sid, String group, String name, boolean result, JSONObject content, MetaData metaData) {
        if (metaData == null) {
            return;
        }
        content = getFinedContent(metaData.getApiDomain(), content);
        send(getRequestBody(SECTION.NP, CATEGORY.RESPONSE, TYPE.API_LOG, sid, metaData,
                group, name, null,
                Utils.getJsonEscapedString(content),
                result), metaData);
    }

    /**
     * Category codes written into the body are 1 for a request and 2 for a response.
     */
    enum CATEGORY {
        REQUEST(1),
        RESPONSE(2);

        final int nativeInt;

        CATEGORY(int i) {
            this.nativeInt = i;
        }

        public int get() {
            return this.nativeInt;
        }
    }

    /**
     * Type codes written into the body are 100 for an API call and 200 for an event.
     */
    enum TYPE {
        API_LOG(100),
        EVENT_LOG(200);

        final int nativeInt;

        TYPE(int i) {
            this.nativeInt = i;
        }

        public int get() {
            return this.nativeInt;
        }
    }

    /**
     * Section codes written into the head are 100 for NP, 200 for native and 300 for engine.
     */
    enum SECTION {
        NP(100),
        NATIVE(200),
        ENGINE(300);

        final int nativeInt;

        SECTION(int i) {
            this.nativeInt = i;
        }

        public int get() {
            return this.nativeInt;
        }
    }
}
