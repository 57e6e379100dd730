/*
 * Registers this listener with every sensor the device reports, keeps the last reading of each
 * sensor type, and turns sensor descriptions plus those readings into a string map. The
 * constructor does the registration, so onSensorChanged starts filling lastEvents through
 * storeEvent as soon as an instance exists. getSensorInfo only reads lastEvents and shows "0,0,0"
 * for types not yet heard from. In-range humidity events also write SensorState.humidity, which
 * the ambient temperature branch reads to derive dew point values, so temperature readings are
 * stored only after a nonzero humidity has arrived.
 */
package app.sensor;

import app.util.SensorUtils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.HashMap;
import java.util.List;

public class SensorCollector implements SensorEventListener {

    public SensorManager sensorManager;
    public List<Sensor> sensors;
    /**
     * Keyed by sensor type constant, so a later event from any sensor of the same type replaces
     * the earlier one; entries are never removed.
     */
    public HashMap<Integer, SensorReading> lastEvents;
    /**
     * Static, so every instance shares it and the most recent constructor call decides its value.
     */
    public static Context context;



    public SensorCollector(Context _context){

        context = _context;
        sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));

        // TYPE_ALL returns every sensor, including types the switch in getSensorInfo does not
        // name; those are registered and may store readings but are left out of its result.
        sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        lastEvents = new HashMap<Integer, SensorReading>();

        // The loop sits inside the try, so a failure registering one sensor stops registration of
        // every sensor after it, while the ones already registered stay active.
        try {
            // Register each of the sensors
            for (Sensor sensor : sensors) {
                // With no Handler passed, callbacks are delivered on the main thread at the rate
                // SENSOR_DELAY_NORMAL requests.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one map of string fields per sensor and files it under a readable type name, so
     * sensors sharing a type overwrite each other and the last one in the sensors list wins. The
     * result is rebuilt on every call from whatever lastEvents holds at that moment.
     */
    public HashMap<String, Object> getSensorInfo(){

        HashMap<String, Object> sensorDataList = new HashMap<>();
        HashMap<String, String> sensorData;
        for (Sensor sensor : sensors) {
            sensorData = new HashMap<>();

            sensorData.put("name", sensor.getName());
            sensorData.put("type", String.valueOf(sensor.getType()));

            String stringType = "";
            // getStringType exists only from API 20, so older devices get an empty string under
            // stringType.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                stringType = sensor.getStringType();
            }

            sensorData.put("stringType", stringType);

            sensorData.put("vendor", sensor.getVendor());

            sensorData.put("version", String.valueOf(sensor.getVersion()));

            sensorData.put("resolution", String.valueOf(sensor.getResolution()));

            sensorData.put("power", String.valueOf(sensor.getPower()));

            sensorData.put("maximumRange", String.valueOf(sensor.getMaximumRange()));

            // These four getters need API 24; below that the keys are still written with empty
            // strings so every entry has the same key set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensorData.put("sensorID", String.valueOf(sensor.getId()));

                sensorData.put("isdynamicsensor", String.valueOf(sensor.isDynamicSensor()));

                sensorData.put("iswakeupsensor", String.valueOf(sensor.isWakeUpSensor()));

                sensorData.put("reportingmode", String.valueOf(sensor.getReportingMode()));
            } else {
                sensorData.put("sensorID", "");
                sensorData.put("isdynamicsensor", "");
                sensorData.put("iswakeupsensor", "");
                sensorData.put("reportingmode", "");
            }

            // The event value is the three stored floats joined by commas, e.g. a reading of 0.0,
            // 0.12, -0.05 becomes "0.0,0.12,-0.05"; single-value sensors show zeros in the last
            // two places.
            if(lastEvents.containsKey(sensor.getType())) {
                SensorReading _st = lastEvents.get(sensor.getType());

                if (_st != null) {
                    sensorData.put("event", _st.firstValue + "," + _st.secondValue + "," + _st.thirdValue);
                }
            }else{
                sensorData.put("event", "0,0,0");
            }

            String typeString = "";
            // Only the listed types get a name; any other type keeps an empty name and is dropped
            // by the check below, even though its fields were already built.
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    typeString = "ACCELEROMETER";
                    break;
                case Sensor.TYPE_GRAVITY:
                    typeString = "GRAVITY";
                    break;
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    typeString = "LINEAR_ACCELERATION";
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    typeString = "GYROSCOPE";
                    break;
                case Sensor.TYPE_LIGHT:
                    typeString = "LIGHT";
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    typeString = "MAGNETIC_FIELD";
                    break;
                case Sensor.TYPE_ORIENTATION:
                    typeString = "ORIENTATION";
                    break;
                case Sensor.TYPE_PRESSURE:
                    typeString = "PRESSURE";
                    break;
                case Sensor.TYPE_PROXIMITY:
                    typeString = "PROXIMITY";
                    break;
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    typeString = "RELATIVE_HUMIDITY";
                    break;
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    typeString = "AMBIENT_TEMPERATURE";
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    typeString = "ROTATION_VECTOR";
                    break;
                case Sensor.TYPE_STEP_COUNTER:
                    typeString = "STEP_COUNTER";
                    break;
                case Sensor.TYPE_GAME_ROTATION_VECTOR:
                    typeString = "GAME_ROTATION_VECTOR";
                    break;
                case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                    typeString = "GEOMAGNETIC_ROTATION_VECTOR";
                    break;
                case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
                    typeString = "ACCELEROMETER_UNCALIBRATED";
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                    typeString = "MAGNETIC_FIELD_UNCALIBRATED";
                    break;
                case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                    typeString = "GYROSCOPE_UNCALIBRATED";
                    break;
            }
            if (typeString.isEmpty()) {
                continue;
            }

            sensorDataList.put(typeString, sensorData);

        }

        return sensorDataList;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor _sensor = event.sensor;
        if (_sensor == null){
            return;
        }

        float first;
        float second;
        float third;
        int index = 0;
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_ACCELEROMETER_UNCALIBRATED || event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION || event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            first = event.values[index++];
            second = event.values[index++];
            third = event.values[index++];
            storeEvent(event.sensor.getType(),first,second,third);
        }

        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ||event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) {
            first = event.values[index++];
            second = event.values[index++];
            third = event.values[index++];
            storeEvent(event.sensor.getType(),first,second,third);
        }

        if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE ||event.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {

            first = event.values[index++];
            // y axis
            second = event.values[index++];
            // z axis
            third = event.values[index++];
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 on the x axis is stored as zero
                first = 0.0f;
            }

            storeEvent(event.sensor.getType(),first,second,third);
        }

        if(event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR || event.sensor.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR ||event.sensor.getType() == Sensor.TYPE_ORIENTATION||event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            first = event.values[index++];
            second = event.values[index++];
            third = event.values[index++];
            storeEvent(event.sensor.getType(),first,second,third);
        }


        if(event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            // Pressure keeps one value; the other two slots are stored as zero.
            first = event.values[index];
            storeEvent(event.sensor.getType(),first,0,0);
        }

        // Each single-value sensor reads values[0]. Proximity is part of this group but matches
        // none of the inner checks, so nothing is stored for it and getSensorInfo keeps showing
        // "0,0,0".
        if(event.sensor.getType() == Sensor.TYPE_STEP_COUNTER || event.sensor.getType() == Sensor.TYPE_PROXIMITY ||event.sensor.getType() == Sensor.TYPE_LIGHT||event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY||event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {

            if(event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY){
                if(event.values[index] < event.sensor.getMaximumRange()) {
                    storeEvent(event.sensor.getType(), event.values[index], 0, 0);
                }
            }

            // Publishes an in-range humidity in SensorState.humidity for the temperature branch.
            if(event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY && event.values[index] < event.sensor.getMaximumRange()) {
                SensorState.humidity = event.values[index];
                storeEvent(event.sensor.getType(), event.values[index], 0, 0);
            }
            if(event.sensor.getType() == Sensor.TYPE_LIGHT) {
                storeEvent(event.sensor.getType(), event.values[index], 0, 0);
            }

            // Temperature is taken as degrees Celsius
            if(event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                // Only once a humidity value has been received
                if (SensorState.humidity != 0f) {
                    float _temp = event.values[index];
                    // The result of SensorUtils.dewPoint goes into the second slot; the value
                    // computed locally below goes into the third.
                    float dewPoint = SensorUtils.dewPoint(_temp, SensorState.humidity);
                    //        DewPointCelsius = 243.12 × Gamma / (17.62 − Gamma)
                    //        Where Gamma =  (a X Temperature / (b + Temperature)) + Ln(Humidity / 100)
                    float a = 17.62f;
                    float b = 243.12f;
                    // Computes gamma per the formula above. Example: 20 °C and 50% humidity give
                    // a*T/(b+T) = 352.4/263.12 ≈ 1.3393 and ln(0.5) ≈ -0.6931, so gamma ≈ 0.6462.
                    double gamma = Math.log(SensorState.humidity / 100) + (a * _temp) / (b + _temp);

                    // gamma/(a-gamma)*b equals 243.12·gamma/(17.62−gamma); continuing the example,
                    // 0.6462/16.9738 × 243.12 ≈ 9.26 °C.
                    float localDewPoint = (float) (gamma / (a - gamma) * b);
                    storeEvent(event.sensor.getType(), _temp, dewPoint, localDewPoint);
                }
            }

            // The step counter value goes into the first slot as is, with zeros in the other two.
            if(event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                storeEvent(event.sensor.getType(), event.values[index], 0, 0);
            }
        }
    }

    /**
     * Replaces any earlier reading for the same type with a new SensorReading; the int type is
     * boxed to an Integer key.
     */
    public final void storeEvent(final int type, final float lastFirstValue, final float lastSecondValue, final float lastThirdValue) {
        lastEvents.put(type, new SensorReading(lastFirstValue, lastSecondValue, lastThirdValue));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

}
