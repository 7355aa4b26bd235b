package com.sybenex.mplayer;

import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.crash.CrashReportServer;

/**
 * The Application that Robolectric runs in place of App (named Test + App) for the tests and the
 * start command: the stand-in servers run and the device has a home screen, as a device has, then
 * App.onCreate runs as written.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SdkTestSupport.registerHomeLauncher();
        ApiServer.get();
        try {
            CrashReportServer.shared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
