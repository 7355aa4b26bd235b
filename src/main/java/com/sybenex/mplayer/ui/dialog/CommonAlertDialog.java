/*
 * Builds a simple alert on the dialog_common layout, with an optional title, a message and up to
 * two buttons. The constructor inflates the layout and gives both buttons a plain dismiss. After
 * that, the chainable setters fill in text, make each filled view visible and can swap in
 * listeners that dismiss and then call back. The factory methods on Companion return the dialog
 * unshown, so callers add listeners and call show themselves, while the static show helpers
 * display it at once.
 */
package com.sybenex.mplayer.ui.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.ResourceIds.ViewIds;
import com.sybenex.mplayer.ui.dialog.base.BaseNormalDialog;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonAlertDialog extends BaseNormalDialog {
    /**
     * Each method creates a fresh dialog, sets strings from resources and returns it without
     * showing it; none sets a button listener, so the buttons only dismiss until the caller adds
     * one.
     */
    public static final class CommonAlertDialogFactory {
        private CommonAlertDialogFactory() {
        }

        @NotNull
        public final CommonAlertDialog createDenyWarningDialog(@NotNull Context context) {
            CommonAlertDialog dialog = new CommonAlertDialog(context);
            String string = context.getString(R.string.agreement_deny_warning);
            dialog.setContentText(string);
            String string2 = context.getString(R.string.word_confirm);
            dialog.setPositiveText(string2);
            return dialog;
        }

        @NotNull
        public final CommonAlertDialog createDeviceLimitDialog(@NotNull Context context, int i) {
            CommonAlertDialog dialog = new CommonAlertDialog(context);
            // This is the Dialog window title, set from a resource id, not the title_txt view that
            // setTitleText fills.
            dialog.setTitle(R.string.word_guide);
            String string = context.getString(R.string.backup_auth_device_already_full);
            // The device count i is boxed into a one-element array that fills the resource
            // string's placeholder; for i = 3 the array is {3}, and Arrays.copyOf only passes a
            // copy of it as the varargs.
            Object[] args = {Integer.valueOf(i)};
            String message = String.format(string, Arrays.copyOf(args, args.length));
            dialog.setContentText(message);
            String string2 = context.getString(R.string.word_delete_device);
            dialog.setPositiveText(string2);
            String string3 = context.getString(R.string.word_cancel);
            dialog.setNegativeText(string3);
            return dialog;
        }

        @NotNull
        public final CommonAlertDialog createBanUserDialog(@NotNull Context context) {
            CommonAlertDialog dialog = new CommonAlertDialog(context);
            String string = context.getString(R.string.error_ban_user);
            dialog.setContentText(string);
            String string2 = context.getString(R.string.word_confirm);
            dialog.setPositiveText(string2);
            return dialog;
        }

        @NotNull
        public final CommonAlertDialog createApplyDialog(@NotNull Context context) {
            CommonAlertDialog dialog = new CommonAlertDialog(context);
            String string = context.getString(R.string.backup_auth_security_info);
            dialog.setTitleText(string);
            String string2 = context.getString(R.string.backup_auth_register_device_apply);
            dialog.setContentText(string2);
            String string3 = context.getString(R.string.word_apply);
            dialog.setPositiveText(string3);
            String string4 = context.getString(R.string.word_cancel);
            dialog.setNegativeText(string4);
            return dialog;
        }

        @NotNull
        public final CommonAlertDialog createRegisterDeviceDialog(@NotNull Context context) {
            CommonAlertDialog dialog = new CommonAlertDialog(context);
            String string = context.getString(R.string.backup_auth_security_info);
            dialog.setTitleText(string);
            String string2 = context.getString(R.string.backup_auth_already_user_register_device);
            dialog.setContentText(string2);
            String string3 = context.getString(R.string.word_register_device);
            dialog.setPositiveText(string3);
            String string4 = context.getString(R.string.word_cancel);
            dialog.setNegativeText(string4);
            return dialog;
        }

        @NotNull
        public final CommonAlertDialog createServiceRegisterDialog(@NotNull Context context) {
            CommonAlertDialog dialog = new CommonAlertDialog(context);
            String string = context.getString(R.string.backup_auth_security_info);
            dialog.setTitleText(string);
            String string2 = context.getString(R.string.backup_auth_register_device_to_use_service);
            dialog.setContentText(string2);
            String string3 = context.getString(R.string.word_register_device);
            dialog.setPositiveText(string3);
            String string4 = context.getString(R.string.word_cancel);
            dialog.setNegativeText(string4);
            return dialog;
        }
    }

    public static final CommonAlertDialogFactory Companion = new CommonAlertDialogFactory();
    private static final String TAG = CommonAlertDialog.class.getSimpleName();

    public CommonAlertDialog(@NotNull Context context) {
        super(context);

        // Has to run in the constructor, because every setter looks up views in dialog_common and
        // would find nothing before setContentView.
        setupButtons();
    }

    /**
     * Gives both buttons a default dismiss, so a button revealed by setPositiveText or
     * setNegativeText still closes the dialog even when no listener was ever set.
     */
    private final void setupButtons() {
        setContentView(R.layout.dialog_common);

        ((Button) findViewById(ViewIds.btn_negative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CommonAlertDialog.this.dismiss();
            }
        });

        ((Button) findViewById(ViewIds.btn_positive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CommonAlertDialog.this.dismiss();
            }
        });
    }

    @NotNull
    public final CommonAlertDialog setContent(@NotNull final SpannableString content) {
        TextView content_txt = (TextView) findViewById(ViewIds.content_txt);
        content_txt.setText((CharSequence) content);
        TextView content_txt2 = (TextView) findViewById(ViewIds.content_txt);
        content_txt2.setVisibility(View.VISIBLE);
        return this;
    }

    @NotNull
    public final CommonAlertDialog setContentText(@NotNull final String content) {
        TextView content_txt = (TextView) findViewById(ViewIds.content_txt);
        content_txt.setText((CharSequence) content);
        TextView content_txt2 = (TextView) findViewById(ViewIds.content_txt);
        content_txt2.setVisibility(View.VISIBLE);
        return this;
    }

    @NotNull
    public final CommonAlertDialog setNegativeListener(@Nullable final View.OnClickListener listener) {
        ((Button) findViewById(ViewIds.btn_negative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CommonAlertDialog.this.dismiss();
                View.OnClickListener clickListener = listener;
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        return this;
    }

    @NotNull
    public final CommonAlertDialog setNegativeText(@NotNull String value) {
        Button btn_negative = (Button) findViewById(ViewIds.btn_negative);
        btn_negative.setText((CharSequence) value);
        Button btn_negative2 = (Button) findViewById(ViewIds.btn_negative);
        btn_negative2.setVisibility(View.VISIBLE);
        return this;
    }

    @NotNull
    public final CommonAlertDialog setPositiveListener(@Nullable final View.OnClickListener listener) {
        ((Button) findViewById(ViewIds.btn_positive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CommonAlertDialog.this.dismiss();
                View.OnClickListener clickListener = listener;
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        return this;
    }

    @NotNull
    public final CommonAlertDialog setPositiveText(@NotNull String value) {
        Button btn_positive = (Button) findViewById(ViewIds.btn_positive);
        btn_positive.setText((CharSequence) value);
        Button btn_positive2 = (Button) findViewById(ViewIds.btn_positive);
        btn_positive2.setVisibility(View.VISIBLE);
        return this;
    }

    @NotNull
    public final CommonAlertDialog setTitleText(@NotNull String title) {
        TextView title_txt = (TextView) findViewById(ViewIds.title_txt);
        title_txt.setText((CharSequence) title);
        TextView title_txt2 = (TextView) findViewById(ViewIds.title_txt);
        title_txt2.setVisibility(View.VISIBLE);
        return this;
    }

    /** Shows message with a confirm button; the streaming screen's alerts. */
    @NotNull
    public static CommonAlertDialog show(@NotNull Context context, @NotNull String message) {
        // Chains onto the new dialog because each setter returns this; the dialog is shown before
        // it is returned, so the caller can still keep it or dismiss it.
        CommonAlertDialog dialog = new CommonAlertDialog(context).setContentText(message)
                .setPositiveText(context.getString(R.string.word_confirm));
        dialog.show();
        return dialog;
    }

    /** The session is gone: the user has to sign in again. */
    @NotNull
    public static CommonAlertDialog showNeedLogin(@NotNull Context context) {
        // Reuses show, so the caller gets a dialog already on screen whose confirm button only
        // dismisses unless a listener is added afterwards.
        return show(context, context.getString(R.string.error_system_kick));
    }
}
