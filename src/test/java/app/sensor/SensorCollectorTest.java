/*
 * Drives a SensorCollector through Robolectric's sensor manager with a humidity sensor and a
 * temperature sensor registered. The collector must listen to both, and events sent to the
 * listeners land in lastEvents keyed by sensor type. A temperature reading is stored only after a
 * humidity reading exists, and it then carries a derived dew point. getSensorInfo must report each
 * sensor's last values and its type.
 */
package app.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorCollectorTest {
    @Test
    public void registersStoresAndDerivesDewPoint() {
        ShadowSensorManager sm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        Sensor humidity = ShadowSensor.newInstance(Sensor.TYPE_RELATIVE_HUMIDITY);
        shadowOf(humidity).setMaximumRange(100);
        Sensor temperature = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        sm.addSensor(humidity);
        sm.addSensor(temperature);
        // SensorState.humidity is static, so it is reset to keep a value from an earlier test from
        // counting as a prior humidity reading.
        SensorState.humidity = 0f;

        SensorCollector collector = new SensorCollector(RuntimeEnvironment.getApplication());
        assertTrue(sm.hasListener(collector, humidity) && sm.hasListener(collector, temperature));

        // temperature before any humidity is not stored
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(temperature).setValues(new float[]{20f}).build());
        assertFalse(collector.lastEvents.containsKey(Sensor.TYPE_AMBIENT_TEMPERATURE));
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(humidity).setValues(new float[]{50f}).build());
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(temperature).setValues(new float[]{20f}).build());

        SensorReading reading = collector.lastEvents.get(Sensor.TYPE_AMBIENT_TEMPERATURE);
        assertEquals(20f, reading.firstValue, 0f);
        // 9.26 matches the Magnus approximation for 20 degrees at 50 percent humidity, which gives
        // about 9.255, within the 0.01 tolerance.
        assertEquals(9.26f, reading.secondValue, 0.01f);
        // thirdValue must hold the same derived figure as secondValue.
        assertEquals(reading.secondValue, reading.thirdValue, 0.001f);
        Map<String, Object> info = collector.getSensorInfo();
        // The event string lists three values; after the humidity reading of 50, the two unused
        // slots are 0.0.
        assertEquals("50.0,0.0,0.0", ((Map<?, ?>) info.get("RELATIVE_HUMIDITY")).get("event"));
        assertEquals(String.valueOf(Sensor.TYPE_AMBIENT_TEMPERATURE), ((Map<?, ?>) info.get("AMBIENT_TEMPERATURE")).get("type"));
    }
}
