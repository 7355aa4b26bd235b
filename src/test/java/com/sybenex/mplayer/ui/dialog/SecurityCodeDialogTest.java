package com.sybenex.mplayer.ui.dialog;

import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.shown;
import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.ui.activity.GateActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The security code a PC agent pairs with, in the lobby, for a new user each. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCodeDialogTest {
    private Activity lobby;

    @Before
    public void setUp() throws Exception {
        lobby = Robolectric.buildActivity(GateActivity.class, DialogTestSupport.signInNewUser(DialogTestSupport.configure())).setup().get();
    }

    @After
    public void tearDown() {
        DialogTestSupport.signOut();
    }

    /** As the lobby's device status and the settings open it. */
    private SecurityCodeDialog open() {
        new SecurityCodeDialog(lobby).show();
        return shown(SecurityCodeDialog.class);
    }

    private static String code(SecurityCodeDialog dialog) {
        waitUntil(() -> dialog.findViewById(R.id.layout_security_code_success).getVisibility() == View.VISIBLE);
        return ((TextView) dialog.findViewById(R.id.txt_security_code)).getText().toString();
    }

    @Test
    public void theCodeCountsDownAndARenewedCodePairsAPc() {
        SecurityCodeDialog dialog = open();
        String first = code(dialog);
        assertTrue(first, first.matches("\\d{3} \\d{3}"));
        TextView duration = dialog.findViewById(R.id.txt_security_code_duration);
        assertEquals("03:00", duration.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02:59", duration.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        waitUntil(() -> !code(dialog).equals(first));
        assertNotNull(TestApp.gateway.registerAgent(code(dialog).replace(" ", ""), "PC-1"));
    }

    @Test
    public void atTheDeviceLimitItOffersTheAgentDevices() {
        for (int i = 1; i <= 3; i++) {
            SecurityCodeDialog dialog = open();
            assertNotNull(TestApp.gateway.registerAgent(code(dialog).replace(" ", ""), "PC-" + i));
            dialog.dismiss();
        }
        SecurityCodeDialog full = open();
        waitUntil(() -> full.findViewById(R.id.layout_security_code_fail).getVisibility() == View.VISIBLE);
        full.findViewById(R.id.btn_security_code_go_agent_device_manager).performClick();
        shown(AgentDeviceManageDialog.class);
        assertNotEquals(View.VISIBLE, full.findViewById(R.id.layout_security_code_success).getVisibility());
    }
}
