/*
 * Maps one pitch/roll reading to a ScreenOrientation with no memory of earlier readings, using
 * each constant's angle of plus or minus π/4 as a threshold.
 */
package com.sybenex.mplayer.orientation.screen;

import kotlin.jvm.internal.Intrinsics;

import com.sybenex.mplayer.orientation.sensor.Coordinates;

import org.jetbrains.annotations.NotNull;

public class OrientationClassifier {

    @NotNull
    public ScreenOrientation classify(@NotNull Coordinates coordinates) {
        Intrinsics.checkParameterIsNotNull(coordinates, "coordinates");
        // Pitch is tested before roll, so pitch -1.0 gives PORTRAIT even with roll 1.0; pitch 0
        // and roll 0 fail every test and also fall back to PORTRAIT, so UNDEFINED is never
        // returned.
        return coordinates.getPitch() <= ScreenOrientation.PORTRAIT.getAngle() ? ScreenOrientation.PORTRAIT :
                coordinates.getPitch() >= ScreenOrientation.REVERSE_PORTRAIT.getAngle() ? ScreenOrientation.REVERSE_PORTRAIT :
                        coordinates.getRoll() <= ScreenOrientation.LANDSCAPE.getAngle() ? ScreenOrientation.LANDSCAPE :
                                coordinates.getRoll() >= ScreenOrientation.REVERSE_LANDSCAPE.getAngle() ?
                                        ScreenOrientation.REVERSE_LANDSCAPE : ScreenOrientation.PORTRAIT;
    }
}
