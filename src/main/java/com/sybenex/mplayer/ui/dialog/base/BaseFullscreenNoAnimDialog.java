/*
 * Full-screen dialog fixed to the FullScreenDialogStyleNoAnimation style. Its setContentView
 * routes through setContentWithClose with a null listener, so the layout gets the close-button
 * frame but no view receives the blanket click listener.
 */
package com.sybenex.mplayer.ui.dialog.base;

import android.content.Context;
import android.view.View;

import com.sybenex.mplayer.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseFullscreenNoAnimDialog extends BaseFullscreenDialog {
    public static final Companion Companion = new Companion();

    private static final String TAG = BaseFullscreenNoAnimDialog.class
            .getSimpleName();

    public static final class Companion {
        private Companion() {
        }
    }

    public BaseFullscreenNoAnimDialog(@NotNull Context context) {
        super(context, R.style.FullScreenDialogStyleNoAnimation);
    }

    @Override
    public void setContentWithClose(int layoutResId,
                                    @Nullable View.OnClickListener listener) {
        // Only delegates to the base class and adds no behaviour of its own.
        super.setContentWithClose(layoutResId, listener);
    }

    @Override
    public void setContentView(int layoutID) {
        setContentWithClose(layoutID, null);
    }

}
