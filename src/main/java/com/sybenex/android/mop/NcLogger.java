/*
 * Static entry points for the app's MAP logs. Each one forwards to the single MapManager, which
 * holds the tags (store, user, group) and does the sending. Tags set here tag the logs that
 * MapManager sends afterwards.
 */
package com.sybenex.android.mop;

import java.util.Map;

import org.json.JSONObject;

/**
 * The app's MAP logs: custom events, session start and end, campaign clicks, and the user, group
 * and store that tag them.
 */
public class NcLogger {

    public static void setStore(String store) {
        MapManager.get().setStore(store);
    }

    public static void setUserId(String userId) {
        MapManager.get().setUserId(userId);
    }

    /**
     * The group is the first value, tagged with the second when it is given.
     */
    public static void setUserGroup(String userGroup, String tag) {
        // For example, setUserGroup("vip", "kr") stores "vip:kr", and setUserGroup("vip", null)
        // stores "vip".
        MapManager.get().setUserGroup(tag == null ? userGroup : userGroup + ":" + tag);
    }

    /**
     * An event with up to three more keys and its parameters; sendable false keeps it off the
     * wire.
     */
    public static void sendCustomLog(String name, String category, String key3, String key4, String key5,
                                     Map<String, String> params, String key6, boolean sendable) {
        // Returns before any keys are built, so nothing reaches MapManager.
        if (!sendable) {
            return;
        }
        JSONObject keys = new JSONObject();
        try {
            // putOpt skips null values, so only the keys that were given appear. The exception is
            // ignored, so bad keys still leave a send.
            keys.putOpt("key3", key3).putOpt("key4", key4).putOpt("key5", key5).putOpt("key6", key6);
        } catch (org.json.JSONException ignored) {
        }
        MapManager.get().sendCustomLog(name, category, keys, params);
    }

    public static void sendStartLog(String key1, String key2) {
        MapManager.get().sendSessionLog("start", key1, key2);
    }

    public static void sendEndLog(String key1, String key2) {
        MapManager.get().sendSessionLog("end", key1, key2);
    }

    public static void sendCampaignClickLog(String campaignId) {
        MapManager.get().sendCampaignClickLog(campaignId);
    }
}
