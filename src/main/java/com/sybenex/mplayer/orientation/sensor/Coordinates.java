/*
 * Immutable pair of pitch and roll angles built by OrientationSensor and read by the classifier
 * and tracker, with value-based equals, hashCode and toString.
 */
package com.sybenex.mplayer.orientation.sensor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Coordinates {

    private final float pitch;
    private final float roll;

    public Coordinates(float pitch, float roll) {
        this.pitch = pitch;
        this.roll = roll;
    }

    public final float getPitch() {
        return pitch;
    }

    public final float getRoll() {
        return roll;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            // Float.compare instead of == treats NaN as equal to NaN and 0.0f as different from
            // -0.0f, matching what Float.hashCode produces.
            return other instanceof Coordinates &&
                    Float.compare(pitch, ((Coordinates) other).pitch) == 0 &&
                    Float.compare(roll, ((Coordinates) other).roll) == 0;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Pitch is multiplied by 31 before adding roll, so swapping pitch and roll usually changes
        // the hash.
        return Float.hashCode(pitch) * 31 + Float.hashCode(roll);
    }

    @NotNull
    @Override
    public String toString() {
        return "Coordinates(pitch=" + pitch + ", roll=" + roll + ')';
    }
}
