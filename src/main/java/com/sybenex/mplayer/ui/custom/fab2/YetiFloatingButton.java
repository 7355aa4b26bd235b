/*
 * Hosts one HapticButton inside a FrameLayout, created and added during construction, and passes
 * position and click handling straight through to it. Every constructor ends in the four-argument
 * one, so the inner button always exists before any public method can be called.
 */
package com.sybenex.mplayer.ui.custom.fab2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.model.CoordinateData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class YetiFloatingButton extends FrameLayout {

    private HapticButton buttonView;

    public YetiFloatingButton(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 12 is 4|8, so both defStyleAttr and defStyleRes become 0.
        this(context, attrs, 0, 0, 12, null);
    }

    public YetiFloatingButton(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Mask 8 zeroes only defStyleRes and keeps the given defStyleAttr.
        this(context, attrs, defStyleAttr, 0, 8, null);
    }

    public YetiFloatingButton(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.buttonView = new HapticButton(context);
        int margin = Utils.dp2px(context, 16);
        // Both values are dp converted to pixels for this context, so the button is 56dp square
        // with a 16dp margin.
        int size = Utils.dp2px(context, 56);
        LayoutParams params = new LayoutParams(size, size);
        // bottom | right
        params.gravity = 85;
        // The bottom margin is 56dp + 16dp = 72dp, so the button sits one button height above the
        // usual 16dp gap from the bottom edge.
        params.setMargins(margin, margin, margin, size + margin);
        this.buttonView.setLayoutParams((ViewGroup.LayoutParams)params);
        this.addView((View)this.buttonView);
    }

    // Bit 4 and bit 8 of the mask select the default style attribute and style resource.
    public YetiFloatingButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr, (defaultsMask & 8) != 0 ? 0 : defStyleRes);
    }

    @Nullable
    public final CoordinateData getButtonCoordinate() {
        // Returns whatever the inner button reports and may be null.
        return this.buttonView.getOldCoordinate();
    }

    public final void setInitialPosition(@NotNull CoordinateData coordinateData) {
        Intrinsics.checkParameterIsNotNull(coordinateData, "coordinateData");
        this.buttonView.setInitialPosition(coordinateData);
    }

    public final void setOnClickListener(@NotNull Function0<Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // This overload takes a Kotlin function and sends clicks to the inner button, not to this
        // container.
        this.buttonView.setOnClickListener(listener);
    }
}
