package com.sybenex.yetisdk;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Messages arrive as JSONObject, and events arrive as ErrorData.
 */
public interface MessageListener {

    void onMessage(@NotNull JSONObject message);

    void onEvent(@NotNull ErrorData errMessage);
}
