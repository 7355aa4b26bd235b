/*
 * Builds each MAP log as a JSON body with its own fields, and send then adds the shared ones
 * before posting it with an app token and the MAP log timeout. The store, user id and user group
 * are kept in fields and read at send time, so a setter affects only logs sent after it. Results
 * are only logged, never reported to the caller.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Sends the MAP logs (custom, session start and end, campaign and push logs) to the API server,
 * each tagged with this install's MAP device id, the store, and the user and group that the app
 * set. Nothing is sent while enable_map_log is off.
 */
class MapManager {
    private static final String TAG = MapManager.class.getSimpleName();
    static final String LOG_PATH = "/map/v1.0/logs";

    private static final MapManager mInstance = new MapManager();

    /**
     * These are set by the app. Until they are set, null is what goes into each log.
     */
    private String mStore;
    private String mUserId;
    private String mUserGroup;

    static MapManager get() {
        return mInstance;
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    synchronized String getMapDeviceId() {
        Context context = NcPlatformSdk.getApplicationContext();
        // Without an application context, no id is made and null is returned.
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("ncmop_map", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("map_device_id", null);
        // synchronized keeps two first calls from making two ids. apply writes the in-memory
        // preferences at once, so later reads see the id before it is saved to disk.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("map_device_id", deviceId).apply();
        }
        return deviceId;
    }

    void setStore(String store) {
        mStore = store;
    }

    void setUserId(String userId) {
        mUserId = userId;
    }

    void setUserGroup(String userGroup) {
        mUserGroup = userGroup;
    }

    void sendCustomLog(String name, String category, JSONObject keys, Map<String, String> params) {
        NcJSONObject log = new NcJSONObject();
        log.put("name", name);
        log.put("category", category);
        log.put("keys", keys);
        // A null params map stays null rather than becoming an empty object.
        log.put("params", params == null ? null : new JSONObject(params));
        send("custom", log, MetaData.get());
    }

    void sendSessionLog(String type, String key1, String key2) {
        NcJSONObject log = new NcJSONObject();
        log.put("key1", key1);
        log.put("key2", key2);
        send(type, log, MetaData.get());
    }

    void sendCampaignClickLog(String campaignId) {
        NcJSONObject log = new NcJSONObject();
        log.put("campaign_id", campaignId);
        send("campaign_click", log, MetaData.get());
    }

    void sendCampaignViewLog(String campaignId, long displayedDuration, String placement, MetaData metaData) {
        NcJSONObject log = new NcJSONObject();
        log.put("campaign_id", campaignId);
        log.put("duration", displayedDuration);
        log.put("placement", placement);
        send("campaign_view", log, metaData);
    }

    void queuePushLog(String pushId, String action, MetaData metaData) {
        NcJSONObject log = new NcJSONObject();
        log.put("push_id", pushId);
        log.put("action", action);
        // A push log with no MetaData falls back to MetaData.get().
        send("push", log, metaData == null ? MetaData.get() : metaData);
    }

    private void send(String type, NcJSONObject log, MetaData metaData) {
        // Checked before any field is added, so while logging is off or the SDK is not
        // initialized, the log is dropped without a request.
        if (!NcEnvironment.get().getEnableMapLog() || !NcPlatformSdk.isInitialized()) {
            return;
        }
        log.put("type", type);
        // The time is the device clock in milliseconds when the log is sent, not when it was
        // built.
        log.put("device_id", getMapDeviceId());
        log.put("store", mStore);
        log.put("user_id", mUserId);
        log.put("user_group", mUserGroup);
        log.put("time", System.currentTimeMillis());

        // Method code 1 is used, signed with an APP token that carries no value, and the request
        // uses the MAP-log timeout instead of the default.
        new NcHttpRequest(1, LOG_PATH, log, new NcAccessToken(NcAccessToken.Type.APP, null), null, null,
                NcEnvironment.get().getApiGateMapLogTimeout(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                LogUtils.d(TAG, "send[type=%s] done", type);
            }

            @Override
            public void onError(HttpResponse response) {
                LogUtils.w(TAG, "send[type=%s] failed : %s", type, response.getError());
            }
        }).executeMapRequest(metaData);
    }
}
