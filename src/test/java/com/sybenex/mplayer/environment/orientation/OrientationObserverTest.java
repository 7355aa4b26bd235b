/*
 * Drives OrientationObserver with fake accelerometer and magnetometer events sent through
 * Robolectric's sensor-manager shadow, and records the ScreenOrientation of every report. The test
 * follows one sequence of gravity readings and checks, by list size, which readings led to a
 * report. It also checks that stop ends the reports.
 */
package com.sybenex.mplayer.environment.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;

import com.sybenex.mplayer.orientation.screen.ScreenOrientation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class OrientationObserverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Events sent through this shadow reach every listener registered with the app's sensor
     * manager, which is how the observer receives them.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z}).build());
    }

    // Tilting to landscape is reported; lying flat keeps landscape (hysteresis) though a fresh
    // reading of it would be portrait; the opposite tilt turns it over; stop ends the reports.
    @Test
    public void reportsOrientationChangesWithHysteresis() {
        // Both sensors are added before observe, so they exist when the observer registers for
        // them.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        List<ScreenOrientation> seen = new ArrayList<>();
        OrientationObserver observer = new OrientationObserver();
        observer.observe(context).subscribe(holder -> seen.add(holder.getOrientation()));
        // The magnetic reading is sent first, so both sensors have a value when the tilt arrives.
        send(magnetometer, 0f, 30f, -40f);
        // Gravity of 9.81 along x means the device stands on its side, which should read as
        // landscape.
        send(accelerometer, 9.81f, 0f, 0f);
        assertEquals(ScreenOrientation.LANDSCAPE, seen.get(seen.size() - 1));
        // count marks the reports made so far, so the checks that follow look only at what came
        // after.
        int count = seen.size();
        // Gravity along z is a device lying flat; the list size staying the same shows the last
        // orientation was kept.
        send(accelerometer, 0f, 0f, 9.81f);
        assertEquals(count, seen.size());
        send(accelerometer, -9.81f, 0f, 0f);
        // Index count - 1 is the earlier landscape report, and exactly one new report, reverse
        // landscape, follows it.
        assertEquals(Arrays.asList(ScreenOrientation.LANDSCAPE, ScreenOrientation.REVERSE_LANDSCAPE), seen.subList(count - 1, seen.size()));
        observer.stop();
        assertFalse(observer.isObserving());
        // Gravity along y is upright, yet after stop the size stays at count + 1.
        send(accelerometer, 0f, 9.81f, 0f);
        assertEquals(count + 1, seen.size());
    }
}
