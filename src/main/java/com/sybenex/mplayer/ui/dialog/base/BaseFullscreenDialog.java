/*
 * Full-screen dialog base whose constructor takes the style from the caller. It replaces the
 * window background with a ColorDrawable of color 0, whose alpha is zero, so only the content is
 * drawn.
 */
package com.sybenex.mplayer.ui.dialog.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import org.jetbrains.annotations.NotNull;

public class BaseFullscreenDialog extends BaseDialog {

    public static final Companion Companion = new Companion();

    private static final String TAG = BaseFullscreenDialog.class
            .getSimpleName();

    public static final class Companion {
        private Companion() {
        }
    }

    public BaseFullscreenDialog(@NotNull Context context, int theme_type) {
        super(context, theme_type);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
