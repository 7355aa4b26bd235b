/*
 * Dialog with the NormalDialog style and a zero-alpha window background. Its content is set
 * without the close-button frame because its setContentWithClose override routes to
 * setContentLayout.
 */
package com.sybenex.mplayer.ui.dialog.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.sybenex.mplayer.R;

import org.jetbrains.annotations.NotNull;

public class BaseNormalDialog extends BaseDialog {

    public static final Companion Companion = new Companion();
    private static final String TAG = BaseNormalDialog.class
            .getSimpleName();

    public static final class Companion {
        private Companion() {
        }
    }

    public BaseNormalDialog(@NotNull Context context) {
        super(context, R.style.NormalDialog);
        // Window features must be requested before any content is set, so this call stays in the
        // constructor ahead of every setContentView.
        requestWindowFeature(1);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void setContentWithClose(int layoutResId,
                                    @NotNull View.OnClickListener listener) {
        super.setContentLayout(layoutResId, listener);
    }

}
