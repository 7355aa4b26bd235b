/*
 * Full-screen dialog that shows one card's character name, server, stats and thumbnail, and keeps
 * them current with repeated character-info requests. The constructor sizes the container and
 * thumbnail from the screen's short side and hides the stat rows a game code does not use. It then
 * builds one CharacterInfoCallback inside one RoomInfoRequest, which is called both by a
 * CountdownTimer ticking every 10 seconds and by the refresh button. Tapping the thumbnail starts
 * StreamingActivity for the card, with a 2-second guard against repeat launches. Any dismissal
 * stops the timer, and the static dismissAction lets Companion.invokeDismiss close the most
 * recently built dialog.
 */
package com.sybenex.mplayer.ui.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sybenex.android.mop.NcLogger;
import com.sybenex.mplayer.AppResources;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.CountdownTimer;
import com.sybenex.mplayer.common.GameCodeHelper;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.CardViewData;
import com.sybenex.mplayer.ui.activity.StreamingActivity;
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenDialog;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class GateGamePortAccountInfoDialog extends BaseFullscreenDialog {

    /**
     * Drives the periodic refresh. It is started at the end of setup and stopped in the dismiss
     * listener, so requests end when the dialog goes away.
     */
    private final CountdownTimer timer;
    /**
     * Upper bound on the container width: 500dp converted to pixels for this context.
     */
    private final int maxWidth;
    /**
     * 12dp in pixels, taken off both sides of the container width to get the thumbnail width.
     */
    private final int padding;
    private boolean canStream = true;    // 스트리밍 불가능 상태 (false)인지 여부
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private static final String TAG;
    /**
     * Every constructor call sets this to a wrapper around that dialog's dismiss(). Each new
     * dialog replaces the previous one here, so invokeDismiss acts on the latest.
     */
    private static Function0<Unit> dismissAction;

    static {
        String simpleName = GateGamePortAccountInfoDialog.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "GateGamePortAccountInfoD\u2026og::class.java.simpleName");
        TAG = simpleName;
    }

    /**
     * Log tag; CharacterInfoCallback logs replies under it.
     */
    public static final String getTAG() {
        return TAG;
    }

    public GateGamePortAccountInfoDialog(@NotNull final Context context, @NotNull final CardViewData item) {
        super(context, R.style.FullScreenDialogStyleTransparent);
        this.maxWidth = Utils.dp2px(context, 500);
        this.padding = Utils.dp2px(context, 12);
        this.timer = new CountdownTimer();
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                // The fade animation is assigned only when both the window and its attributes
                // exist; otherwise this step is skipped.
                attributes.windowAnimations = R.style.FadeDialogAnimation;
            }
        }

        this.setContentView(R.layout.dialog_game_gate_port_info);

        // Kotlin Function0 wrapper around dismiss(). Lambda(0) declares arity zero, and invoke
        // returns Unit.INSTANCE as Function0 callers expect.
        final class DismissAction extends Lambda implements Function0 {
            public final void dismissDialog() {
                GateGamePortAccountInfoDialog.this.dismiss();
            }

            @Override
            public Object invoke() {
                this.dismissDialog();
                return Unit.INSTANCE;
            }

            DismissAction() {
                super(0);
            }
        }
        dismissAction = (Function0) (new DismissAction());
        final TextView txtCharacterName = (TextView) this.findViewById(R.id.txt_gate_info_character_name);
        final TextView txtServerName = (TextView) this.findViewById(R.id.txt_gate_info_server_name);
        final View btnRefresh = this.findViewById(R.id.btn_gate_info_refresh);
        final View btnClose = this.findViewById(R.id.btn_gate_info_close);
        final CardView cardThumbnail = (CardView) this.findViewById(R.id.card_gate_info_thumbnail);
        final View viewLocation = this.findViewById(R.id.layout_gate_info_character_location);
        this.findViewById(R.id.layout_gate_info_character_exp);
        final View viewKill = this.findViewById(R.id.layout_gate_info_character_kill);
        this.findViewById(R.id.layout_gate_info_character_money);
        final View viewItem = this.findViewById(R.id.layout_gate_info_character_item);
        final TextView txtLocation = (TextView) this.findViewById(R.id.txt_gate_info_character_location);
        final TextView txtExp = (TextView) this.findViewById(R.id.txt_gate_info_character_exp);
        final TextView txtKill = (TextView) this.findViewById(R.id.txt_gate_info_character_kill);
        final TextView txtMoney = (TextView) this.findViewById(R.id.txt_gate_info_character_money);
        final TextView txtItem = (TextView) this.findViewById(R.id.txt_gate_info_character_item);
        final TextView txtMoneyDesc = (TextView) this.findViewById(R.id.txt_gate_info_character_money_desc);
        View btnThumbnail = this.findViewById(R.id.btn_gate_info_thumbnail);
        final ImageView imgThumbnail = (ImageView) this.findViewById(R.id.img_gate_info_thumbnail);
        // Width is getScreenShortSide() minus its 1/5.5 share (about 82%), capped at 500dp. Example:
        // 1080 gives 1080 - 196 = 884.
        int width = Environment2.INSTANCE.getScreenShortSide() - (int) (Environment2.INSTANCE.getScreenShortSide() / 5.5F);
        // Cap for large screens. Example: a short side of 2400 gives 2400 - 436 = 1964; against a
        // maxWidth of 1500 px (500dp at density 3), width becomes 1500.
        if (width > this.maxWidth) {
            width = this.maxWidth;
        }

        // Example: width 884 with a padding of 36 px (12dp at density 3) gives 884 - 72 = 812.
        int thumbnailWidth = width - this.padding * 2;
        // Container height is 6/5 of its width, computed in float and then truncated: width 884
        // gives 884 / 5 * 6 = 1060.8, so 1060.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) ((float) width / (float) 5 * (float) 6));
        CardView container = (CardView) this.findViewById(AppResources.ViewIds.container);
        Intrinsics.checkNotNullExpressionValue(container, "container");
        container.setLayoutParams((ViewGroup.LayoutParams) params);
        String gameCode = item.getGameCode();
        // A null game code becomes an empty string and falls to default. Each branch hides (8,
        // GONE) the rows that game does not show; no branch hides the exp or money rows.
        switch (gameCode != null ? gameCode : "") {
            // bnsr variants hide kill and item, and relabel the money row with card_info_adena2.
            case "bnsr":
            case "bnsrtest":
                Intrinsics.checkNotNullExpressionValue(viewKill, "viewKill");
                viewKill.setVisibility(8);
                Intrinsics.checkNotNullExpressionValue(viewItem, "viewItem");
                viewItem.setVisibility(8);
                txtMoneyDesc.setText(R.string.card_info_adena2);
                break;
            // lin variants hide location and item.
            case "lin":
            case "lintest":
                Intrinsics.checkNotNullExpressionValue(viewLocation, "viewLocation");
                viewLocation.setVisibility(8);
                Intrinsics.checkNotNullExpressionValue(viewItem, "viewItem");
                viewItem.setVisibility(8);
                break;
            // tl, the lin2 variants and every other code hide location and kill, leaving exp,
            // money and item.
            case "tl":
            case "lin2":
            case "lin2test":
            default:
                // also used when the game code is missing or unknown
                Intrinsics.checkNotNullExpressionValue(viewLocation, "viewLocation");
                viewLocation.setVisibility(8);
                Intrinsics.checkNotNullExpressionValue(viewKill, "viewKill");
                viewKill.setVisibility(8);
                break;
        }

        Intrinsics.checkNotNullExpressionValue(cardThumbnail, "cardThumbnail");
        // The thumbnail size is applied once the card has first been laid out. The listener sets
        // the width and a 16:9 height, then removes itself.
        cardThumbnail.getViewTreeObserver().addOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) (new GateThumbnailLayoutListener(cardThumbnail, thumbnailWidth)));
        // A blank name is made INVISIBLE (4) rather than GONE, so the header keeps its space. The
        // server text cleared here is set again below in either case.
        if (TextUtils.isEmpty((CharSequence) item.getCharacterName())) {
            Intrinsics.checkNotNullExpressionValue(txtCharacterName, "txtCharacterName");
            txtCharacterName.setVisibility(4);
            Intrinsics.checkNotNullExpressionValue(txtServerName, "txtServerName");
            txtServerName.setText((CharSequence) "");
        } else {
            Intrinsics.checkNotNullExpressionValue(txtCharacterName, "txtCharacterName");
            txtCharacterName.setVisibility(0);
            txtCharacterName.setText((CharSequence) item.getCharacterName());
        }

        String serverName;
        // The same rule applies to the server name: empty means INVISIBLE and an empty string,
        // otherwise VISIBLE (0) with the name.
        if (TextUtils.isEmpty((CharSequence) item.getServerName())) {
            Intrinsics.checkNotNullExpressionValue(txtServerName, "txtServerName");
            txtServerName.setVisibility(4);
            serverName = "";
        } else {
            Intrinsics.checkNotNullExpressionValue(txtServerName, "txtServerName");
            txtServerName.setVisibility(0);
            serverName = item.getServerName();
        }

        txtServerName.setText((CharSequence) serverName);

        // One callback and one request are shared by the timer and the refresh button, so both
        // routes write to the same views.
        CharacterInfoCallback characterInfoCallback = new CharacterInfoCallback(context, txtLocation, txtExp, txtKill, txtMoney, txtItem, imgThumbnail, btnRefresh);
        RoomInfoRequest roomInfoRequest = new RoomInfoRequest(item, characterInfoCallback);
        // Long.MAX_VALUE makes the countdown effectively endless, with a tick every 10000 ms. Each
        // tick with time left sends a request, until stop() runs in the dismiss listener.
        timer.start(java.lang.Long.MAX_VALUE, 10000L, (CountdownTimer.CountdownListener) new RefreshTimerListener(roomInfoRequest));
        btnRefresh.setOnClickListener((View.OnClickListener) new RefreshClickListener(roomInfoRequest));
        btnClose.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                GateGamePortAccountInfoDialog.this.dismiss();
            }
        }));

        btnThumbnail.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Launching needs an Activity for startActivityForResult. canStream blocks a
                // second launch while the previous tap's 2-second window is open.
                if (context instanceof Activity && canStream) {
                    Intent intent = new Intent(context, StreamingActivity.class);
                    // The whole card is passed as the Serializable extra card_view_data.
                    intent.putExtra("card_view_data", (Serializable) item);
                    ((Activity) context).startActivityForResult(intent, 1001);
                    // canStream goes false now and back to true 2000 ms later through a Handler on
                    // the current thread's looper, so further taps within 2 seconds are ignored.
                    canStream = false;
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            canStream = true;
                        }
                    }, 2000L);
                    // After the launch, the card's game code is saved as the last one, and the
                    // logger's user group is reset from the active game flags. The not-null check
                    // throws if the card has no game code.
                    GameCodeHelper gameCodeHelper = GameCodeHelper.INSTANCE;
                    String itemGameCode = item.getGameCode();
                    Intrinsics.checkNotNullExpressionValue(itemGameCode, "item.gameCode");
                    gameCodeHelper.saveLastGameCode(itemGameCode);
                    NcLogger.setUserGroup(GameCodeHelper.INSTANCE.getActiveGameFlags(), (String) null);
                }

            }
        }));
        ((FrameLayout) this.findViewById(AppResources.ViewIds.root)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GateGamePortAccountInfoDialog.this.dismiss();
            }
        }));
        // Runs on any dismissal, such as the close button, a root tap or invokeDismiss, and stops
        // the refresh timer.
        this.setOnDismissListener((DialogInterface.OnDismissListener) (new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                GateGamePortAccountInfoDialog.this.timer.stop();
            }
        }));
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Dismisses the most recently built dialog; does nothing if none has been built yet.
         */
        public final void invokeDismiss() {
            Function0<Unit> action = GateGamePortAccountInfoDialog.dismissAction;
            if (action != null) {
                Unit result = (Unit) action.invoke();
            }
        }
    }
}
