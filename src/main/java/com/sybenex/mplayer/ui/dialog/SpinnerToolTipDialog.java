/*
 * Full-screen, non-animated loading dialog that shows a tinted spinning progress bar plus one
 * randomly chosen tip text and image each time it is shown. For the first 10 seconds after
 * construction, key code 4 is consumed without effect. After that, a replacement key listener
 * dismisses on key code 4 and consumes every key.
 */
package com.sybenex.mplayer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenDialog;

import org.jetbrains.annotations.NotNull;

public final class SpinnerToolTipDialog extends BaseFullscreenDialog {

    public static final Companion Companion = new Companion();

    private static final String TAG = SpinnerToolTipDialog.class
            .getSimpleName();

    /**
     * Indexed in step with R.array.tooltip, so the string array must hold at least five entries in
     * the same order.
     */
    private static final int[] tipImages = {R.drawable.img_tip_1,
            R.drawable.img_tip_3, R.drawable.img_tip_4, R.drawable.img_tip_5,
            R.drawable.img_tip_6};

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void dismiss() {
        // After dismissing, the tip image is cleared from the ImageView so the drawable is not
        // kept while the dialog is hidden.
        super.dismiss();
        ((ImageView) findViewById(R.id.img_tooltip)).setImageDrawable(null);
    }

    @Override
    public void show() {
        super.show();
        // random tip index in 0..4
        int position =
                ((Number) kotlin.collections.CollectionsKt.first(kotlin.collections.CollectionsKt.shuffled(new kotlin.ranges.IntRange(0, 4)))).intValue();
        TextView txt_tooltip = (TextView)findViewById(R.id.txt_tooltip);
        // The same position picks both the text and the image, so each tip's text and picture stay
        // paired.
        txt_tooltip.setText(context.getResources().getStringArray(
                R.array.tooltip)[position]);
        ((ImageView)findViewById(R.id.img_tooltip)).setImageResource(tipImages[position]);
    }

    public SpinnerToolTipDialog(@NotNull Context context) {
        super(context, R.style.FullScreenDialogStyleNoAnimation);
        setContentView(R.layout.dialog_spinner_tooltip);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        ProgressBar progressBar = new ProgressBar(context, null, 16842874 );
        android.widget.FrameLayout.LayoutParams frameLayout = new android.widget.FrameLayout.LayoutParams(-2, -2);
        frameLayout.gravity = 17;
        progressBar.setLayoutParams(frameLayout);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#bb9569"), PorterDuff.Mode.SRC_IN);
        container.addView(progressBar);
        setOnKeyListener(BackKeyListener.INSTANCE);
        // Handler() binds to the constructing thread's looper, so the dialog must be built on a
        // looper thread such as the main thread.
        new Handler().postDelayed(() -> SpinnerToolTipDialog.this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 4)
                    SpinnerToolTipDialog.this.dismiss();
                return true;
            }
        }), 10000L);
    }
}
