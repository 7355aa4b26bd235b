/*
 * Tests the session check that SessionBaseActivity runs on every resume, using GuardedActivity as
 * the smallest subclass that runs it. The test signs in through NcAuth.tokenLogin against the
 * SDK's ApiServer and stores a configuration. It then shows two outcomes. While the server still
 * knows the session, the activity sets YetiClient's session listener and stays open. Once the
 * server has ended the session, a pause and resume makes the activity start LoginActivity, finish,
 * and clear NcAuth's session.
 */
package com.sybenex.mplayer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.yetisdk.YetiClient;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The session guard every resume of a SessionBaseActivity runs. */
@RunWith(RobolectricTestRunner.class)
public class SessionBaseActivityTest {
    /** The least screen that runs the guard. */
    public static class GuardedActivity extends SessionBaseActivity {
    }

    @Test
    public void aValidSessionStaysAndOneTheServerForgotSignsTheUserOut() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        Answer login = new Answer();
        NcAuth.tokenLogin(null, server.newAuthnToken(server.userFor("plaync", "guard@example.com", "guard")), login);
        assertTrue(login.await().isSucceed());
        // The configuration is stored before the activity is built, because the check already runs
        // on the first resume during setup.
        PreferenceUtil.putConfiguration(new JSONObject().put("cligate", "127.0.0.1").toString());
        // The listener is read through reflection from YetiClient's static field. It is set to
        // null first, so its becoming non-null shows that this activity's check set it.
        Field listener = YetiClient.class.getDeclaredField("sessionListener");
        listener.setAccessible(true);
        YetiClient.setSessionListener(null);

        ActivityController<GuardedActivity> controller = Robolectric.buildActivity(GuardedActivity.class).setup();
        GuardedActivity activity = controller.get();
        // a verified session registers the session listener and keeps the screen
        for (int i = 0; i < 1000 && listener.get(null) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(listener.get(null));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Ends the session on the server only; the app still holds it until the pause and resume
        // below run the check again.
        server.endSession(NcAuth.getCurrentSession().optString("session"));
        controller.pause().resume();
        Intent next = null;
        // The same bounded poll, this time stopping at the first activity the guarded screen
        // starts.
        for (int i = 0; i < 1000 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no sign-out", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", NcAuth.getCurrentSession().optString("session"));
    }
}
