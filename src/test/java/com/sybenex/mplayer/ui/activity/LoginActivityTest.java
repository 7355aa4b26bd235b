package com.sybenex.mplayer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sybenex.android.mop.NcPush;
import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.ErrorData;
import com.sybenex.mplayer.network.AuthApis;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.gateway.StandInGateway;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each sign-in job from the login screen, against the stand-in API server and gateway. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static StandInGateway gate;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        if (gate == null) {
            gate = new StandInGateway(0);
        }
        server = SdkTestSupport.initializeSdk();
        server.authnTokenListener = (user, token) -> gate.addUser(user.userId, token);
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
        Environment2.INSTANCE.configure(RuntimeEnvironment.getApplication(),
                new JSONObject().put("cligate", "127.0.0.1:" + gate.getPort()));
    }

    /** Signs out as the app does, and the device's Google account is signed in again, as at the start. */
    @After
    public void tearDown() {
        server.authnTokenListener = null;
        signOut(Robolectric.buildActivity(Activity.class).setup().get());
        GoogleSignIn.getSignedInAccountFromIntent(null);
    }

    static void signOut(Activity activity) {
        boolean[] done = {false};
        AuthApis.INSTANCE.logout(activity, new AuthApis.ApiCallback() {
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
    }

    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Dialog openLoginDialog(Activity activity) {
        waitUntil(() -> activity.findViewById(R.id.container).isShown());
        activity.findViewById(R.id.btn_login).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = {null};
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void googleSignInRegistersThePushTokenLogsIntoTheGatewayAndOpensTheLobby() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        openLoginDialog(activity).findViewById(R.id.btn_login_google).performClick();

        Intent lobby = nextStarted(activity);
        assertEquals(GateActivity.class.getName(), lobby.getComponent().getClassName());
        assertEquals("google", PreferenceUtil.getAccountData().getProvider().getValue());
        waitUntil(() -> server.accounts.pushDevice(SdkTestSupport.APP_ID, NcPush.getDeviceToken()) != null);
        assertTrue(gate.isOnline(PreferenceUtil.getAccountData().getUserId()));
        assertTrue(activity.isFinishing());
    }
}
