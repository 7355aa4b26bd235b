/*
 * Turns raw Android sensor events into pitch/roll Coordinates. Each event overwrites the cached
 * accelerometer or magnetometer vector, then both caches are fused through SensorManager into a
 * rotation matrix and orientation angles. Because the caches persist between calls, one instance
 * must receive events from both sensors to produce meaningful angles. average reduces a batch of
 * readings to their mean.
 */
package com.sybenex.mplayer.orientation.sensor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class OrientationSensor {

    public static final Companion Companion = new Companion(null);

    /**
     * Last three-axis values seen for each sensor; they start at zero and keep the previous
     * reading until the matching sensor reports again.
     */
    private final float[] magneticValues = new float[3];
    private final float[] accelValues = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] angles = new float[3];

    private final void copyValues(SensorEvent sensorEvent) {
        Sensor sensor = sensorEvent.sensor;
        Intrinsics.checkExpressionValueIsNotNull(sensor, "sensorEvent.sensor");
        // Events from any other sensor type change neither cache, so the result is recomputed from
        // the existing values.
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(sensorEvent.values, 0, accelValues, 0, 3);
        } else {
            sensor = sensorEvent.sensor;
            Intrinsics.checkExpressionValueIsNotNull(sensor, "sensorEvent.sensor");
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(sensorEvent.values, 0, magneticValues, 0, 3);
            }
        }

    }

    @NotNull
    public final Coordinates readCoordinates(@NotNull SensorEvent sensorEvent) {
        Intrinsics.checkParameterIsNotNull(sensorEvent, "sensorEvent");
        copyValues(sensorEvent);

        // The inclination matrix is not requested, hence null; getOrientation then fills angles
        // with azimuth, pitch and roll in radians at indices 0, 1 and 2.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magneticValues);
        SensorManager.getOrientation(rotationMatrix, angles);

        return new Coordinates(angles[1], angles[2]);
    }

    @NotNull
    public final Coordinates average(@NotNull List<Coordinates> coordinates) {
        Intrinsics.checkParameterIsNotNull(coordinates, "coordinates");
        // An empty list gives count 0, so both divisions yield NaN instead of throwing.
        float count = coordinates.size();
        float pitchSum = 0.0f;
        float rollSum = 0.0f;
        for (Coordinates item : coordinates) {
            pitchSum += item.getPitch();
            rollSum += item.getRoll();
        }
        return new Coordinates(pitchSum / count, rollSum / count);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
