/*
 * Handles a tap on a push notification. It logs the tap, reads two game ids and an action type
 * from the intent's data string as JSON, and builds one activity intent that carries those ids.
 * When Environment2.isBackground() is false, it opens SplashActivity. When it is true, it opens
 * GateActivity unless a last card game id exists and the action type is non-zero. In that case it
 * asks YetiClient for the game list and, for each matching card, either sends a local streaming
 * broadcast or opens GateActivity.
 */
package com.sybenex.mplayer.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.sybenex.android.mop.NcLogger;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.mplayer.common.DeviceIdWhitelist;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.CardViewData;
import com.sybenex.mplayer.model.CardViewGroupData;
import com.sybenex.mplayer.model.GateCardData;
import com.sybenex.mplayer.model.GateCardViewData;
import com.sybenex.mplayer.ui.activity.GateActivity;
import com.sybenex.mplayer.ui.activity.SplashActivity;
import com.sybenex.mplayer.ui.activity.StreamingActivity;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;
import com.sybenex.yetisdk.ErrorData2;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 메시지를 클릭 시 동작
 */
public final class PushClickIntentService extends IntentService {

    private static final String TAG = PushClickIntentService.class.getSimpleName();

    public PushClickIntentService() {
        // The tag also names the worker thread that IntentService runs onHandleIntent on.
        super(TAG);
    }

    public static final String getTag() {
        return TAG;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            LogUtils.d(TAG, "onHandleIntent is null");
            return;
        }
        LogUtils.d(TAG, "onHandleIntent : " + intent.getAction() + " / " + intent.getDataString());

        // The context is set first so that the NcLogger call below runs with this service's
        // application context.
        NcPlatformSdk.setApplicationContext(getApplicationContext());

        String action = intent.getAction();
        final String MP_ACTION_PREFIX = "open_";
        // Only a non-empty action is logged, under the name open_<action>; for example, the action
        // "event" logs "open_event".
        if (!TextUtils.isEmpty(action)) {
            String ncLog = MP_ACTION_PREFIX + action;
            NcLogger.sendCustomLog(ncLog, "__p", null, null, null, null, null, true);
        }

        String gameClientId = null;
        String playAppId = null;
        int actionType = 0;
        // A missing key gives "" from optString and 0 from optInt. A data string that does not
        // parse leaves the ids null and actionType 0, which sends a background tap to
        // GateActivity.
        try {
            JSONObject jsonObject = new JSONObject(intent.getDataString());
            gameClientId = jsonObject.optString("game_client_id");
            playAppId = jsonObject.optString("play_app_id");
            actionType = jsonObject.optInt("action_type");
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
        }

        Intent moveIntent = new Intent();
        // Null or empty ids are left out of the extras rather than stored as empty strings.
        if (!TextUtils.isEmpty(gameClientId)) {
            moveIntent.putExtra("game_client_id", gameClientId);
        }
        if (!TextUtils.isEmpty(playAppId)) {
            moveIntent.putExtra("play_app_id", playAppId);
        }
        // NEW_TASK is needed because the activity is started from a service and not from an
        // activity. CLEAR_TOP with SINGLE_TOP hands the intent to an existing instance of the
        // target instead of stacking a new copy.
        moveIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Environment2.isBackground()) {
            // Either an empty last card game id or action type 0 skips the game-list lookup and
            // opens GateActivity at once.
            if (TextUtils.isEmpty(StreamingActivity.Companion.getLastCardData().getGameClientId()) || 0 == actionType) {
                moveIntent.setClass(getApplicationContext(), GateActivity.class);
                startActivity(moveIntent);
            } else {
                // 푸시 메시지에 포함된 gameClientId로 전송 가능 게임인지 검색하고, 전송 가능 게임인경우 스트리밍으로 전환
                final String gameClientIdForMatch = gameClientId;
                final String playAppIdForMatch = playAppId;
                // The lookup is asynchronous and its result arrives in handleMessage. The ids are
                // copied into final locals so the anonymous listener can capture them.
                YetiClient.getGameList(DeviceIdWhitelist.instance.getDeviceIds(), new MessageListener() {
                    @Override
                    public void handleMessage(@NotNull JSONObject result) {
                        GateCardData gameData = new Gson().fromJson(result.toString(), GateCardData.class);
                        LogUtils.d(TAG, "YetiClient.getGameList Success : " + gameData);
                        if (gameData != null) {
                            List<GateCardViewData> gateCardViewDataList = gameData.getGateCardViewDataList();
                            if (gateCardViewDataList != null && !gateCardViewDataList.isEmpty()) {
                                // Only the first gate view is searched, but every group and every
                                // card inside it is checked.
                                GateCardViewData gateCardViewData = gateCardViewDataList.get(0);
                                if (gateCardViewData != null) {
                                    List<CardViewGroupData> cardViewGroupDataList = gateCardViewData.getCardViewGroupDataList();
                                    if (cardViewGroupDataList != null) {
                                        for (CardViewGroupData cardViewGroupData : cardViewGroupDataList) {
                                            for (CardViewData cardViewData : cardViewGroupData.getCardViewDataList()) {
                                                // Both ids must equal the push's values. The loop
                                                // does not stop at a match, so each matching card
                                                // triggers its own broadcast or activity start.
                                                if (TextUtils.equals(gameClientIdForMatch, cardViewData.getGameClientId())
                                                    && TextUtils.equals(playAppIdForMatch, cardViewData.getPlayAppId())) {
                                                    // Status 1 sends the card to receivers of the local
                                                    // push_on_streaming broadcast. Any other status
                                                    // falls back to opening GateActivity with the same
                                                    // intent.
                                                    if (cardViewData.getStatus() == 1) {
                                                        // 게임서비스중인경우 스트리밍 전환요청 Broadcast 전송
                                                        Intent intent = new Intent("push_on_streaming");
                                                        // The cast lets the card travel as an extra; it
                                                        // throws ClassCastException if CardViewData does not
                                                        // implement Serializable.
                                                        intent.putExtra("card_view_data", (Serializable) cardViewData);
                                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                                    } else {
                                                        moveIntent.setClass(getApplicationContext(), GateActivity.class);
                                                        startActivity(moveIntent);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void handleEvent(@NotNull ErrorData2 error) {
                        // A failed lookup is only logged, and no screen is opened for the tap.
                        LogUtils.e(TAG, "listGames Fail : " + error);
                    }
                });
            }
        } else {
            // In this case SplashActivity receives the intent with the same id extras and flags.
            moveIntent.setClass(getApplicationContext(), SplashActivity.class);
            startActivity(moveIntent);
        }
    }
}
