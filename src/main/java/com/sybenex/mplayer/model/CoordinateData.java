/*
 * A point serialised by Gson, where -1,-1 marks an unset value. clear restores that unset state,
 * and isValid checks that the point is set and, in its second form, that it lies inside a given
 * area.
 */
package com.sybenex.mplayer.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CoordinateData {
    @SerializedName("x")
    private float x = -1;
    @SerializedName("y")
    private float y = -1;

    public CoordinateData() {
    }

    public CoordinateData(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Serialises an unset point, which Gson writes as {"x":-1.0,"y":-1.0}.
     */
    public static String getDefaultJsonString() {
        return new Gson().toJson(new CoordinateData());
    }

    public void clear() {
        x = y = -1;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * The comparison is strict, so a coordinate of exactly 0 also counts as invalid, not just -1.
     */
    public boolean isValid() {
        return x > 0 && y > 0;
    }

    /**
     * The offsets shrink the allowed area. For example, with width 1080 and offsetX 100, x must
     * lie strictly between 0 and 980.
     */
    public boolean isValid(int width, int height, int offsetX, int offsetY) {
        return x > 0 && y > 0 && x < width - offsetX && y < height - offsetY;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "CoordinateData{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
