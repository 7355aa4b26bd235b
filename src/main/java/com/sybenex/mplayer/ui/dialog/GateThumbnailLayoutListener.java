/*
 * Gives the thumbnail card a fixed width and a 16:9 height after its first layout pass, then
 * unregisters itself so later passes leave the size alone.
 */
package com.sybenex.mplayer.ui.dialog;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.cardview.widget.CardView;

import kotlin.jvm.internal.Intrinsics;

public final class GateThumbnailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CardView cardThumbnail;
    final int width;

    GateThumbnailLayoutListener(CardView cardView, int width) {
        this.cardThumbnail = cardView;
        this.width = width;
    }

    @Override
    public void onGlobalLayout() {
        CardView cardView = this.cardThumbnail;
        Intrinsics.checkNotNullExpressionValue(cardView, "cardThumbnail");
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        layoutParams.width = this.width;
        // Height is width / 16 * 9 in float, then truncated: width 812 gives 456.75, so 456.
        layoutParams.height = (int) ((float) this.width / (float) 16 * (float) 9);
        cardView = this.cardThumbnail;
        Intrinsics.checkNotNullExpressionValue(cardView, "cardThumbnail");
        cardView.setLayoutParams(layoutParams);
        cardView = this.cardThumbnail;
        Intrinsics.checkNotNullExpressionValue(cardView, "cardThumbnail");
        cardView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) this);
    }
}
