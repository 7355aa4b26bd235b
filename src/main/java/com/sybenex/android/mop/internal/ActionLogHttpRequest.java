/*
 * An NcHttpRequest that brackets one HTTP exchange with a section log named by the action. Each
 * constructor passes its arguments unchanged to the matching superclass constructor and stores the
 * action. execute creates the log handler and records the start before the request runs.
 * onResponse ends the log with the error object, then hands both objects to the superclass and
 * passes back its return value.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONObject;

public class ActionLogHttpRequest extends NcHttpRequest {

    /**
     * Created in execute, and stays null if logging was off then, so onResponse skips ending a log
     * that never started.
     */
    private ActionLogHandler mActionLogHandler;
    private String mAction;

    public ActionLogHttpRequest(String action, int method, NcHttpRequest.UrlFormatWithSession urlFormatWithSession, JSONObject params, NcAccessToken accessToken, BaseHttpRequest.Listener listener) {
        super(method, urlFormatWithSession, params, accessToken, listener);
        mAction = action;
    }

    public ActionLogHttpRequest(String action, int method, String url, JSONObject headers, NcAccessToken accessToken, Integer timeout, BaseHttpRequest.ResponseType responseType, BaseHttpRequest.Listener listener) {
        super(method, url, headers, accessToken, timeout, responseType, listener);
        mAction = action;
    }

    public ActionLogHttpRequest(String action, int method, String url, JSONObject headers, NcAccessToken accessToken, Integer timeout, BaseHttpRequest.Listener listener) {
        super(method, url, headers, accessToken, timeout, listener);
        mAction = action;
    }

    public ActionLogHttpRequest(String action, int method, String url, JSONObject headers, NcAccessToken accessToken, Integer timeout, BaseHttpRequest.ResponseType responseType, int current, BaseHttpRequest.Listener listener) {
        super(method, url, headers, accessToken, timeout, responseType, current, listener);
        mAction = action;
    }

    public ActionLogHttpRequest(String action, int method, String url, JSONObject headers, NcAccessToken accessToken, BaseHttpRequest.Listener listener) {
        super(method, url, headers, accessToken, listener);
        mAction = action;
    }

    @Override
    public void execute(MetaData metaData) {
        if (NcEnvironment.get().getEnableActionLog()) {
            // A new handler on each execute call resets the start time, so a request executed
            // again logs from its latest run.
            mActionLogHandler = new ActionLogHandler(ActionLogHandler.LOG_TYPE_SECTION, mAction);
            mActionLogHandler.sendStartLog();
        }
        super.execute(metaData);
    }

    @Override
    public HttpResponse onResponse(NcJSONObject response, NcJSONObject error) {
        if (NcEnvironment.get().getEnableActionLog()) {
            if (mActionLogHandler != null) {
                // A null error object is recorded as success, and a non-null one as an error with
                // its text.
                mActionLogHandler.sendEndLog(error);
            }
        }
        return super.onResponse(response, error);
    }
}
