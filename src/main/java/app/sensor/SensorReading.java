/*
 * Carries up to three float values from one sensor event; slots a sensor does not fill hold zero.
 */
package app.sensor;

public class SensorReading {
    public float firstValue;
    public float secondValue;
    public float thirdValue;
    public SensorReading(final float firstValue, final float secondValue, final float thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }
}
