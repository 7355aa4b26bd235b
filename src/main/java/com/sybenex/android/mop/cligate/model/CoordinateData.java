/*
 * A screen coordinate pair in which -1 on each axis marks "unset". Gson maps it through the "x"
 * and "y" keys. getDefaultJsonString serialises a fresh instance, so its JSON holds -1 for both
 * axes, and clear restores that state.
 */
package com.sybenex.android.mop.cligate.model;

import android.graphics.Point;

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

    static public String getDefaultJsonString() {
        Gson gson = new Gson();
        return gson.toJson(new CoordinateData());
    }

    public void clear() {
        x = -1;
        y = -1;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isValid() {
        // The comparison is strict, so a zero on either axis counts as invalid, the same as the -1
        // default.
        if (x > 0 && y > 0) {
            return true;
        }

        return false;
    }

    public boolean isValid(Point screenPoint) {
        // The upper bounds are exclusive too: with a 1080x1920 screen, x = 1080 fails.
        if (x > 0 && y > 0 && x < screenPoint.x && y < screenPoint.y) {
            return true;
        }

        return false;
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
