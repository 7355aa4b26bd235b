/*
 * Wraps payment HTTP calls in two styles. The NcCallback methods build a JSON body, often with ids
 * from NcPreference or NcEnvironment followed by the caller's extra entries, and call a
 * PaymentRequest helper with the stored session. They report either the response data or an error
 * built from meta's API domain. The Listener methods build NcHttpRequest objects directly, using a
 * token from makeNcAccessToken, and forward the raw HttpResponse. In both styles an error response
 * goes through checkSessionError first, and only then reaches the caller.
 */
package com.sybenex.android.mop;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.PaymentRequest;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonPaymentApiManager extends BaseManager {
    static private final String TAG = CommonPaymentApiManager.class.getSimpleName();

    /**
     * Lazily created, single shared instance returned by get(); the constructor does no setup.
     */
    static private CommonPaymentApiManager mInstance;

    /**
     * Package-private double-checked lazy creation, so only code in this package obtains the
     * instance.
     */
    static CommonPaymentApiManager get() {
        if(mInstance == null)
            synchronized (CommonPaymentApiManager.class) {
                if (mInstance == null)
                    mInstance = new CommonPaymentApiManager();
            }
        return mInstance;
    }

    private CommonPaymentApiManager() {
    }

    /**
     * The goods keys list becomes a JSON array under pg_goods_keys next to the environment's
     * pg_id. A null param adds nothing, and a null callback silently drops the result. meta is
     * dereferenced on the error path to get the API domain.
     */
    void getItemQuotas(List<String> goodsKeys, Map<String, Object> param, final NcCallback callback, final MetaData meta) {
        NcJSONObject json = new NcJSONObject();
        json.put("pg_id", NcEnvironment.get().getPgId());
        json.put("pg_goods_keys", new JSONArray(goodsKeys));

        // Caller entries are put after the fixed fields, one key at a time, using the map's own
        // key set.
        if (param != null){
            for (String k : param.keySet()) {
                json.put(k, param.get(k));
            }
        }

        PaymentRequest.getItemQuota(json, NcPreference.getSession(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                if (callback !=null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(res.getData()));
                }
            }

            @Override
            public void onError(final HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback !=null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }

                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Sends an empty JSON body, so the request is identified only by the stored session passed
     * alongside it.
     */
    void getLimits(final NcCallback callback, final MetaData meta) {
        NcJSONObject json = new NcJSONObject();

        PaymentRequest.getLimits(json, NcPreference.getSession(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                if (callback !=null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(res.getData()));
                }
            }

            @Override
            public void onError(final HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback !=null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }

                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Starts the body with the stored game account id and then appends any caller entries; it
     * follows the same success and error handling as getItemQuotas.
     */
    void getMyLimit(Map<String, Object> param, final NcCallback callback, final MetaData meta) {
        NcJSONObject json = new NcJSONObject();
        json.put("game_account_id", NcPreference.getGameAccountId());

        if (param != null){
            for (String k : param.keySet()) {
                json.put(k, param.get(k));
            }
        }

        PaymentRequest.getMyLimit(json, NcPreference.getSession(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                if (callback !=null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(res.getData()));
                }
            }

            @Override
            public void onError(final HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback !=null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }

                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Unlike the other callback methods, this one checks the session first. With no stored session
     * it calls logoutInternalWithCallback and sends no request. The caller's JSON param, start and
     * size go to the request unchanged.
     */
    void getMyWareHouseItems(JSONObject param, int start, int size, final NcCallback callback, final MetaData meta) {
        String sessionKey = NcPreference.getSession();
        if(TextUtils.isEmpty(sessionKey)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        PaymentRequest.getMyWareHouseItems(param, start, size, sessionKey, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                if (callback !=null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(res.getData()));
                }
            }

            @Override
            public void onError(final HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback !=null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }

                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Builds a GET query from the param's keys in the order the iterator yields them. For example,
     * a="x y" and b=1 give /mpay/v1.0/payment/try?a=x%20y&b=1. An empty param leaves the path
     * ending in a bare "?".
     */
    void getPaymentInfo(final NcJSONObject param, final BaseHttpRequest.Listener listener, final MetaData meta) {
        String path = "/mpay/v1.0/payment/try";

        StringBuilder pathAndParams = new StringBuilder(path);
        pathAndParams.append("?");

        for (Iterator<String> iter = param.keys(); iter.hasNext(); ) {
            String key = iter.next();
            // Keys that are null or empty are skipped entirely, and no name or value is written
            // for them.
            if (!TextUtils.isEmpty(key)) {
                pathAndParams.append(Uri.encode(key));
                pathAndParams.append("=");
                // opt returns the stored value, whose string form is encoded and appended.
                pathAndParams.append(Uri.encode(String.valueOf(param.opt(key))));
                // The "&" separator depends only on whether more keys follow, not on whether the
                // next key will be skipped.
                if (iter.hasNext()) {
                    pathAndParams.append("&");
                }
            }
        }

        // method 0: GET
        NcHttpRequest req = new NcHttpRequest(0, pathAndParams.toString(), null, makeNcAccessToken(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                if (listener != null) {
                    listener.onResponse(res);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // Error responses are passed through checkSessionError with meta first, and only
                // its resulting response is forwarded to the listener's onError.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (listener != null) {
                            listener.onError(response);
                        }
                    }

                }, meta);
            }
        });
        req.execute(meta);
    }

    /**
     * Returns null when no session is stored, so the requests built here then go out without an
     * access token.
     */
    NcAccessToken makeNcAccessToken() {
        String sessionKey = NcPreference.getSession();
        if(TextUtils.isEmpty(sessionKey)) {
            return null;
        }

        return new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
    }

    /**
     * The body carries limit_id and the stored game account id, followed by any caller entries.
     * Results are reported like getMyLimit.
     */
    void registerMyLimit(String limitId, Map<String, Object> param, final NcCallback callback, final MetaData meta) {
        NcJSONObject json = new NcJSONObject();
        json.put("limit_id", limitId);
        json.put("game_account_id", NcPreference.getGameAccountId());

        if (param != null){
            for (String k : param.keySet()) {
                json.put(k, param.get(k));
            }
        }

        PaymentRequest.registerMyLimit(json, NcPreference.getSession(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                if (callback !=null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(res.getData()));
                }
            }

            @Override
            public void onError(final HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback !=null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }


                }, meta);
            }
        }).execute(meta);
    }

    /**
     * POSTs param to a path supplied by the caller. The request is configured with setRetry(2)
     * before anything else happens.
     */
    void requestPayComplete(final NcJSONObject param, final BaseHttpRequest.Listener listener, String path, final MetaData meta) {
        // method 1: POST
        NcHttpRequest req = new NcHttpRequest(1, path, param, makeNcAccessToken(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                if (listener != null) {
                    listener.onResponse(res);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (listener != null) {
                            listener.onError(response);
                        }
                    }

                }, meta);
            }
        });
        req.setRetry(2);

        // When the force-error flag is set, the request is never executed. A listener, if present,
        // receives a built UNAVAILABLE_SERVER error response instead, and without a listener the
        // method just returns.
        try {
            if(NcPlatformSdk.isForceErrorPayComplete()) {
                if (listener != null) {
                    NcError.Error error = NcError.Error.UNAVAILABLE_SERVER;
                    NcJSONObject errorObject = NcError.buildErrorJsonObject(error, "Force error PayComplete.");

                    // The synthetic response wraps the unsent request and the error JSON, so the
                    // listener sees it as an ordinary error response.
                    HttpResponse response = new HttpResponse(req, null, errorObject);
                    listener.onError(response);
                }

                return;
            }
        } catch(Exception e) {
            LogUtils.w(TAG, "ForceErrorPayComplete error.");
        }
        req.execute(meta);
    }

    /**
     * POSTs param to the fixed /mpay/v1.0/payment path. Unlike requestPayComplete, it sets no
     * retry and has no force-error hook.
     */
    void requestPayTry(final NcJSONObject param, final BaseHttpRequest.Listener listener, final MetaData meta) {
        NcHttpRequest req = new NcHttpRequest(1, "/mpay/v1.0/payment", param, makeNcAccessToken(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                if (listener != null) {
                    listener.onResponse(res);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (listener != null) {
                            listener.onError(response);
                        }
                    }

                }, meta);
            }
        });
        req.execute(meta);
    }
}
