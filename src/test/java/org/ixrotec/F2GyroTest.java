/*
 * Checks F2Gyro's static gyroscope tracking against Robolectric's shadow SensorManager. has and
 * start return 0 without a gyroscope and 1 once one exists, and start registers a single listener.
 * Gyroscope events add angular rate times elapsed time into yaw and pitch. takeYaw and takePitch
 * return the total and reset it, and stop unregisters the listener.
 */
package org.ixrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class F2GyroTest {
    /**
     * Sensor timestamps are in nanoseconds.
     */
    private static final long SECOND = 1_000_000_000L;

    @Test
    public void integratesGyroscopeIntoYawAndPitchUntilStopped() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
        // F2Gyro is static, so any earlier registration is stopped first.
        F2Gyro.stop();
        assertEquals(0, F2Gyro.has(ctx));
        assertEquals(0, F2Gyro.start(ctx));

        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(gyro);
        assertEquals(1, F2Gyro.has(ctx));
        assertEquals(1, F2Gyro.start(ctx));
        assertEquals(1, sensors.getListeners().size());

        // No Activity: axes as for ROTATION_90, yaw -= x*dt, pitch += -y*dt.
        send(sensors, gyro, SECOND, 1f, 2f);               // first sample only records its time
        send(sensors, gyro, SECOND + SECOND / 10, 1f, 2f); // dt 0.1 s
        send(sensors, gyro, SECOND + SECOND / 10, 5f, 5f); // same timestamp: nothing
        send(sensors, gyro, SECOND + SECOND / 2, 5f, 5f);  // gap of 0.4 s: nothing
        send(sensors, gyro, SECOND + SECOND * 6 / 10, 1f, 2f);
        // Worked trace: the 1.1 s sample adds -1*0.1 to yaw. The skipped 1.5 s sample still
        // becomes the new base time, so the 1.6 s sample adds another -0.1, for -0.2. Pitch gets
        // -2*0.1 twice, for -0.4.
        assertEquals(-0.2f, F2Gyro.takeYaw(), 1e-4f);
        // Taking a value resets it to zero.
        assertEquals(0f, F2Gyro.takeYaw(), 0f);
        assertEquals(-0.4f, F2Gyro.takePitch(), 1e-4f);
        assertEquals(0f, F2Gyro.takePitch(), 0f);

        F2Gyro.stop();
        assertTrue(sensors.getListeners().isEmpty());
    }

    private static void send(ShadowSensorManager sensors, Sensor gyro, long time, float x, float y) {
        // Builds a gyroscope event with z fixed at 0 at the given nanosecond timestamp.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyro).setValues(new float[] {x, y, 0f}).setTimestamp(time).build());
    }
}
