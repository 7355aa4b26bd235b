package com.sybenex.mplayer.ui.activity;

import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.common.DeviceIdWhitelist;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.mplayer.model.CardViewData;
import com.sybenex.mplayer.ui.custom.GameCardLandView;
import com.sybenex.mplayer.ui.dialog.AgentDeviceManageDialog;
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog;
import com.sybenex.mplayer.ui.dialog.GateGamePortAccountInfoDialog;
import com.sybenex.mplayer.ui.gate.GateGamePortAccountAdapter;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;
import com.sybenex.mplayer.ui.dialog.ConfirmDialog;
import com.sybenex.mplayer.ui.dialog.NameEditDialog;
import com.sybenex.mplayer.ui.dialog.SecurityCodeDialog;
import com.sybenex.mplayer.ui.dialog.DialogTestSupport;
import com.sybenex.stubs.gateway.StandInGateway;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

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
    /** Games' play app ids that the lobby asks the gateway for. */
    private static final String APP = DeviceIdWhitelist.instance.getDeviceIds().get(0);
    /**
     * A second whitelisted id for a second game; get(1) needs the whitelist to hold at least two
     * ids.
     */
    private static final String APP2 = DeviceIdWhitelist.instance.getDeviceIds().get(1);
    /**
     * Shared through TestApp with other test classes, so any state left on it carries over.
     */
    private StandInGateway gate;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.initializeSdk();
        gate = TestApp.gateway;
        // Both the saved configuration and Environment2 get the gateway's loopback address under
        // cligate.
        JSONObject configuration = new JSONObject().put("cligate", "127.0.0.1:" + gate.getPort());
        PreferenceUtil.putConfiguration(configuration.toString());
        Environment2.INSTANCE.configure(RuntimeEnvironment.getApplication(), configuration);
    }

    /** The user's PCs are unpaired again, the user signs out as the app does, and Google signs in again. */
    @After
    public void tearDown() throws Exception {
        // Only a signed-in client can list its devices, so unpairing happens only then.
        if (YetiClient.isLoggedIn()) {
            JSONArray devices = devices();
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                // optString gives an empty string for a missing id, so a device without one still
                // gets a call.
                call(l -> YetiClient.getSecurityCodeForUser(device.optString("AgentDeviceId"), device.optString("AppDeviceId"), l));
            }
        }
        DialogTestSupport.signOut();
    }

    @Test
    public void theLobbyListsThePcsGamesInPortraitAndAsCardsInLandscape() throws Exception {
        GateActivity lobby = openLobby();
        // Two games on one PC, so the portrait list should show two rows.
        pairPc("PC-1", new StandInGateway.Game(APP, "lin2", "C1", 7), new StandInGateway.Game(APP2, "bnsr", "C2", 8));
        RecyclerView games = lobby.findViewById(R.id.rv_gate_games);
        waitUntil(() -> games.getAdapter() != null && games.getAdapter().getItemCount() == 2);
        // With a PC online and its games listed, the device status view is hidden.
        assertFalse(lobby.findViewById(R.id.view_gate_status).isShown());

        // The +land qualifier applies only to activities built after it, so a second lobby is
        // built to get the landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        GateActivity land = Robolectric.buildActivity(GateActivity.class, lobby.getIntent()).setup().get();
        LinearLayout cards = land.findViewById(R.id.layout_gate_cards);
        waitUntil(() -> cards.getChildCount() == 2);
        // Cards follow the order the games were registered: APP first, then bnsr.
        assertEquals(APP, ((GameCardLandView) cards.getChildAt(0)).getItem().getPlayAppId());
        assertEquals("bnsr", ((GameCardLandView) cards.getChildAt(1)).getItem().getGameCode());
    }

    @Test
    public void anAccountStartsItsGameShowsItsCharacterAndOpensTheStream() throws Exception {
        GateActivity lobby = openLobby();
        StandInGateway.Game game = new StandInGateway.Game(APP, "lin2", "C1", 7);
        game.character.put("CharacterName", "Kent");
        game.character.put("Location", "Giran");
        game.character.put("Thumbnail", thumbnail());
        pairPc("PC-1", game);
        RecyclerView games = lobby.findViewById(R.id.rv_gate_games);
        // A bound start row means the account is listed but not yet playing.
        waitUntil(() -> account(games) instanceof GateGamePortAccountAdapter.StartViewHolder);

        // The game starts on the PC, and the gateway's news turns the row into the playing one.
        account(games).itemView.findViewById(R.id.btn_start).performClick();
        waitUntil(() -> account(games) instanceof GateGamePortAccountAdapter.PlayingViewHolder);
        assertEquals("Kent", text(account(games).itemView, R.id.txt_gate_account_character_name));
        // A game row bound again keeps the accounts that the news updated.
        games.getAdapter().notifyItemChanged(0);
        // Lets the main looper run the rebind for 100 ms before the row is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(account(games) instanceof GateGamePortAccountAdapter.PlayingViewHolder);

        account(games).itemView.findViewById(R.id.btn_gate_account_info).performClick();
        // The info dialog is shown by the click itself, so it is looked up without waiting.
        GateGamePortAccountInfoDialog info = shown(GateGamePortAccountInfoDialog.class);
        assertNotNull(info);
        waitUntil(() -> "Giran".equals(text(info.getWindow().getDecorView(), R.id.txt_gate_info_character_location)));
        // A drawable on the image view shows that the base64 thumbnail was decoded.
        assertNotNull(((ImageView) info.findViewById(R.id.img_gate_info_thumbnail)).getDrawable());
        // The character is asked for again every 10 seconds.
        game.character.put("Location", "Aden");
        // Moving the looper clock forward 10 s runs the repeated request, and waitUntil then waits
        // for its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil(() -> "Aden".equals(text(info.getWindow().getDecorView(), R.id.txt_gate_info_character_location)));

        info.findViewById(R.id.btn_gate_info_thumbnail).performClick();
        // The lobby opens the stream for a result, so the Intent is read from the lobby's shadow.
        Intent stream = shadowOf(lobby).getNextStartedActivityForResult().intent;
        assertEquals(StreamingActivity.class.getName(), stream.getComponent().getClassName());
        CardViewData card = (CardViewData) stream.getSerializableExtra("card_view_data");
        assertEquals(APP, card.getPlayAppId());
        // A room id that is not empty shows the start gave the card a room.
        assertFalse(card.getRoomId().isEmpty());
    }

    @Test
    public void aGameNamedByTheExtrasOpensOnceTheListHasItPlayable() throws Exception {
        GateActivity lobby = openLobby();
        pairPc("PC-1", new StandInGateway.Game(APP, "lin2", "C1", 7), new StandInGateway.Game(APP2, "bnsr", "C2", 8));
        // The game is started on the PC before this lobby opens.
        call(l -> YetiClient.startGame(APP2, l));
        // Copying the sign-in Intent keeps its extras and adds the game and client to open.
        Intent intent = new Intent(lobby.getIntent()).putExtra("play_app_id", APP2).putExtra("game_client_id", "C2");
        GateActivity opened = Robolectric.buildActivity(GateActivity.class, intent).setup().get();
        Intent[] stream = {null};
        // getNextStartedActivity removes what it returns, so the array slot keeps the Intent the
        // wait found; a second call would miss it.
        waitUntil(() -> (stream[0] = shadowOf(opened).getNextStartedActivity()) != null);
        assertEquals(StreamingActivity.class.getName(), stream[0].getComponent().getClassName());
        assertEquals(APP2, ((CardViewData) stream[0].getSerializableExtra("card_view_data")).getPlayAppId());
    }

    @Test
    public void aGameThatTheGatewayRefusesToStartShowsTheCardErrorMessage() throws Exception {
        GateActivity lobby = openLobby();
        StandInGateway.Game game = new StandInGateway.Game(APP, "lin2", "C1", 7);
        // The gateway refuses the start with 201, and the lobby is expected to show
        // card_error_message_201.
        game.refusal = 201;
        pairPc("PC-1", game);
        // The refusal is triggered from a landscape card, so a landscape lobby is built.
        RuntimeEnvironment.setQualifiers("+land");
        GateActivity land = Robolectric.buildActivity(GateActivity.class, lobby.getIntent()).setup().get();
        LinearLayout cards = land.findViewById(R.id.layout_gate_cards);
        waitUntil(() -> cards.getChildCount() == 1);

        cards.getChildAt(0).findViewById(R.id.view_gate_game_start).performClick();
        CommonErrorDialog[] error = {null};
        waitUntil(() -> (error[0] = shown(CommonErrorDialog.class)) != null);
        assertEquals(land.getString(R.string.card_error_message_201), text(error[0].getWindow().getDecorView(), R.id.content_txt));
    }

    @Test
    public void withNoPcOnlineTheLobbyShowsTheDeviceStatusUntilTheAgentIsBack() throws Exception {
        GateActivity lobby = openLobby();
        View status = lobby.findViewById(R.id.view_gate_status);
        waitUntil(status::isShown);
        // With no PC paired, the status title asks for a security code.
        assertEquals(lobby.getString(R.string.card_device_status_security_code), text(lobby, R.id.txt_gate_status_title));

        // The code that the status offers pairs a PC, and the gateway's news reloads the list.
        lobby.findViewById(R.id.btn_gate_status_user_action).performClick();
        Dialog codeDialog = shown(SecurityCodeDialog.class);
        TextView code = codeDialog.findViewById(R.id.txt_security_code);
        waitUntil(() -> code.getText().length() > 0);
        // The code shown in the dialog may contain spaces, which are stripped before the agent
        // registers it.
        String pc = gate.registerAgent(code.getText().toString().replace(" ", ""), "PC-1", new StandInGateway.Game(APP, "lin2", "C1", 7));
        codeDialog.dismiss();
        waitUntil(() -> !status.isShown());

        // Taking the PC offline and calling setLoading brings the status back, now asking for the
        // agent to be installed.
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
        // getView without a convertView builds a fresh row, so each check reads the adapter's
        // current data.
        assertEquals("PC-1", text(list.getAdapter().getView(0, null, list), R.id.txt_device_manage_item_alias_agent));

        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_device_manage_item_name_change).performClick();
        Dialog rename = shown(NameEditDialog.class);
        ((EditText) rename.findViewById(R.id.txt_device_alias_agent)).setText("Desk");
        ((EditText) rename.findViewById(R.id.txt_device_alias_app)).setText("Phone");
        rename.findViewById(R.id.btn_positive).performClick();
        // The rename reaches the gateway; devices() reads it back from the session's device list.
        waitUntil(() -> "Desk".equals(devices().optJSONObject(0).optString("AgentDeviceAlias")));
        assertEquals("Phone", devices().optJSONObject(0).optString("AppDeviceAlias"));
        assertEquals("Desk", text(list.getAdapter().getView(0, null, list), R.id.txt_device_manage_item_alias_agent));

        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_device_manage_item_delete).performClick();
        // After the alert's yes, a ConfirmDialog appears once the gateway has answered, and its
        // yes completes the unpair.
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();
        ConfirmDialog[] confirm = {null};
        waitUntil(() -> (confirm[0] = shown(ConfirmDialog.class)) != null);
        confirm[0].findViewById(R.id.btn_positive).performClick();
        // No devices are left, so tearDown has nothing to unpair.
        assertEquals(0, devices().length());
        // Unpairing an accepted PC closes the list in the lobby.
        assertFalse(dialog.isShowing());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in with Google on the login screen and opens the lobby with the Intent it starts. */
    private static GateActivity openLobby() {
        // signIn returns the Intent the login screen starts, so the lobby gets the same extras
        // LoginActivity would give it.
        return Robolectric.buildActivity(GateActivity.class, DialogTestSupport.signIn()).setup().get();
    }

    /** Pairs a PC holding the games, as its agent does with the code this phone shows. */
    private String pairPc(String alias, StandInGateway.Game... games) throws Exception {
        // The security code comes from the SDK for the current session; the agent registers with
        // it, and the gateway returns the PC's id, which setOnline takes later.
        JSONObject code = (JSONObject) call(YetiClient::getSecurityCodeDefault);
        return gate.registerAgent(code.getString("SecurityCode"), alias, games);
    }

    private static JSONArray devices() {
        // The devices are the Value array under Devices. The cast expects a JSONObject, so an
        // ErrorData2 answer throws ClassCastException.
        return ((JSONObject) call(YetiClient::getSecurityCodeForSession)).optJSONObject("Devices").optJSONArray("Value");
    }

    /** The first account row of the first game in the portrait list, once bound. */
    private static RecyclerView.ViewHolder account(RecyclerView games) {
        // Before binding, the game holder or its nested list can be missing; null is returned
        // then, and the callers' waits simply go on.
        RecyclerView.ViewHolder game = games.findViewHolderForAdapterPosition(0);
        RecyclerView accounts = game == null ? null : game.itemView.findViewById(R.id.rv_game_gate_account);
        return accounts == null ? null : accounts.findViewHolderForAdapterPosition(0);
    }

    /** A character's picture as the game reports it: a PNG in base64. */
    private static String thumbnail() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16 by 9 bitmap compressed as PNG at quality 100; NO_WRAP keeps the base64 text on one
        // line.
        Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** The dialog of that class that is showing, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // getShownDialogs also holds dialogs shown earlier, so isShowing filters out dismissed
        // ones, and the first match is returned.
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
    static Object call(Request request) {
        // A one-slot array lets the listener's callbacks store the answer this method returns.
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
        // Waits until either callback has filled the slot; a message and an error both end the
        // wait.
        waitUntil(() -> result[0] != null);
        return result[0];
    }
}
