/*
 * Lazily opens and logs in the one gateway connection that subclasses send packets over.
 * checkConnected must succeed before sendPacket is used, because sendPacket dereferences
 * mConnection without a check. Connect results go to a CheckCligateConnectCallback from a worker
 * or connection thread. Request results are moved to the main thread by processCallback.
 */
package com.sybenex.android.mop;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sybenex.android.mop.cligate.CliGateConfiguration;
import com.sybenex.android.mop.cligate.CliGateConnection;
import com.sybenex.android.mop.cligate.CliGateException;
import com.sybenex.android.mop.cligate.ConnectionCreationListener;
import com.sybenex.android.mop.cligate.common.Constants;
import com.sybenex.android.mop.cligate.common.Environment;
import com.sybenex.android.mop.cligate.common.ErrorCode;
import com.sybenex.android.mop.cligate.model.ErrorData;
import com.sybenex.android.mop.cligate.packet.CliGateError;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.yetisdk.NetworkChecker;

/**
 * Owns the gateway connection that CliGateApiManager's requests go over: a request that finds no
 * logged-in connection first gets an authn token for the mobile agent app, connects to the host
 * of the configuration's cli_gate_url (":port" may follow it, else Constants.CLIGATE_PORT) and logs
 * in. Results reach each NcCallback on the main thread.
 */
public abstract class BaseCliGateManager {
    private static final String TAG = BaseCliGateManager.class.getSimpleName();

    /**
     * Replaced on every connect, so a new connection drops the reference to the previous one
     * without closing it here.
     */
    protected CliGateConnection mConnection;
    /**
     * Bound to the main looper so that processCallback delivers results on the UI thread, whatever
     * thread the packet answer came in on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected void checkConnected(final CheckCligateConnectCallback callback) {
        // A connection is reused only when it is both connected and authenticated. One that is
        // connected but not logged in is rebuilt from a new authn token.
        if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
            callback.onSuccess();
            return;
        }
        NcAuth.getAuthnToken(Constants.MOBILE_AGENT_APP_ID, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    callback.onConnectFail(ErrorData.get(result.getError()));
                    return;
                }
                final String token = result.getData().optString("authn_token");
                // Connecting and logging in run on a new thread, not inside the token callback. As
                // a result, callback.onSuccess or onConnectFail is not guaranteed to run on the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connect(token, callback);
                    }
                }).start();
            }
        });
    }

    private void connect(String token, final CheckCligateConnectCallback callback) {
        String url = Environment.get().getCliGateUrl();
        // The last colon splits host from port. For example, "gate.example:7001" gives host
        // "gate.example" and port 7001, while "gate.example" has no colon and uses
        // Constants.CLIGATE_PORT.
        int colon = url == null ? -1 : url.lastIndexOf(':');
        CliGateConfiguration configuration = new CliGateConfiguration(Constants.MOBILE_AGENT_APP_ID,
                colon < 0 ? url : url.substring(0, colon),
                colon < 0 ? Constants.CLIGATE_PORT : Integer.parseInt(url.substring(colon + 1)),
                android.os.Process.myPid(), NetworkChecker.getNetworkType(), 400, 1001,
                Constants.CLIGATE_PROGRAM_ID, 1000, 1);
        configuration.setConnectionTimeout(Environment.get().getCliGateTimeout());
        configuration.setReadTimeout(Environment.get().getCliGateReadTimeout());
        configuration.setKeepAliveInterval(Environment.get().getTimeIntervalCliGatePing());
        mConnection = new CliGateConnection(configuration);
        mConnection.setConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(String responseData) {
                callback.onSuccess();
            }

            @Override
            public void connectionFailed(CliGateError error) {
                callback.onConnectFail(new ErrorData(error.getCode(), error.getText()));
            }
        });
        // connect must come before login. Success is reported by the listener's connectionCreated,
        // not by these calls returning. A thrown CliGateException is reported as CONNECTION_FAILED
        // with the exception text.
        try {
            mConnection.connect();
            mConnection.login(token);
        } catch (CliGateException e) {
            LogUtils.e(TAG, "connect : %s", e.toString());
            callback.onConnectFail(new ErrorData(ErrorCode.CLIGATE.CONNECTION_FAILED, e.toString()));
        }
    }

    protected void sendPacket(Packet packet) {
        try {
            // A send failure is only logged, so the caller's callback is never told about it here.
            mConnection.sendPacket(packet);
        } catch (CliGateException e) {
            LogUtils.e(TAG, "sendPacket : %s", e.toString());
        }
    }

    protected void processCallback(final NcCallback callback, final NcResult result) {
        if (callback == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(result);
            }
        });
    }

    protected NcResult buildError(int domain, CliGateError error) {
        // When the gateway error carries no text, the error's toString() becomes the message, so
        // the result never has an empty message.
        return NcResultBuilder.buildError(domain, error.getCode(), TextUtils.isEmpty(error.getText()) ? error.toString() : error.getText());
    }
}
