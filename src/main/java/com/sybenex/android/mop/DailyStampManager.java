/*
 * Sends the daily stamp dashboard, reward-claim and policy requests for the signed-in user and
 * reports each outcome through an NcCallback. All three request methods follow the same path. They
 * read the stored session and a user id, chosen by NcEnvironment as either the user id or the game
 * account id. When either value is empty they hand off to logoutInternalWithCallback and send
 * nothing. Otherwise they build an NcJSONObject of parameters and pass it to the matching
 * DailyStampRequest call. Failures go through checkSessionError before becoming an error result,
 * and successes wrap the response data.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.DailyStampRequest;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

class DailyStampManager extends BaseManager {

    private static final String	TAG					= DailyStampManager.class.getSimpleName();

    private static DailyStampManager mInstance		= null;

    /**
     * Creates the shared instance on the first call; the second null check inside the lock stops
     * two threads that both saw null from each building one.
     */
    static DailyStampManager get() {
        if (mInstance == null) {
            synchronized (DailyStampManager.class) {
                if (mInstance == null) {
                    mInstance = new DailyStampManager();
                }
            }
        }
        return mInstance;
    }

    private DailyStampManager() {
        super();
    }

    /**
     * Asks for the user's dashboards. Both arguments are optional: a null dailyDashIdList leaves
     * out the id key, and a null rewardsParams adds nothing. Every element of the list must be
     * non-null, because each one is unboxed. Example: ids [3, 7] with rewardsParams {"lang":"en"}
     * give {"daily_dash_id_list":[3,7],"lang":"en"}.
     */
    void getMyDashboards(List<Integer> dailyDashIdList, Map<String, Object> rewardsParams, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();

        String userId;
        // The environment decides which identity counts as being logged in; only its emptiness is
        // checked here, and it is not sent in the parameters.
        if (NcEnvironment.get().isBasedOnUserId()) {
            userId = UserManager.get().getUserId();
        } else {
            userId = UserManager.get().getGameAccountId();
        }

        // Without both a session and an id the request cannot be authenticated, so the callback
        // goes to the logout path instead of the server.
        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(userId)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcJSONObject params = new NcJSONObject();
        if (dailyDashIdList != null) {
            JSONArray dailyDashIdJsonArray = new JSONArray();
            for (Integer item : dailyDashIdList) {
                dailyDashIdJsonArray.put(item.intValue());
            }

            params.put("daily_dash_id_list", dailyDashIdJsonArray);
        }

        // Caller entries are copied after the id list, so a rewardsParams key named
        // "daily_dash_id_list" replaces the array built above.
        if (rewardsParams != null) {
            Set<String> keys = rewardsParams.keySet();
            for (String k: keys) {
                params.put(k, rewardsParams.get(k));
            }
        }

        LogUtils.d(TAG, "getMyDashboards params=%s", params);
        DailyStampRequest.getMyDashboards(params, session, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                LogUtils.d(TAG, "error %s", response);
                // The session check runs first, and the error result is built from the response it
                // hands back, which can differ from the one received here.
                checkSessionError(response, new BaseManager.CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse errorResponse) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), errorResponse));
                        }
                    }
                }, meta);
                return;
            }

            @Override
            public void onResponse(HttpResponse response) {
                // The response data is passed on as the success payload without inspection; a null
                // callback means the outcome is dropped.
                NcJSONObject data = response.getData();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        }).execute(meta);
    }

    /**
     * Claims rewards. targetRewards must be non-null because it is iterated directly. Each element
     * must be a Map, which is converted to a JSON object. The first element that is not a Map ends
     * the call with INVALID_PARAMETER before any request is sent. Example: [{"id":1}, "x"] reports
     * the error and sends nothing.
     */
    void takeRewards(List<Object> targetRewards, Map<String, Object> rewardsParams, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        String userId;
        if (NcEnvironment.get().isBasedOnUserId()) {
            userId = UserManager.get().getUserId();
        } else {
            userId = UserManager.get().getGameAccountId();
        }

        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(userId)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcJSONObject params = new NcJSONObject();
        JSONArray targetRewardArray = new JSONArray();
        for (Object item : targetRewards) {
            // The check runs element by element, so the error can come after earlier maps have
            // already been converted; those partial results are discarded.
            if (!(item instanceof Map)) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PARAMETER, "targetRewards should be Map."));
                }
                return;
            }

            targetRewardArray.put(new NcJSONObject((Map<String, Object>) item));
        }

        // The key is always present; an empty targetRewards list sends an empty array.
        params.put("user_non_providing_reward_list", targetRewardArray);

        // Copied after the reward list, so a rewardsParams key "user_non_providing_reward_list"
        // overrides it.
        if (rewardsParams != null) {
            Set<String> keys = rewardsParams.keySet();
            for (String k: keys) {
                params.put(k, rewardsParams.get(k));
            }
        }

        LogUtils.d(TAG, "takeRewards params=%s", params);
        DailyStampRequest.takeRewards(params, session, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                LogUtils.d(TAG, "error %s", response);
                checkSessionError(response, new BaseManager.CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse errorResponse) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), errorResponse));
                        }
                    }
                }, meta);
                return;
            }

            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        }).execute(meta);
    }

    /**
     * Requests the stamp policy. "is_compact" is always sent, and the id list is added only when
     * it is non-null. Example: isCompact true with ids [5] gives
     * {"is_compact":true,"daily_dash_id_list":[5]}. No caller-supplied extra parameters are
     * accepted here.
     */
    void getPolicyInfo(boolean isCompact, List<Integer> dailyDashIdList, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();

        String userId;
        if (NcEnvironment.get().isBasedOnUserId()) {
            userId = UserManager.get().getUserId();
        } else {
            userId = UserManager.get().getGameAccountId();
        }

        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(userId)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcJSONObject params = new NcJSONObject();
        params.put("is_compact", isCompact);
        if (dailyDashIdList != null) {
            JSONArray dailyDashIdJsonArray = new JSONArray();
            for (Integer item : dailyDashIdList) {
                dailyDashIdJsonArray.put(item.intValue());
            }

            params.put("daily_dash_id_list", dailyDashIdJsonArray);
        }

        LogUtils.d(TAG, "getPolicyInfo params=%s", params);
        DailyStampRequest.getPolicyInfo(params, session, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                LogUtils.d(TAG, "error %s", response);
                // As in the other requests, the error result comes from the response returned by
                // checkSessionError.
                checkSessionError(response, new BaseManager.CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse errorResponse) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), errorResponse));
                        }
                    }
                }, meta);
                return;
            }

            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        }).execute(meta);
    }
}
