package com.sybenex.mplayer.ui.activity;

import static com.sybenex.mplayer.ui.activity.LoginActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.common.DeviceIdWhitelist;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.ui.dialog.AgentDeviceManageDialog;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;
import com.sybenex.mplayer.ui.dialog.ConfirmDialog;
import com.sybenex.mplayer.ui.dialog.NameEditDialog;
import com.sybenex.mplayer.ui.dialog.SecurityCodeDialog;
import com.sybenex.stubs.gateway.StandInGateway;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The lobby's jobs, from GateActivity as LoginActivity opens it, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class GateActivityTest {
    /** A game's play app id that the lobby asks the gateway for. */
    private static final String APP = DeviceIdWhitelist.instance.getDeviceIds().get(0);
    private StandInGateway gate;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.initializeSdk();
        gate = TestApp.gateway;
        JSONObject configuration = new JSONObject().put("cligate", "127.0.0.1:" + gate.getPort());
        PreferenceUtil.putConfiguration(configuration.toString());
        Environment2.INSTANCE.configure(RuntimeEnvironment.getApplication(), configuration);
    }

    /** The user's PCs are unpaired again, the user signs out as the app does, and Google signs in again. */
    @After
    public void tearDown() throws Exception {
        if (YetiClient.isLoggedIn()) {
            JSONArray devices = devices();
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                call(l -> YetiClient.getSecurityCodeForUser(device.optString("AgentDeviceId"), device.optString("AppDeviceId"), l));
            }
        }
        LoginActivityTest.signOut(Robolectric.buildActivity(Activity.class).setup().get());
        GoogleSignIn.getSignedInAccountFromIntent(null);
    }

    @Test
    public void withNoPcOnlineTheLobbyShowsTheDeviceStatusUntilTheAgentIsBack() throws Exception {
        GateActivity lobby = openLobby();
        View status = lobby.findViewById(R.id.view_gate_status);
        waitUntil(status::isShown);
        assertEquals(lobby.getString(R.string.card_device_status_security_code), text(lobby, R.id.txt_gate_status_title));

        // The code that the status offers pairs a PC, and the gateway's news reloads the list.
        lobby.findViewById(R.id.btn_gate_status_user_action).performClick();
        Dialog codeDialog = shown(SecurityCodeDialog.class);
        TextView code = codeDialog.findViewById(R.id.txt_security_code);
        waitUntil(() -> code.getText().length() > 0);
        String pc = gate.registerAgent(code.getText().toString().replace(" ", ""), "PC-1", new StandInGateway.Game(APP, "lin2", "C1", 7));
        codeDialog.dismiss();
        waitUntil(() -> !status.isShown());

        gate.setOnline(pc, false);
        lobby.setLoading();
        waitUntil(status::isShown);
        assertEquals(lobby.getString(R.string.card_device_status_agent_install), text(lobby, R.id.txt_gate_status_title));

        // "Check again" finds the PC back online.
        gate.setOnline(pc, true);
        lobby.findViewById(R.id.btn_gate_status_user_action).performClick();
        waitUntil(() -> !status.isShown());
    }

    @Test
    public void aPcIsRenamedAndUnpairedFromTheAgentDeviceList() throws Exception {
        GateActivity lobby = openLobby();
        pairPc("PC-1");
        // As the lobby's settings open it.
        AgentDeviceManageDialog dialog = new AgentDeviceManageDialog(lobby, null);
        dialog.show();
        ListView list = dialog.findViewById(R.id.list_device_manage);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("PC-1", text(list.getAdapter().getView(0, null, list), R.id.txt_device_manage_item_alias_agent));

        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_device_manage_item_name_change).performClick();
        Dialog rename = shown(NameEditDialog.class);
        ((EditText) rename.findViewById(R.id.txt_device_alias_agent)).setText("Desk");
        ((EditText) rename.findViewById(R.id.txt_device_alias_app)).setText("Phone");
        rename.findViewById(R.id.btn_positive).performClick();
        waitUntil(() -> "Desk".equals(devices().optJSONObject(0).optString("AgentDeviceAlias")));
        assertEquals("Phone", devices().optJSONObject(0).optString("AppDeviceAlias"));
        assertEquals("Desk", text(list.getAdapter().getView(0, null, list), R.id.txt_device_manage_item_alias_agent));

        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_device_manage_item_delete).performClick();
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();
        ConfirmDialog[] confirm = {null};
        waitUntil(() -> (confirm[0] = shown(ConfirmDialog.class)) != null);
        confirm[0].findViewById(R.id.btn_positive).performClick();
        assertEquals(0, devices().length());
        // Unpairing an accepted PC closes the list in the lobby.
        assertFalse(dialog.isShowing());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in with Google on the login screen and opens the lobby with the Intent it starts. */
    private static GateActivity openLobby() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> login.findViewById(R.id.container).isShown());
        login.findViewById(R.id.btn_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_google).performClick();
        Intent[] lobby = {null};
        waitUntil(() -> (lobby[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(GateActivity.class, lobby[0]).setup().get();
    }

    /** Pairs a PC holding the games, as its agent does with the code this phone shows. */
    private String pairPc(String alias, StandInGateway.Game... games) throws Exception {
        JSONObject code = (JSONObject) call(YetiClient::getSecurityCodeDefault);
        return gate.registerAgent(code.getString("SecurityCode"), alias, games);
    }

    private static JSONArray devices() {
        return ((JSONObject) call(YetiClient::getSecurityCodeForSession)).optJSONObject("Devices").optJSONArray("Value");
    }

    /** The dialog of that class that is showing, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    interface Request {
        void send(MessageListener listener);
    }

    /** The answer (a JSONObject or an ErrorData2) of one YetiClient call. */
    private static Object call(Request request) {
        Object[] result = {null};
        request.send(new MessageListener() {
            @Override
            public void handleMessage(JSONObject message) {
                result[0] = message;
            }

            @Override
            public void handleEvent(ErrorData2 error) {
                result[0] = error;
            }
        });
        waitUntil(() -> result[0] != null);
        return result[0];
    }
}
