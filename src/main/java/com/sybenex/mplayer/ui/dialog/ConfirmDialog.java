/*
 * Shows the dialog_confirm layout with a message and one positive button, filled in through void
 * setters called after construction. Unlike CommonAlertDialog, nothing here gives the button a
 * default dismiss. The listener passed to setPositiveListener therefore decides whether a tap
 * closes the dialog.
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

import org.jetbrains.annotations.NotNull;

public final class ConfirmDialog extends BaseNormalDialog {
    public static final class ConfirmDialogCompanion {
        private ConfirmDialogCompanion() {
        }
    }

    public static final ConfirmDialogCompanion Companion = new ConfirmDialogCompanion();
    private static final String TAG = ConfirmDialog.class.getSimpleName();

    public ConfirmDialog(@NotNull Context context) {
        super(context);

        setupLayout();
    }

    private final void setupLayout() {
        setContentView(R.layout.dialog_confirm);
    }

    /**
     * Writes the styled message, spans kept, into content_txt and makes that view visible.
     */
    public final void setContent(@NotNull final SpannableString content) {
        TextView content_txt = (TextView) findViewById(ViewIds.content_txt);
        content_txt.setText((CharSequence) content);
        TextView content_txt2 = (TextView) findViewById(ViewIds.content_txt);
        content_txt2.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is installed as given, with no dismiss around it; to close the dialog on a tap,
     * the listener itself has to call dismiss.
     */
    public final void setPositiveListener(@NotNull View.OnClickListener onClickListener) {
        ((Button) findViewById(ViewIds.btn_positive)).setOnClickListener(onClickListener);
    }

    public final void setPositiveText(@NotNull String value) {
        Button btn_positive = (Button) findViewById(ViewIds.btn_positive);
        btn_positive.setText((CharSequence) value);
        Button btn_positive2 = (Button) findViewById(ViewIds.btn_positive);
        btn_positive2.setVisibility(View.VISIBLE);
    }
}
