/*
 * Shows the permission agreement screen with the storage-permission title, and records the
 * agreement when it is confirmed. Construction alone sends an app_authority custom log, so a
 * dialog built but never shown still logs. The only action is confirm. It reports true to
 * permissionCallback if one is set, stores in preferences that the dialog was shown, then
 * dismisses.
 */
package com.sybenex.mplayer.ui.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sybenex.android.mop.NcLogger;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.ui.custom.ClickableFrameLayout;
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenNoAnimDialog;

import org.jetbrains.annotations.NotNull;

public final class PermissionAgreementDialog extends BaseFullscreenNoAnimDialog {
    /**
     * Set through setPermissionCallback and read only when confirm is tapped, so it may be set any
     * time before that.
     */
    private Function1<? super Boolean, Unit> permissionCallback;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private static final String TAG;

    static {
        String simpleName = PermissionAgreementDialog.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "PermissionAgreementDialog::class.java.simpleName");
        TAG = simpleName;
    }

    public final void setPermissionCallback(@NotNull Function1<? super Boolean, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.permissionCallback = callback;
    }

    public PermissionAgreementDialog(@NotNull final Context context) {
        super(context);

        this.setContentView(R.layout.dialog_permission_agreement);
        TextView agreementText = (TextView) this.findViewById(R.id.agreement1_tv);
        Intrinsics.checkNotNullExpressionValue(agreementText, "agreement1_tv");
        agreementText.setText((CharSequence) context.getString(R.string.permission_agreement_storage_title));
        // Sent on every construction, with only the category, the action and the final true
        // argument filled.
        NcLogger.sendCustomLog("app_authority", "account_registration", (String) null, (String) null, (String) null, null, (String) null, true);
        ((ClickableFrameLayout) this.findViewById(R.id.layout_permission_agreement_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function1 callback = PermissionAgreementDialog.this.permissionCallback;
                if (callback != null) {
                    Unit result = (Unit) callback.invoke(true);
                }

                // The preference is written after the callback returns, and whether or not a
                // callback was set.
                PreferenceUtil.putPermissionDialogShown(true);
                PermissionAgreementDialog.this.dismiss();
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
