/*
 * Carries per-call tracing state for API logging: the called class, method and domain, a
 * transaction id (tid), a uuid, an atomically incremented sequence id (sid), a sendable flag and a
 * log URL. Instances come from the static get methods, which fill in a missing tid, or from JSON
 * through fromJson and fromJsonString. Callers then chain setApiInfo and draw sequence numbers
 * with nextLogSequenceId. The tid generators share one scheme: current milliseconds followed by
 * three random digits.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaData implements Serializable {
    private static final String TAG = MetaData.class.getSimpleName();

    private String apiClass;
    private String apiMethod;
    private int apiDomain;
    private String logApiKey;

    private boolean logActivated = false;
    private String logTag;
    private String logUuid;
    private String logTid;
    private long calculableTid;
    private String scvLogUrl;
    /**
     * Atomic so that sequence ids can be drawn from several threads without duplicates; the JSON
     * factories replace it outright with one seeded from the "sid" field.
     */
    private AtomicInteger logSid = new AtomicInteger(0);
    private int nativeCallLogSid;

    /**
     * Fills logTag, not logTid, with a fresh id, so an object built this way keeps a null tid
     * until get(meta) supplies one.
     */
    public MetaData() {
        this.logTag = getNewTid();
    }

    public MetaData(String tid) {
        this.logTid = tid;
    }

    /**
     * Missing keys fall back to the org.json defaults: 0 for domain and sid, an empty string for
     * uuid, tid and scvLogUrl, and false for isSendable. An empty tid is later replaced by
     * get(meta).
     */
    public static MetaData fromJson(JSONObject metaJson) {
        if (metaJson == null) {
            return null;
        }
        MetaData meta = new MetaData();

        meta.apiDomain = metaJson.optInt("domain");
        meta.logUuid = metaJson.optString("uuid");
        meta.logTid = metaJson.optString("tid");
        meta.logSid = new AtomicInteger(metaJson.optInt("sid"));
        meta.logActivated = metaJson.optBoolean("isSendable");
        meta.scvLogUrl = metaJson.optString("scvLogUrl");

        return meta;
    }

    /**
     * Reads the same keys as fromJson. Empty input yields null, but malformed JSON is logged and
     * yields a fresh object whose tid is just the current milliseconds, without the three random
     * digits.
     */
    public static MetaData fromJsonString(String metaJson) {
        if (TextUtils.isEmpty(metaJson)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(metaJson);
            MetaData meta = new MetaData();

            meta.apiDomain = jo.optInt("domain");
            meta.logUuid = jo.optString("uuid");
            meta.logTid = jo.optString("tid");
            meta.logSid = new AtomicInteger(jo.optInt("sid"));
            meta.logActivated = jo.optBoolean("isSendable");
            meta.scvLogUrl = jo.optString("scvLogUrl");

            return meta;
        } catch (JSONException e) {
            LogUtils.e(TAG, "fromJSON JSONException", e);
        }
        return new MetaData(String.valueOf(System.currentTimeMillis()));
    }

    public static MetaData get() {
        return get(null);
    }

    /**
     * Null yields a new object with a generated tid. An existing object is returned as-is, and a
     * tid is generated only when its own is null or empty.
     */
    public static MetaData get(MetaData meta) {
        if (meta == null) {
            return new MetaData(getNewTid());
        } else {
            if (TextUtils.isEmpty(meta.logTid)) {
                meta.logTid = getNewTid(meta);
            }
            LogUtils.d(TAG, "get : " + meta.toString());
            return meta;
        }
    }

    private static String getNewTid() {
        return getNewTid(null);
    }

    /**
     * With an object, the tid is kept numerically as millis * 1000 + r and printed in decimal;
     * without one, millis is printed with r zero-padded to three digits. For millis 1234 and r 7,
     * both paths give "1234007", since r is always below 1000.
     */
    private static String getNewTid(MetaData meta) {
        if (meta != null) {
            meta.calculableTid = System.currentTimeMillis() * 1000 + new Random().nextInt(1000);
            return String.format(Locale.getDefault(), "%d", meta.calculableTid);
        }

        return String.format(Locale.getDefault(), "%d%03d", System.currentTimeMillis(), new Random().nextInt(1000));
    }

    public String getApiClass() {
        return apiClass;
    }

    public int getApiDomain() {
        return apiDomain;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    /**
     * When no tid was generated through getNewTid(meta), this lazily falls back to plain
     * milliseconds, which lack the three extra digits of the generated form.
     */
    public long getCalculableTid() {
        if (calculableTid == 0) {
            calculableTid = System.currentTimeMillis();
        }
        return calculableTid;
    }

    public String getLogApiKey() {
        return logApiKey;
    }

    public AtomicInteger getLogSid() {
        return logSid;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getLogTid() {
        return logTid;
    }

    public String getLogUuid() {
        return logUuid;
    }

    public int getNativeCallLogSid() {
        return nativeCallLogSid;
    }

    public String getScvLogUrl() {
        return scvLogUrl;
    }

    public boolean isEachLogActivated() {
        return logActivated;
    }

    /**
     * Increments before reading, so a fresh object returns 1 on its first call and one parsed with
     * sid 5 returns 6.
     */
    public int nextLogSequenceId() {
        return logSid.incrementAndGet();
    }

    public MetaData setApiInfo(String clazz, String method) {
        this.apiClass = clazz;
        this.apiMethod = method;
        return this;
    }

    public MetaData setApiInfo(String clazz, String method, int domain) {
        this.apiClass = clazz;
        this.apiMethod = method;
        this.apiDomain = domain;
        return this;
    }

    public MetaData setApiInfo(String clazz, String method, NcDomain domain) {
        this.apiClass = clazz;
        this.apiMethod = method;
        this.apiDomain = domain.getCode();
        return this;
    }

    public void setNativeCallLogSid(int nativeCallLogSid) {
        this.nativeCallLogSid = nativeCallLogSid;
    }

    @Override
    public String toString() {
        return "MetaData{" +
                "apiClass='" + apiClass + '\'' +
                ", apiMethod='" + apiMethod + '\'' +
                ", apiDomain=" + apiDomain +
                ", logApiKey='" + logApiKey + '\'' +
                ", logActivated=" + logActivated +
                ", logTag='" + logTag + '\'' +
                ", logUuid='" + logUuid + '\'' +
                ", logTid='" + logTid + '\'' +
                ", scvLogUrl='" + scvLogUrl + '\'' +
                ", logSid=" + logSid +
                '}';
    }
}
