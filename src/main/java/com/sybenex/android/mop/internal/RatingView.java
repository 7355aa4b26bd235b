/*
 * A RatingBar limited to whole stars, which reports its rating as an int.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The star rating of the review dialog, in whole stars.
 */
public class RatingView extends RatingBar {

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStepSize(1f);
    }

    public int getRatingPoint() {
        // With a step size of 1 the rating is already whole, so rounding only turns, for example,
        // 3.0f into 3.
        return Math.round(getRating());
    }
}
