/*
 * Wraps an NcCallback so that, when API logging is active for the call's MetaData, each result is
 * first logged as the end of the call (its data on success, its error on failure). The result is
 * then forwarded to the original callback, which may be null.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;

public class ApiLogHelper {
    public static NcCallback wrap(final NcCallback callback, final MetaData metaData) {
        return new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (ApiLogManager.get().isActive(metaData)) {
                    NcJSONObject nResult;
                    boolean nSuccess;

                    if (result.isSucceed()) {
                        nResult = result.getData();
                        nSuccess = true;
                        ApiLogManager.get().end(nSuccess, nResult, metaData);
                    } else {
                        nResult = result.getError();
                        nSuccess = false;
                        ApiLogManager.get().end(nSuccess, nResult, metaData);
                    }

                }

                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

        };
    }
}
