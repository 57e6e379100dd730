/*
 * Checks three collectors that read only platform state: DeviceFeatures for system features and
 * headset output, ScreenInfo for display settings, and app.device2.DeviceInfo for identity.
 * Robolectric shadows set each input before collection.
 */
package app.device3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import app.device2.DeviceInfo;
import app.screen.ScreenInfo;

/** The collectors that read only the platform: features, screen and device identity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeaturesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void reportsSystemFeaturesAndHeadsetOutput() {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_HIFI_SENSORS, true);
        HashMap<String, String> features = new DeviceFeatures(ctx).getFeatures();
        // The map always holds 26 keys whatever the feature values are, so the size is fixed.
        assertEquals(26, features.size());
        assertEquals("true", features.get("NFC"));
        assertEquals("true", features.get("bHifiSensor"));
        // With no output devices registered, no headset is reported.
        assertEquals("false", features.get("IsHeadsetOn"));

        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // A built-in speaker plus a Bluetooth A2DP output turns IsHeadsetOn to true, so a
        // Bluetooth output counts as a headset.
        shadowOf(audio).setOutputDevices(List.of(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()));
        assertEquals("true", new DeviceFeatures(ctx).getFeatures().get("IsHeadsetOn"));
    }

    @Test
    public void collectsScreenAndDeviceIdentity() {
        // Brightness written as 77 is read back as the string "77".
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
        HashMap<String, String> screen = new ScreenInfo(ctx).collectInfo();
        assertEquals("77", screen.get("brightness"));
        // The resolution is compared with the same static method, so only the copy into the map is
        // checked.
        assertEquals(ScreenInfo.getResolution(ctx), screen.get("resolution"));
        // These values are the Robolectric defaults: density 1.0, normal size and portrait.
        assertEquals("1.0", screen.get("density"));
        assertEquals("Normal screen", screen.get("screen_size"));
        assertEquals("Portrait", screen.get("orientation"));
        assertNotNull(screen.get("physical_size"));

        // The written ANDROID_ID should appear unchanged as androidid.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        HashMap<String, String> device = new DeviceInfo(ctx).collectInfo();
        assertEquals("a1b2c3", device.get("androidid"));
        assertEquals(android.os.Build.MODEL, device.get("model"));
    }
}
