package com.sybenex.mplayer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sybenex.mplayer.App;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: App.onCreate, the manifest's launcher, the stored configuration, the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void theLauncherStoresTheConfigurationAndOpensTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10_000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("SplashActivity opened nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("logged_in", true));
        // The config server's configuration stops at the native key, so the shipped one is stored.
        assertEquals("127.0.0.1", new JSONObject(PreferenceUtil.getConfiguration()).getString("cligate"));
        assertTrue(Environment2.INSTANCE.isConfigured());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, login.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.splash).getVisibility());
    }
}
