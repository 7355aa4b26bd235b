/*
 * Wraps the guardian requests of GuardianRequest behind one shared instance. Each method builds a
 * request whose listener turns an HttpResponse into an NcResult and hands it to the callback, then
 * executes the request with the same meta. An error becomes a result built with meta's API domain,
 * and a success becomes a result carrying the response data. A null callback is skipped, but meta
 * is used both to execute the request and to build errors.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.GuardianRequest;
import com.sybenex.android.mop.utils.NcResultBuilder;

class GuardianManager {

    private static final String TAG = GuardianManager.class.getSimpleName();

    /**
     * The static initializer calls get(), so the instance is created at class initialization; the
     * locked null check in get creates it only if that has not yet happened.
     */
    private static GuardianManager mInstance = get();

    private GuardianManager() {
        // Singleton
    }

    public static GuardianManager get() {
        if (mInstance == null) {
            synchronized (GuardianManager.class) {
                if (mInstance == null) {
                    mInstance = new GuardianManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Takes no session, unlike the other requests; the success result carries the response data
     * unchanged.
     */
    void getPolicies(final NcCallback callback, final MetaData meta) {
        GuardianRequest.getPolicies(new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), error));
                }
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
     * Used by the dialog's over-age button, which reads guardian_token from the success data.
     */
    void meetAgeLimit(String guardianSession, final NcCallback callback, final MetaData meta) {
        GuardianRequest.meetAgeLimit(guardianSession, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), error));
                }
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
     * Adds the SDK's internal language code to the request alongside the session and address; the
     * dialog reads email_token_id from the success data.
     */
    void sendEmail(String guardianSession, String email, final NcCallback callback, final MetaData meta) {
        GuardianRequest.sendEmail(guardianSession, NcPlatformSdk.getLanguageCodeInternal(), email, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), error));
                }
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
     * Sends the session, the token id from sendEmail and the typed code through
     * GuardianRequest.verifyEmail; the dialog reads verified_guardian_email_token from the success
     * data.
     */
    void verifyCode(String guardianSession, String emailTokenId, String code, final NcCallback callback, final MetaData meta) {
        GuardianRequest.verifyEmail(guardianSession, emailTokenId, code, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), error));
                }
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
     * emailToken here is the verified token returned by verifyCode, not the token id from
     * sendEmail; the dialog reads guardian_token from the success data.
     */
    void agree(String guardianSession, String emailToken, final NcCallback callback, final MetaData meta) {
        GuardianRequest.agree(guardianSession, emailToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), error));
                }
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
