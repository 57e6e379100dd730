/*
 * Formatting and derived values for sensor and device readings.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SensorUtils {

    // 毫秒时间戳转为 "yyyy-MM-dd HH:mm:ss"（本地时区）
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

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
