/*
 * Derived values for sensor readings.
 */
package app.util;

public class SensorUtils {

    /**
     * Dew point in °C by the Magnus form with a = 17.62 and b = 243.12 °C:
     * gamma = ln(RH/100) + a·T/(b+T), dew point = b·gamma/(a−gamma).
     */
    public static float dewPoint(float celsius, float humidity) {
        double a = 17.62;
        double b = 243.12;
        double gamma = Math.log(humidity / 100.0) + a * celsius / (b + celsius);
        return (float) (b * gamma / (a - gamma));
    }
}
