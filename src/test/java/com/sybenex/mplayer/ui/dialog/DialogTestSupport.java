/*
 * Shared setup for the dialog tests. configure initializes the SDK, marks the first-run notices as
 * answered and runs SplashActivity until it starts its next activity; it must come before either
 * sign-in helper. signIn and signInNewUser drive LoginActivity and return the lobby intent it
 * starts, and signOut logs out through AuthApis and belongs in @After. shown and waitUntil poll by
 * advancing the Robolectric main looper and sleeping in real time.
 */
package com.sybenex.mplayer.ui.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.model.ErrorData;
import com.sybenex.mplayer.network.AuthApis;
import com.sybenex.mplayer.ui.activity.LoginActivity;
import com.sybenex.mplayer.ui.activity.SplashActivity;
import com.sybenex.stubs.api.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app as the dialogs find it: started with its shipped configuration, on the stand-in servers, signed in. */
public final class DialogTestSupport {
    private DialogTestSupport() {
    }

    /** The app as a later run starts it: the launcher applies the shipped configuration and opens the login screen. */
    public static ApiServer configure() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        PreferenceUtil.putPermissionDialogShown(true);  // the first run's notices were answered
        PreferenceUtil.putAgreeDialogShown(true);
        // Waiting for the splash to start another activity means its startup work has run before
        // the test signs in.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
        return server;
    }

    /** Signs in with the device's Google account, signed up before, from the login screen; returns the lobby it opens. */
    public static Intent signIn() {
        // Registers the device's local Google account with the server beforehand, so sign-in finds
        // an existing user.
        ApiServer.get().userFor("google", GoogleSignInClient.LOCAL_ACCOUNT_ID, null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button is clicked only once the container is shown.
        waitUntil(() -> login.findViewById(R.id.container).isShown());
        login.findViewById(R.id.btn_login).performClick();
        // The latest dialog is the provider chooser opened by the login button; its Google button
        // completes sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_google).performClick();
        return lobbyOpenedBy(login);
    }

    /** Signs in a new plaync user with an authn token, as another app hands one over. */
    static Intent signInNewUser(ApiServer server) {
        // nanoTime makes the name, and the example.com address derived from it, unique per call,
        // so every caller gets a user with no earlier state.
        String name = "user" + System.nanoTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("authn_token", server.newAuthnToken(server.userFor("plaync", name + "@example.com", name)))
                .putExtra("provider_code", "plaync");
        return lobbyOpenedBy(Robolectric.buildActivity(LoginActivity.class, intent).setup().get());
    }

    private static Intent lobbyOpenedBy(Activity login) {
        Intent[] lobby = {null};
        // The assignment inside the condition keeps the intent that made it non-null; the array
        // lets the lambda write to it.
        waitUntil(() -> (lobby[0] = shadowOf(login).getNextStartedActivity()) != null);
        return lobby[0];
    }

    public static void signOut() {
        boolean[] done = {false};
        // A throwaway activity serves as the context; both callbacks set done, so a failed logout
        // still ends the wait instead of timing out.
        AuthApis.INSTANCE.logout(Robolectric.buildActivity(Activity.class).setup().get(), new AuthApis.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                done[0] = true;
            }

            @Override
            public void onFailure(ErrorData error) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        GoogleSignIn.getSignedInAccountFromIntent(null);  // the device's account, signed in as at the start
    }

    /** The latest dialog, once one of the type shows. */
    static <T extends Dialog> T shown(Class<T> type) {
        // Only the latest dialog counts: an older showing dialog of the type is not found once a
        // newer dialog of another type has appeared.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    public static void waitUntil(BooleanSupplier condition) {
        // The condition is checked first, so one already true returns at once; otherwise up to
        // 2000 rounds of 10 ms looper time plus 10 ms real sleep (about 20 s of each) run before
        // "timed out" fails, and the sleep lets work on other threads progress.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
