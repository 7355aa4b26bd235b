/*
 * Callback pair reporting a JSON response or error data, either possibly null.
 */
package com.sybenex.yetisdk;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public interface ResponseCallback {
    void onSuccess(@Nullable JSONObject response2);
    void onFailure(@Nullable ErrorData2 errorData2);
}
