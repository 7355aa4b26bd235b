/*
 * Enumerates four screen orientations plus UNDEFINED, each holding a threshold angle of plus or
 * minus π/4 that the classifier and tracker compare pitch and roll against. Each of the four also
 * maps to its opposite, and two predicates group them into portrait and landscape pairs.
 */
package com.sybenex.mplayer.orientation.screen;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public enum ScreenOrientation {

    PORTRAIT(-(float) Math.PI / 4.0f),
    REVERSE_PORTRAIT((float) Math.PI / 4.0f),
    LANDSCAPE(-(float) Math.PI / 4.0f),
    REVERSE_LANDSCAPE((float) Math.PI / 4.0f),
    UNDEFINED(0.0f, 1, null);

    private final float angle;

    public final float getAngle() {
        return angle;
    }

    ScreenOrientation(float angle) {
        this.angle = angle;
    }

    /**
     * Bit 0 of i selects the default, so UNDEFINED(0.0f, 1, null) gets angle 0.0f whatever f is.
     */
    ScreenOrientation(float f, int i, DefaultConstructorMarker marker) {
        this(((i & 1) != 0 ? 0.0f : f));
    }

    @NotNull
    public final ScreenOrientation opposite() {
        switch (this) {
            case LANDSCAPE:
                return REVERSE_LANDSCAPE;
            case PORTRAIT:
                return REVERSE_PORTRAIT;
            case REVERSE_LANDSCAPE:
                return LANDSCAPE;
            case REVERSE_PORTRAIT:
                return PORTRAIT;
            // UNDEFINED, the only remaining constant, maps to itself.
            default:
                return UNDEFINED;
        }
    }

    public final boolean isPortrait() {
        return this == PORTRAIT || this == REVERSE_PORTRAIT;
    }

    public final boolean isLandscape() {
        return this == LANDSCAPE || this == REVERSE_LANDSCAPE;
    }
}
