/*
 * Accumulates gyroscope rotation into yaw and pitch totals that callers drain by polling. start
 * registers one static listener. onSensorChanged remaps device axes for the screen rotation and
 * integrates angular rate over the time since the previous event. takeYaw and takePitch return and
 * reset the totals, and stop unregisters the listener and clears them. All shared state is static
 * and guarded by the class lock.
 */
package org.ixrotec;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

public final class F2Gyro implements SensorEventListener {

    private static SensorManager manager;
    private static F2Gyro instance;
    private static float yaw;
    private static float pitch;
    private static long last;
    private static Display display;

    private F2Gyro() {}

    /**
     * Returns 1 if already started or newly registered, and 0 when there is no sensor service or
     * gyroscope; a repeat call keeps the existing listener.
     */
    public static synchronized int start(final Context ctx) {
        if (instance != null) return 1;
        manager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) return 0;
        Sensor g = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (g == null) return 0;
        // Without an Activity the display stays null, so onSensorChanged assumes ROTATION_90.
        Activity act = (ctx instanceof Activity) ? (Activity) ctx : null;
        display = (act != null) ? act.getWindowManager().getDefaultDisplay() : null;
        instance = new F2Gyro();
        // A last of 0 means no previous sample, so the first event only records its timestamp.
        last = 0L;
        yaw = 0f;
        pitch = 0f;
        manager.registerListener(instance, g, SensorManager.SENSOR_DELAY_GAME);
        return 1;
    }

    public static int has(final Context ctx) {
        SensorManager m = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        return (m != null && m.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) ? 1 : 0;
    }

    public static synchronized void stop() {
        if (instance != null && manager != null) {
            manager.unregisterListener(instance);
        }
        instance = null;
        yaw = 0f;
        pitch = 0f;
    }

    /**
     * Each rotation is reported once, because the total is zeroed as it is read.
     */
    public static synchronized float takeYaw() {
        float v = yaw;
        yaw = 0f;
        return v;
    }

    public static synchronized float takePitch() {
        float v = pitch;
        pitch = 0f;
        return v;
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        long t = e.timestamp;
        int rot = (display != null) ? display.getRotation() : Surface.ROTATION_90;
        float gyX = e.values[0];
        float gyY = e.values[1];
        float ax, bx;
        // Map device gyro axes to screen yaw/pitch axes for the current rotation
        switch (rot) {
            case Surface.ROTATION_90:  ax = gyX;  bx = -gyY; break;
            case Surface.ROTATION_270: ax = -gyX; bx = gyY;  break;
            case Surface.ROTATION_180: ax = -gyY; bx = -gyX; break;
            default:                   ax = gyY;  bx = gyX;  break;
        }
        synchronized (F2Gyro.class) {
            // Requiring t > last skips repeated or out-of-order timestamps.
            if (last != 0L && t > last) {
                // Timestamps are in nanoseconds; skip integration over long gaps
                float dt = (t - last) * 1e-9f;
                if (dt < 0.25f) {
                    yaw -= ax * dt;
                    pitch += bx * dt;
                }
            }
            last = t;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor s, int a) {}
}
