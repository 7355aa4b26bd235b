/*
 * Wraps an NcCallback so that, when action logging is enabled, a section log starts at
 * construction and is ended with the result before the wrapped callback receives it.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcResult;

public class ActionLogCallback implements NcCallback {

    private ActionLogHandler mActionLogHandler;
    private NcCallback mCallback;

    public ActionLogCallback(String action, NcCallback callback) {
        mCallback = callback;
        if (NcEnvironment.get().getEnableActionLog()) {
            mActionLogHandler = new ActionLogHandler(ActionLogHandler.LOG_TYPE_SECTION, action);
            mActionLogHandler.sendStartLog();
        }
    }

    @Override
    public void onCompleted(NcResult ncResult) {
        if (NcEnvironment.get().getEnableActionLog()) {
            // Null when logging was off at construction, so turning the flag on later never ends a
            // section that was not started.
            if (mActionLogHandler != null) {
                mActionLogHandler.sendEndLog(ncResult);
            }
        }
        if (mCallback != null) {
            mCallback.onCompleted(ncResult);
        }
    }
}
