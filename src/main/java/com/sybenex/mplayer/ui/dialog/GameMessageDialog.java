/*
 * Shows a full-screen list of game push messages for one play app and game client, fetched from
 * YetiClient one page at a time. The constructor sends a local "game_push" broadcast and sets up
 * swipe-to-refresh, the adapter with its delete-all confirmation, and a scroll listener, then
 * loads page 1. loadPushes appends each page to the adapter and switches between the list and the
 * empty label; for page 1 it also fetches badge counts, broadcasts them and sets the app icon
 * badge. The page and hasMore fields are shared by the scroll listener, loadPushes and onRefresh.
 * Both onRefresh and a successful deleteAll clear the adapter and start again from page 1.
 */
package com.sybenex.mplayer.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.sybenex.android.mop.NcLogger;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.ErrorCodes;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.model.BadgeCountData;
import com.sybenex.mplayer.model.GameMessageData;
import com.sybenex.mplayer.model.ListPushsData;
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenBTTDialog;
import com.sybenex.mplayer.ui.gate.GameMessageAdapter;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class GameMessageDialog extends BaseFullscreenBTTDialog implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * One-based page index sent to getPushList; the scroll listener increments it and onRefresh
     * resets it to 1.
     */
    private int page;
    private final int pageSize;
    /**
     * Gate for the scroll listener: it is cleared before each next-page request and set again only
     * when a response reports more pages.
     */
    private boolean hasMore;
    /**
     * Snapshot of the layout manager taken in onScrolled and read only there to detect the end of
     * the list.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * Sent with every list request, delete request and the opening broadcast.
     */
    private final String playAppId;
    private final String gameClientId;
    private final boolean pagingEnabled = true;
    /**
     * Accumulates messages across pages; only onRefresh clears it.
     */
    private final GameMessageAdapter adapter;

    public static final Companion Companion = new Companion();
    private static final String TAG = GameMessageDialog.class.getSimpleName();

    public GameMessageDialog(@NotNull final Context context, @Nullable final String playAppId, @Nullable final String gameClientId) {
        super(context);
        this.playAppId = playAppId;
        this.gameClientId = gameClientId;
        page = 1;
        pageSize = 10;
        hasMore = true;
        setContentView(R.layout.dialog_game_message);
        setDialogTitle(context.getString(R.string.word_notification));
        NcLogger.sendCustomLog("alert", "push", "alert_list", null, null, null, null, true);
        // The "game_push" action carries new_message false plus both ids here; the badge
        // broadcasts in loadPushes reuse the same action with a badge_count extra.
        Intent intent = new Intent("game_push");
        intent.putExtra("new_message", false);
        intent.putExtra("game_client_id", gameClientId);
        intent.putExtra("play_app_id", this.playAppId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        SwipeRefreshLayout swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        // Only delete-all does anything: it opens a confirmation dialog, and deleteAll runs only
        // from its positive button.
        this.adapter = new GameMessageAdapter(context, new GameMessageAdapter.OnItemActionListener() {
            @Override
            public void onDeleteAll() {
                CommonAlertDialog commonAlertDialog = new CommonAlertDialog(context);
                String string = context.getString(R.string.game_message_delete_all);
                commonAlertDialog.setTitleText(string);
                String string2 = context.getString(R.string.game_message_delete_all_ask);
                commonAlertDialog.setContentText(string2);
                String string3 = context.getString(R.string.word_confirm);
                commonAlertDialog.setPositiveText(string3);
                String string4 = context.getString(R.string.word_cancel);
                commonAlertDialog.setNegativeText(string4);
                commonAlertDialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        deleteAll();
                    }
                });
                commonAlertDialog.show();
            }
            @Override
            public void onDeleteMessage(@NotNull GameMessageData gameMessageData) {
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        RecyclerView rv_game_message = (RecyclerView) findViewById(R.id.rv_game_message);
        rv_game_message.setLayoutManager(layoutManager);
        RecyclerView rv_game_message2 = (RecyclerView) findViewById(R.id.rv_game_message);
        rv_game_message2.setAdapter(this.adapter);
        ((RecyclerView) findViewById(R.id.rv_game_message)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                // Upward or purely horizontal scrolls (dy <= 0) never trigger a load.
                if (dy > 0) {
                    GameMessageDialog.this.visibleItemCount = layoutManager.getChildCount();
                    GameMessageDialog.this.totalItemCount = layoutManager.getItemCount();
                    GameMessageDialog.this.firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Load the next page once the end of the list is reached
                    if (GameMessageDialog.this.hasMore && GameMessageDialog.this.visibleItemCount + GameMessageDialog.this.firstVisibleItem >= GameMessageDialog.this.totalItemCount) {
                        // Clearing the gate first stops repeated scroll events at the bottom from
                        // firing more requests while this one is pending.
                        GameMessageDialog.this.hasMore = false;
                        GameMessageDialog.this.page = GameMessageDialog.this.page + 1;
                        GameMessageDialog.this.loadPushes();
                    }
                }
            }
        });

        // Initial load of page 1; the first page also triggers the badge-count refresh.
        loadPushes();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Fetches the current page with pageSize 10. setActivityFlag(false) here is paired with
     * notifyActivityBack at the start of both callbacks.
     */
    private final void loadPushes() {
        setActivityFlag(false);
        YetiClient.getPushList(playAppId, gameClientId, page, pageSize, new MessageListener() {
            @Override
            public void handleEvent(@NotNull ErrorData2 error) {
                GameMessageDialog.this.notifyActivityBack();
                SwipeRefreshLayout swipe_refresh_layout = (SwipeRefreshLayout) GameMessageDialog.this.findViewById(R.id.swipe_refresh_layout);
                swipe_refresh_layout.setRefreshing(false);
                CommonErrorDialog.Builder builder = CommonErrorDialog.Companion;
                Context context = GameMessageDialog.this.context;
                builder.showYetiErrorDialog(context, ErrorCodes.instance.getCode901(), error);
            }

            @Override
            public void handleMessage(@NotNull JSONObject result) {
                GameMessageDialog.this.notifyActivityBack();
                LogUtils.d(TAG, "getPushList : " + result);
                SwipeRefreshLayout swipe_refresh_layout = (SwipeRefreshLayout) GameMessageDialog.this.findViewById(R.id.swipe_refresh_layout);
                swipe_refresh_layout.setRefreshing(false);
                ArrayList<GameMessageData> arrayList = new ArrayList<>();
                // Gson maps the whole JSON reply onto ListPushsData. A null result or an empty
                // pushes list adds no items and leaves hasMore unchanged.
                ListPushsData listPushsData = new Gson().fromJson(result.toString(), ListPushsData.class);
                if (listPushsData != null && listPushsData.getPushes() != null && listPushsData.getPushes() != null && listPushsData.getPushes().size() > 0) {
                    ArrayList<ListPushsData.PushItem> pushes = listPushsData.getPushes();
                    if (pushes != null) {
                        for (ListPushsData.PushItem pushItem : pushes) {
                            arrayList.add(pushItem.getGameMessageData());
                        }
                    }
                    // New items are appended, not replaced; onRefresh clears the adapter before
                    // reloading so page 1 starts fresh.
                    GameMessageDialog.this.adapter.addItems(arrayList);
                    if (listPushsData.hasMore()) {
                        GameMessageDialog.this.hasMore = true;
                    }
                }
                // The visibility codes are View constants: 0 shows and 8 hides. Exactly one of the
                // list and the "no items" label is shown, based on the adapter's total count
                // rather than this page.
                boolean hasItems = GameMessageDialog.this.adapter.getItemCount() > 0;
                SwipeRefreshLayout swipe_refresh_layout2 = (SwipeRefreshLayout) GameMessageDialog.this.findViewById(R.id.swipe_refresh_layout);
                swipe_refresh_layout2.setVisibility(hasItems ? 0 : 8);
                TextView tv_game_message_no_items = (TextView) GameMessageDialog.this.findViewById(R.id.tv_game_message_no_items);
                tv_game_message_no_items.setVisibility(hasItems ? 8 : 0);

                // Badge counts are refreshed only for page 1, which covers the initial load, a
                // swipe refresh and a reload after delete-all.
                if (GameMessageDialog.this.page == 1) {
                    // The count request covers a single-element list holding only this dialog's
                    // playAppId.
                    YetiClient.getPushCount(new ArrayList<>(Arrays.asList(GameMessageDialog.this.playAppId)), new MessageListener() {
                        @Override
                        public void handleEvent(@NotNull ErrorData2 error) {
                            CommonErrorDialog.Builder builder = CommonErrorDialog.Companion;
                            Context context = GameMessageDialog.this.context;
                            builder.showYetiErrorDialog(context, ErrorCodes.instance.getCode904(), error);
                        }

                        @Override
                        public void handleMessage(@NotNull JSONObject result) {
                            BadgeCountData badgeCountData = new Gson().fromJson(result.toString(), BadgeCountData.class);
                            if (badgeCountData != null) {
                                if (badgeCountData.getPushes() != null) {
                                    ArrayList<BadgeCountData.PushItem> pushes = badgeCountData.getPushes();
                                    // Each returned item is sent as its own local broadcast with
                                    // its count and ids.
                                    for (BadgeCountData.PushItem pushItem : pushes) {
                                        Intent intent = new Intent("game_push");
                                        intent.putExtra("badge_count", pushItem.getCount());
                                        intent.putExtra("play_app_id", pushItem.getPlayAppId());
                                        intent.putExtra("game_client_id", pushItem.getGameClientId());
                                        LocalBroadcastManager.getInstance(GameMessageDialog.this.context).sendBroadcast(intent);
                                    }
                                }
                                // The icon badge is set from the total count even when the
                                // per-item list is null.
                                Utils.setIconBadgeCount(GameMessageDialog.this.context, badgeCountData.getTotalCount());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes every message for this app and client on the server. The list is reloaded only after
     * the server confirms.
     */
    private final void deleteAll() {
        notifyActivityRefresh();
        YetiClient.deletePushList(playAppId, gameClientId, new MessageListener() {
            @Override
            public void handleEvent(@NotNull ErrorData2 error) {
                CommonErrorDialog.Builder builder = CommonErrorDialog.Companion;
                Context context = GameMessageDialog.this.context;
                builder.showYetiErrorDialog(context, ErrorCodes.instance.getCode903(), error);
            }

            @Override
            public void handleMessage(@NotNull JSONObject result) {
                // On success, onRefresh resets paging and reloads page 1. On failure, the error
                // dialog with code 903 appears and the current list stays as it is.
                GameMessageDialog.this.onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        hasMore = true;
        adapter.clear();
        loadPushes();
    }
}
