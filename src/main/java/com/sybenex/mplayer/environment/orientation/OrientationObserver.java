/*
 * Feeds accelerometer and magnetometer events through an OrientationSensor and an
 * OrientationTracker, and calls the listener only when the tracker reports a new orientation. The
 * order of calls is observe(context), which drops any earlier registration and takes the
 * SensorManager, then subscribe(listener), which registers this object for both sensors. stop()
 * unregisters it and clears the listener.
 */
package com.sybenex.mplayer.environment.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.sybenex.mplayer.orientation.OrientationHolder;
import com.sybenex.mplayer.orientation.listener.OrientationListener;
import com.sybenex.mplayer.orientation.sensor.OrientationSensor;
import com.sybenex.mplayer.orientation.tracker.OrientationTracker;

/**
 * Watches the accelerometer and magnetometer of the device and tells the subscribed listener each
 * time the tracked screen orientation changes.
 */
public final class OrientationObserver implements SensorEventListener {
    private final OrientationSensor sensor = new OrientationSensor();
    private final OrientationTracker tracker = new OrientationTracker();
    private SensorManager sensorManager;
    private OrientationListener listener;

    public OrientationObserver observe(Context context) {
        stop();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return this;
    }

    public void subscribe(OrientationListener listener) {
        this.listener = listener;
        // subscribe needs observe first, since sensorManager is null until then. SENSOR_DELAY_UI
        // picks an event rate suited to updating a UI.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public boolean isObserving() {
        return listener != null;
    }

    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        // With the listener cleared, isObserving returns false.
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from both sensors arrive here. With no listener, the event is dropped before the
        // tracker sees it, so the tracker's state is left unchanged.
        if (listener != null && tracker.update(sensor.readCoordinates(event))) {
            listener.onOrientationChanged(new OrientationHolder(tracker.getOrientation()));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
