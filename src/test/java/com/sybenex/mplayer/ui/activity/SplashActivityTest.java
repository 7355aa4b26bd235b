/*
 * Tests the app's start-up path. The launcher intent resolves to SplashActivity, and
 * SplashActivity stores the configuration and opens LoginActivity. On a first run it first shows
 * PermissionAgreementDialog and then GameAgreementDialog. The answers are kept in PreferenceUtil
 * flags, so a later SplashActivity goes on without showing them again. Closing the terms instead
 * shows an alert and ends the app, and the agreement flag stays unset.
 */
package com.sybenex.mplayer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.sybenex.mplayer.App;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.Region;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;
import com.sybenex.mplayer.ui.dialog.DialogTestSupport;
import com.sybenex.mplayer.ui.dialog.GameAgreementDialog;
import com.sybenex.mplayer.ui.dialog.PermissionAgreementDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: App.onCreate, the manifest's launcher, the stored configuration, the first run's
 * permission notice and terms, the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void theLauncherStoresTheConfigurationAndOpensTheLoginScreen() throws Exception {
        // With both flags set, neither first-run dialog appears, so SplashActivity goes straight
        // to the login screen.
        PreferenceUtil.putPermissionDialogShown(true);  // a later run: the first run's notices are answered
        PreferenceUtil.putAgreeDialogShown(true);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // Polls for up to ten seconds, idling the main looper and sleeping 20 ms between checks.
        for (long end = System.currentTimeMillis() + 10_000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("SplashActivity opened nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means a missing extra also fails, so the extra must be present and
        // false.
        assertFalse(next.getBooleanExtra("logged_in", true));
        // The config server's configuration stops at the native key, so the shipped one is stored.
        assertEquals("127.0.0.1", new JSONObject(PreferenceUtil.getConfiguration()).getString("cligate"));
        assertTrue(Environment2.INSTANCE.isConfigured());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Runs main-looper work for 200 ms of clock, letting the login screen swap the splash view
        // for the container.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, login.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.splash).getVisibility());
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        DialogTestSupport.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theFirstRunAsksForTheTermsAndTheNightAndDaytimeMessagesOnce() {
        PreferenceUtil.putUserRegion(Region.NCS);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shown(PermissionAgreementDialog.class).findViewById(R.id.layout_permission_agreement_confirm).performClick();

        GameAgreementDialog terms = shown(GameAgreementDialog.class);
        ((CheckBox) terms.findViewById(R.id.chk_agreement_required_1)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.chk_agreement_required_2)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.chk_agreement_optional_1)).setChecked(true);
        // Checking the optional box raises a toast whose first part, up to a separator character,
        // is the night-agree text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.agreement_toast_night_agree),
                ShadowToast.getTextOfLatestToast().split("\u3164")[0]);
        terms.findViewById(R.id.btn_agreement_start).performClick();

        // Only the night option was checked, so night pushes are on and day pushes off.
        assertTrue(PreferenceUtil.getNightPushEnable());
        assertFalse(PreferenceUtil.getDayPushEnable());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A second start must open LoginActivity without a new dialog, so the latest dialog is
        // still the terms dialog from the first run.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogTestSupport.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertSame(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void closingTheTermsWarnsAndLeavesTheApp() {
        // Only the permission flag is set, so the terms dialog is the first thing shown.
        PreferenceUtil.putPermissionDialogShown(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shown(GameAgreementDialog.class).findViewById(R.id.btn_agreement_close).performClick();
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Passing false as the default means the flag must still be unset or false after closing.
        assertFalse(PreferenceUtil.getAgreeDialogShown(false));
    }
}
