/*
 * Full-screen login dialog that lets the user pick a sign-in provider. Each provider button hands
 * its provider id (plaync, google, facebook or appleid) to loginCallback and then dismisses; the
 * close button runs closeCallback and then dismisses. Callbacks are read at click time, so
 * setLoginCallback only needs to run before the user taps. The plaync button appears only in the
 * NCS region. The Apple button is hidden when NcEnvironment has no third-party auth web URL.
 */
package com.sybenex.mplayer.ui.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.mplayer.AppResources;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.Region;
import com.sybenex.mplayer.ui.custom.ClickableFrameLayout;
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginDialog extends BaseFullscreenDialog {
    /**
     * Receives the chosen provider id. If it is left null, provider taps still dismiss the dialog
     * but report nothing.
     */
    @Nullable
    private Function1<? super String, Unit> loginCallback;
    @Nullable
    private Function0<Unit> closeCallback;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private static final String TAG;

    static {
        String simpleName = LoginDialog.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "LoginDialog::class.java.simpleName");
        TAG = simpleName;
    }

    /**
     * Narrows the stored wildcard type to Function1<String, Unit> for callers.
     */
    @Nullable
    public final Function1<String, Unit> getLoginCallback() {
        return (Function1<String, Unit>) this.loginCallback;
    }

    public final void setLoginCallback(@NotNull Function1<? super String, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.loginCallback = callback;
    }

    @Nullable
    public final Function0<Unit> getCloseCallback() {
        return this.closeCallback;
    }

    /**
     * Uses the no-animation full-screen style, so the dialog appears without a transition.
     */
    public LoginDialog(@NotNull final Context context) {
        super(context, R.style.FullScreenDialogStyleNoAnimation);
        this.setContentView(R.layout.dialog_login);

        ClickableFrameLayout playncButton = (ClickableFrameLayout) this.findViewById(AppResources.ViewIds.btn_login_plaync);
        Intrinsics.checkNotNullExpressionValue(playncButton, "btn_login_plaync");
        // The plaync button is shown (0, VISIBLE) only when the region is Region.NCS; otherwise
        // it is gone (8).
        playncButton.setVisibility(Environment2.INSTANCE.getRegion() == Region.NCS ? 0 : 8);
        NcEnvironment ncEnvironment = NcEnvironment.get();
        Intrinsics.checkNotNullExpressionValue(ncEnvironment, "NcEnvironment.get()");
        // TextUtils.isEmpty treats null and empty alike, so the Apple button is GONE (8) when the
        // URL is missing or empty.
        if (TextUtils.isEmpty((CharSequence) ncEnvironment.getThirdpartyAuthWebUrl())) {
            ClickableFrameLayout appleButton = (ClickableFrameLayout) this.findViewById(AppResources.ViewIds.btn_login_apple);
            Intrinsics.checkNotNullExpressionValue(appleButton, "btn_login_apple");
            appleButton.setVisibility(8);
        }

        ((ImageButton) this.findViewById(AppResources.ViewIds.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function0 callback = LoginDialog.this.getCloseCallback();
                if (callback != null) {
                    Unit result = (Unit) callback.invoke();
                }

                LoginDialog.this.dismiss();
            }
        });
        ((ClickableFrameLayout) this.findViewById(AppResources.ViewIds.btn_login_plaync)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function1 callback = LoginDialog.this.getLoginCallback();
                if (callback != null) {
                    Unit result = (Unit) callback.invoke("plaync");
                }

                LoginDialog.this.dismiss();
            }
        });
        ((ClickableFrameLayout) this.findViewById(AppResources.ViewIds.btn_login_google)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function1 callback = LoginDialog.this.getLoginCallback();
                if (callback != null) {
                    Unit result = (Unit) callback.invoke("google");
                }

                LoginDialog.this.dismiss();
            }
        });
        ((ClickableFrameLayout) this.findViewById(AppResources.ViewIds.btn_login_facebook)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function1 callback = LoginDialog.this.getLoginCallback();
                if (callback != null) {
                    Unit result = (Unit) callback.invoke("facebook");
                }

                LoginDialog.this.dismiss();
            }
        });
        ((ClickableFrameLayout) this.findViewById(AppResources.ViewIds.btn_login_apple)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function1 callback = LoginDialog.this.getLoginCallback();
                if (callback != null) {
                    Unit result = (Unit) callback.invoke("appleid");
                }

                LoginDialog.this.dismiss();
            }
        });
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
