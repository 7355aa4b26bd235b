/*
 * Holds two integer client settings, resolution and the audio-track flag. Gson maps them through
 * the "resolution" and "enable_audio_track" annotations. toJson builds an org.json object with the
 * same two keys, so both serialisations carry identical field names.
 */
package com.sybenex.android.mop.cligate.model;

import com.google.gson.annotations.SerializedName;
import com.sybenex.mplayer.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigData {
    private static final String TAG = AppConfigData.class.getSimpleName();
    @SerializedName("resolution")
    private int resolution;

    @SerializedName("enable_audio_track")
    private int enableAudio;

    public int getEnableAudio() {
        return enableAudio;
    }

    public int getResolution() {
        return resolution;
    }

    public void setEnableAudio(int enableAudio) {
        this.enableAudio = enableAudio;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = null;
        // A JSONException is only logged, so the caller gets back the partly filled object instead
        // of an exception.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("resolution", resolution);
            jsonObject.put("enable_audio_track", enableAudio);

        } catch (JSONException e) {
            LogUtils.d(TAG, "toJson : %s", e.toString());
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "AppConfigData{" +
                "resolution=" + resolution +
                ", enable_audio_track=" + enableAudio +
                '}';
    }
}
