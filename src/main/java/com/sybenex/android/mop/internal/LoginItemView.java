/*
 * A code-built row view: setUI fills in the label, background, border and height after
 * construction, and the provider name is kept so the dialog can tell which button was pressed. One
 * LayoutParams object is kept and reused, and the height stays 0 until setUI sets it.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One provider button of the SDK's login dialog: the provider's label on a white or gray
 * background, with or without a border.
 */
public class LoginItemView extends LinearLayout {

    public enum BackgroundColor {
        /**
         * Each constant carries the ARGB color that setUI paints behind the label.
         */
        White(Color.WHITE), Gray(0xFFE0E0E0);

        final int color;

        BackgroundColor(int color) {
            this.color = color;
        }
    }

    private final TextView mLabel;
    private final LinearLayout.LayoutParams mViewLayoutParams;
    private String mProviderName;

    public LoginItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.BLACK);
        addView(mLabel);
        // Full width, zero height until setUI gives the real height.
        mViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        setLayoutParams(mViewLayoutParams);
    }

    /**
     * The label is the display name, or the provider's name when there is none.
     */
    public void setUI(String providerName, BackgroundColor backgroundColor, int height, String displayName,
                      boolean isBorder) {
        mProviderName = providerName;
        mLabel.setText(displayName != null ? displayName : providerName);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor.color);
        if (isBorder) {
            // The border is a 2-pixel gray stroke around the rounded-free rectangle background.
            background.setStroke(2, Color.GRAY);
        }
        setBackground(background);
        mViewLayoutParams.height = height;
        // Setting the params again is what applies the new height, because changing the field
        // alone does not trigger a new layout.
        setLayoutParams(mViewLayoutParams);
    }

    public String getProviderName() {
        // null until setUI has been called.
        return mProviderName;
    }

    public LinearLayout getLayout() {
        return this;
    }

    public LinearLayout.LayoutParams getViewLayoutParams() {
        // Returns the shared params object, so any change to it affects this view once it is laid
        // out again.
        return mViewLayoutParams;
    }
}
