package com.sybenex.mplayer;

import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.crash.CrashReportServer;
import com.sybenex.stubs.gateway.StandInGateway;

/**
 * The Application that Robolectric runs in place of App (named Test + App) for the tests and the
 * start command: the stand-in servers run and the device has a home screen, as a device has, then
 * App.onCreate runs as written.
 */
public class TestApp extends App {
    /** The gateway on the client's default port, its users signed in through the API server. */
    public static StandInGateway gateway;

    @Override
    public void onCreate() {
        SdkTestSupport.registerHomeLauncher();
        ApiServer.get();
        try {
            CrashReportServer.shared();
            // The gateway field is static, so it is built only when no earlier start-up has built
            // it, and every later test reuses the same gateway and port.
            if (gateway == null) {
                gateway = new StandInGateway();
                gateway.setIssuer(token -> {
                    // A token the API server does not know gives null, and the issuer then returns
                    // null as the user id.
                    ApiServer.User user = ApiServer.get().takeAuthnToken(token);
                    return user == null ? null : user.userId;
                });
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
