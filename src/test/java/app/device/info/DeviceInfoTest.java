/*
 * Checks that DeviceInfo reports the API level, build time, boot time and locale, using a French
 * locale set by qualifier.
 */
package app.device.info;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    @Config(qualifiers = "fr-rFR")
    public void collectsBuildClockAndLocale() {
        HashMap<String, String> info = new DeviceInfo(RuntimeEnvironment.getApplication()).collectInfo();
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.get("apilevel"));
        assertEquals(String.valueOf(Build.TIME), info.get("buildtime"));
        // startupTime is the boot time, wall clock minus elapsed realtime. A 1000 ms delta allows
        // for the two clocks being read at different moments.
        assertEquals(System.currentTimeMillis() - SystemClock.elapsedRealtime(),
                Long.parseLong(info.get("startupTime")), 1000);
        // The fr-rFR qualifier should come back as the language tag "fr-FR".
        assertEquals("fr-FR", info.get("currentlauguage"));
    }
}
