/*
 * Holds process-wide logging settings and decides for each call whether a log may be sent.
 * initialize stores the context, API key and config. It then either uses engine mode or fetches a
 * policy through ScvConfigManager, and marks the manager initialized on success. send checks
 * activation, writes the tag into the payload's head and posts it with ConsoleHttp. Activation
 * checks made after initialization may start an asynchronous policy refresh.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsoleManager {

    private static ConsoleManager mInstance;

    /**
     * This value is copied into each payload's "head" when it is set.
     */
    private String mTag = null;
    /**
     * When true, activation comes from each MetaData's own flag and no policy is fetched.
     */
    private boolean mByEngine = false;
    /**
     * In policy mode only a successful policy fetch sets this, and refresh checks run only when it
     * is true.
     */
    private boolean mInitialized = false;

    private Context mContext;

    private String mApiKey;
    private String mScvConfigServerHost;

    private static final String TAG = ConsoleManager.class.getSimpleName();

    private void activate(NcCallback callback, MetaData meta) {
        ScvConfigManager.get().getPolicy(callback, meta);
    }

    /**
     * Double-checked lazy singleton: the first call creates the instance and later calls return
     * it.
     */
    public static ConsoleManager get(){
        if(mInstance == null){
            synchronized (ConsoleManager.class){
                if(mInstance == null){
                    mInstance = new ConsoleManager();
                }
            }
        }
        return mInstance;
    }
    
    public boolean getActivationStatus() {
        return getActivationStatus(new MetaData());
    }

    boolean getActivationStatus(MetaData meta) {
        // In engine mode a null meta gives false. In policy mode ScvConfigManager decides.
        boolean result = false;
        if (mByEngine) {
            if (meta != null) {
                result = meta.isEachLogActivated();
            }
        } else {
            result = ScvConfigManager.get().isActivatedByPolicy(meta);
            if (mInitialized) {
                // Begin refresh policy check
                if (!ScvConfigManager.get().checkDuringRefreshPolicy() && ScvConfigManager.get().needToRefreshPolicy()) {
                    ScvConfigManager.get().getLastUpdatedTime(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            if (ncResult.isSucceed()) {
                                JSONObject data = ncResult.getData();
                                boolean value = data.optBoolean("policy_changed");
                                if (value) {
                                    ScvConfigManager.get().getPolicy(new NcCallback() {
                                        @Override
                                        public void onCompleted(NcResult ncResult) {
                                            LogUtils.d(TAG, "getPolicy is succeed: " + ncResult.isSucceed());
                                            if (ncResult.isSucceed()) {
                                                JSONObject data = ncResult.getData();
                                                LogUtils.d(TAG, "getPolicy: " + data);
                                            }
                                        }
                                    }, meta);
                                }
                            }
                        }
                    }, meta);
                }
            }
        }

        LogUtils.d(TAG, "[activation (" + mInitialized + ")]"
                + (meta != null ? (NcDomain.valueOf(meta.getApiDomain()) != null ? NcDomain.valueOf(meta.getApiDomain()).name()
                                                                                 : "getDomain is null")
                                : "meta is null")
                + " || " + (result));

        return result;
    }

    String getApiKey() {
        return mApiKey;
    }

    boolean getByEngine() {
        return mByEngine;
    }

    Context getContext() {
        return mContext;
    }

    String getScvConfigServerHost() {
        return mScvConfigServerHost;
    }

    String getTag() {
        return mTag;
    }

    void initialize(Context context, String apiKey, String scvConfigServerHost, Map<String, Object> cofig, final NcCallback callback, final MetaData meta) {
        // Keeps the application context, from which ConsoleHttp later builds its queue.
        mContext = context.getApplicationContext();
        mApiKey = apiKey;
        mScvConfigServerHost = scvConfigServerHost;
        // A key whose value has the wrong type is ignored and leaves the current setting in place.
        if(cofig != null) {
            if(cofig.containsKey("tag") && cofig.get("tag") instanceof String) {
                mTag = (String) cofig.get("tag");
            }
            if(cofig.containsKey("by_engine") && cofig.get("by_engine") instanceof Boolean) {
                mByEngine = (boolean) cofig.get("by_engine");
            }
        }
        if (!mByEngine) {
            activate(new NcCallback() {
                @Override
                public void onCompleted(NcResult ncResult) {
                    // If the fetch fails, the manager stays uninitialized and refresh checks stay
                    // off, but the callback still receives the result.
                    mInitialized = ncResult.isSucceed() ? true : false;
                    callback.onCompleted(ncResult);
                }
            }, meta);
        } else {
            // Engine mode skips the policy fetch and reports success at once.
            mInitialized = true;
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }

    void send(JSONObject data, MetaData meta) {
        if (getActivationStatus(meta)) {
            try {
                // If the payload has no "head", the error is logged and the log is still sent,
                // only without the tag.
                JSONObject head = data.getJSONObject("head");
                if (mTag != null) {
                    head.put("tag", mTag);
                }
            } catch (JSONException jsonE) {
                LogUtils.e(TAG, "JSONException ", jsonE);
            }
            // The meta's log URL is used only when its each-log flag is set and the URL is
            // non-empty. Otherwise the URL comes from ScvConfigManager.
            ConsoleHttp.send(meta != null && meta.isEachLogActivated() && !TextUtils.isEmpty(meta.getScvLogUrl()) ? meta.getScvLogUrl() : ScvConfigManager.get().getScvLogServerUrl(), data, new ConsoleHttp.ResponseHandler() {
                @Override
                public void onResponse(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        LogUtils.d(TAG, result);
                    }
                }
            });
            // This is logged right after queueing, before the asynchronous response arrives.
            LogUtils.d(TAG, "[Send]" + data.toString());
        }
    }
}
