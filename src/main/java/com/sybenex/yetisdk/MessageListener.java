package com.sybenex.yetisdk;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Messages arrive as JSONObject, and events arrive as ErrorData2.
 */
public interface MessageListener {

    void handleMessage(@NotNull JSONObject message);

    void handleEvent(@NotNull ErrorData2 errMessage);
}
