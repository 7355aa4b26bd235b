/*
 * Full-screen dialog using the bottom-to-top style. Its setContentView always wraps the layout in
 * the close-button frame with no blanket click listener, then swaps the close button's image.
 */
package com.sybenex.mplayer.ui.dialog.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.sybenex.mplayer.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseFullscreenBTTDialog extends BaseFullscreenDialog {

    public static final Companion Companion = new Companion();

    private static final String TAG = BaseFullscreenBTTDialog.class
            .getSimpleName();

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Casts btn_dialog_close to ImageButton, so the close button in the content must be an
     * ImageButton.
     */
    private final void setCloseButtonImage() {
        ((ImageButton) findViewById(R.id.btn_dialog_close)).setImageResource(R.drawable.btn_close);
    }

    public BaseFullscreenBTTDialog(@NotNull Context context) {
        super(context, R.style.FullScreenDialogStyleBottomToTop);

    }

    @Override
    public void setContentWithClose(int layoutResId,
                                    @Nullable View.OnClickListener listener) {
        super.setContentWithClose(layoutResId, listener);
        // Must run after super, because the close button exists only once the frame has been
        // inflated.
        setCloseButtonImage();
    }

    @Override
    public void setContentView(int layoutID) {
        setContentWithClose(layoutID, null);
    }

}
