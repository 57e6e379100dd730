/*
 * Holds the latest relative humidity reading, shared across the sensor code.
 */
package app.sensor;

@SuppressWarnings("ALL")
public class SensorState {

    public static float humidity = 0f;
}
