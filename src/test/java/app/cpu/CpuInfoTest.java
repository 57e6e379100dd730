/*
 * Checks CpuInfo.collectInfo under Robolectric. cpuid comes from the ro.hardware property and
 * falls back to "0" when that is empty, cpuVendor comes from Build.HARDWARE, and the max frequency
 * falls back to "N/A".
 */
package app.cpu;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class CpuInfoTest {
    @Test
    public void collectsHardwarePropertyCoresAndFallbacks() {
        ShadowSystemProperties.override("ro.hardware", "ranchu");
        HashMap<String, String> info = new CpuInfo(RuntimeEnvironment.getApplication()).collectInfo();
        assertEquals("ranchu", info.get("cpuid"));
        assertEquals(Build.HARDWARE, info.get("cpuVendor"));
        // This compares against the same static method, so it checks only that the count is copied
        // into the map.
        assertEquals(String.valueOf(CpuInfo.getCoreCount()), info.get("cpuCores"));
        // no /system/bin/cat off-device
        assertEquals("N/A", info.get("cpuMaxFreq"));

        // An empty property takes the fallback path.
        ShadowSystemProperties.override("ro.hardware", "");
        assertEquals("0", new CpuInfo(RuntimeEnvironment.getApplication()).collectInfo().get("cpuid"));
    }
}
