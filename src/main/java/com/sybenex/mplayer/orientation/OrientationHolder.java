/*
 * Wraps a single ScreenOrientation in an immutable holder passed to listeners; the constructor
 * rejects a null orientation and the getter hands back the same instance.
 */
package com.sybenex.mplayer.orientation;

import kotlin.jvm.internal.Intrinsics;

import com.sybenex.mplayer.orientation.screen.ScreenOrientation;

import org.jetbrains.annotations.NotNull;

public final class OrientationHolder {

    @NotNull
    private final ScreenOrientation orientation;

    public OrientationHolder(@NotNull ScreenOrientation orientation) {
        Intrinsics.checkParameterIsNotNull(orientation, "orientation");
        this.orientation = orientation;
    }

    @NotNull
    public final ScreenOrientation getOrientation() {
        return orientation;
    }
}
