/*
 * Keeps the last screen orientation and changes it only when a new pitch/roll reading leaves the
 * band that holds it, so readings near a threshold do not flip back and forth. While the stored
 * value is UNDEFINED, update asks the stateless classifier. Afterwards it uses resolveLandscape
 * for a portrait value or resolvePortrait for a landscape value, and each resolver keeps the
 * current orientation while isInHysteresis is true. Callers feed readings through update and read
 * the result with getOrientation.
 */
package com.sybenex.mplayer.orientation.tracker;

import kotlin.jvm.internal.Intrinsics;

import com.sybenex.mplayer.geometry.Ranges;
import com.sybenex.mplayer.orientation.screen.OrientationClassifier;
import com.sybenex.mplayer.orientation.screen.ScreenOrientation;
import com.sybenex.mplayer.orientation.sensor.Coordinates;

import org.jetbrains.annotations.NotNull;

public final class OrientationTracker {

    @NotNull
    private OrientationClassifier classifier = new OrientationClassifier();
    @NotNull
    private ScreenOrientation current = ScreenOrientation.UNDEFINED;

    private final ScreenOrientation resolvePortrait(Coordinates coordinates) {
        if (isInHysteresis(coordinates)) {
            return this.current;
        }

        // When hysteresis does not hold and pitch lies within plus or minus π/4, the fallback is
        // current.opposite(), so REVERSE_LANDSCAPE becomes LANDSCAPE.
        return coordinates.getPitch() < ScreenOrientation.PORTRAIT.getAngle() ? ScreenOrientation.PORTRAIT :
                coordinates.getPitch() > ScreenOrientation.REVERSE_PORTRAIT.getAngle() ?
                        ScreenOrientation.REVERSE_PORTRAIT : this.current.opposite();
    }

    private final ScreenOrientation resolveLandscape(Coordinates coordinates) {
        if (isInHysteresis(coordinates)) {
            return this.current;
        }

        // The same fallback applies here on roll, so a current PORTRAIT whose roll stays within
        // plus or minus π/4 becomes REVERSE_PORTRAIT.
        return coordinates.getRoll() < ScreenOrientation.LANDSCAPE.getAngle() ? ScreenOrientation.LANDSCAPE :
                coordinates.getRoll() > ScreenOrientation.REVERSE_LANDSCAPE.getAngle() ?
                        ScreenOrientation.REVERSE_LANDSCAPE : this.current.opposite();
    }

    // Whether the coordinates still fit the current orientation, so it should be kept.
    private final boolean isInHysteresis(Coordinates coordinates) {
        switch (this.current) {
            case LANDSCAPE:
                return holdsLandscape(coordinates);
            case PORTRAIT:
                return holdsPortrait(coordinates);
            case REVERSE_LANDSCAPE:
                return holdsReverseLandscape(coordinates);
            case REVERSE_PORTRAIT:
                return holdsReversePortrait(coordinates);
            // UNDEFINED would be kept, but update never calls a resolver in that state.
            default:
                return true;
        }
    }

    private final boolean holdsLandscape(Coordinates coordinates) {
        // Landscape is held until roll passes the opposite threshold of +π/4, as long as pitch
        // stays in range.
        return isPitchInPortraitRange(coordinates) && coordinates.getRoll() < ScreenOrientation.REVERSE_LANDSCAPE.getAngle();
    }

    private final boolean holdsReverseLandscape(Coordinates coordinates) {
        return isPitchInPortraitRange(coordinates) && coordinates.getRoll() > ScreenOrientation.LANDSCAPE.getAngle();
    }

    private final boolean holdsPortrait(Coordinates coordinates) {
        // && binds tighter than ||, so portrait holds when pitch alone is below -π/4, or when roll
        // and pitch are both in their ranges; pitch -1.0 keeps PORTRAIT whatever the roll.
        return coordinates.getPitch() < ScreenOrientation.PORTRAIT.getAngle() || isRollInLandscapeRange(coordinates) &&
                isPitchInPortraitRange(coordinates);
    }

    private final boolean holdsReversePortrait(Coordinates coordinates) {
        return coordinates.getPitch() >= ScreenOrientation.REVERSE_PORTRAIT.getAngle() ||
                isRollInLandscapeRange(coordinates) && isPitchInPortraitRange(coordinates);
    }

    private final boolean isRollInLandscapeRange(Coordinates coordinates) {
        return Ranges.isBetween(coordinates.getRoll(), ScreenOrientation.LANDSCAPE.getAngle(),
                ScreenOrientation.REVERSE_LANDSCAPE.getAngle());
    }

    private final boolean isPitchInPortraitRange(Coordinates coordinates) {
        return Ranges.isBetween(coordinates.getPitch(), ScreenOrientation.PORTRAIT.getAngle(),
                ScreenOrientation.REVERSE_PORTRAIT.getAngle());
    }

    @NotNull
    public final ScreenOrientation getOrientation() {
        return this.current;
    }

    public final boolean update(@NotNull Coordinates coordinates) {
        Intrinsics.checkParameterIsNotNull(coordinates, "coordinates");
        ScreenOrientation previous = this.current;
        // The branch follows the stored value, so the resolver is chosen by the current
        // orientation, not by the reading.
        this.current = this.current.isPortrait() ? resolveLandscape(coordinates) : this.current.isLandscape() ?
                resolvePortrait(coordinates) : this.classifier.classify(coordinates);
        // Returns true only when this reading changed the stored orientation; a reading that keeps
        // it returns false.
        return previous != this.current;
    }
}
