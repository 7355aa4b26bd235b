/*
 * Checks whether a float lies strictly between two bounds, excluding both.
 */
package com.sybenex.mplayer.geometry;

public final class Ranges {
    public static final boolean isBetween(float value, float lower, float upper) {
        return value > lower && value < upper;
    }
}
