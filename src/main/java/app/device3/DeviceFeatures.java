/*
 * Builds a snapshot of device capabilities as a string map, keyed by names such as "WIFI" or
 * "GPS", with each value "true" or "false". The constructor keeps the context, the package manager
 * and one map. Each getFeatures call then refills that map and returns it. Wi-Fi comes from the
 * connectivity service and headset state from the audio service's output routing. Every other
 * entry is a declared system feature from the package manager.
 */
package app.device3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.util.HashMap;

public class DeviceFeatures
{

    /**
     * Static, so all instances share it: the most recently constructed instance decides which
     * context every instance uses for system services.
     */
    public static Context context;
    public PackageManager packageManager;
    /**
     * Created once per instance and never cleared. Each call overwrites the same 26 keys in this
     * one map, and any key a caller adds stays in it.
     */
    public HashMap<String, String> features;

    /**
     * The context must be non-null, because getPackageManager is called on it immediately.
     */
    public DeviceFeatures(Context context)
    {
        this.context= context;
        packageManager = context.getPackageManager();
        features = new HashMap<>();
    }

    /**
     * Probes run again on every call, so values reflect the device at call time. The result holds
     * 26 keys: WIFI, IsHeadsetOn and 24 declared features. Key spellings are uneven (for example
     * "Finger-print", "bHifiSensor", "USB_HOST"), and callers must match them exactly.
     */
    public HashMap<String, String> getFeatures()
    {
        boolean bWifi;
        boolean bWifiDirect;
        boolean bBlueTooth;
        boolean bGps;
        boolean bCameraFlash;
        boolean bCameraFront;
        boolean bMicro;
        boolean bNFC;
        boolean bUSB;
        boolean bUSBAccessory;
        boolean bMultiTouch;
        boolean bAudioLowLatency;
        boolean bAudioOutput;
        boolean bProAudio;
        boolean bIR;
        boolean bGamepad;
        boolean bHifiSensor;
        boolean bPrinting;
        boolean bCDMA;
        boolean bGSM;
        boolean bFingerPrint;
        boolean bAppWidget;
        boolean bSip;
        boolean bSIPBasedVOIP;
        // Starts false because it is only ever set to true on a match, so it stays false when no
        // audio service is returned.
        boolean isHeadsetOn = false;
        boolean bBlueToothLE;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetwork exists only from API 23. There, WIFI is true only when the active
        // network uses the Wi-Fi transport, and false when no capabilities come back. Older
        // releases instead report whether a Wi-Fi network is available, so the meaning differs by
        // API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Network activeNetwork = connMgr.getActiveNetwork();
            NetworkCapabilities nc = connMgr.getNetworkCapabilities(activeNetwork);
            if (nc != null)
                bWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            else
                bWifi = false;
        }
        else
            bWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();

        features.put("WIFI",String.valueOf(bWifi));

        bWifiDirect = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
        features.put("WIFI_Direct",String.valueOf(bWifiDirect));

        bBlueTooth = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        features.put("Bluetooth",String.valueOf(bBlueTooth));

        bBlueToothLE = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        features.put("BlueToothLE",String.valueOf(bBlueToothLE));

        bGps = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        features.put("GPS",String.valueOf(bGps));

        bCameraFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        features.put("Camera_Flash",String.valueOf(bCameraFlash));

        bCameraFront = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        features.put("Camera_Front",String.valueOf(bCameraFront));

        bMicro = packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        features.put("Microphone",String.valueOf(bMicro));

        bNFC = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC);
        features.put("NFC",String.valueOf(bNFC));

        bUSB = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        features.put("USB_HOST",String.valueOf(bUSB));

        bUSBAccessory = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY);
        features.put("USB_Accessory",String.valueOf(bUSBAccessory));

        bMultiTouch = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        features.put("Multitouch",String.valueOf(bMultiTouch));

        bAudioLowLatency = packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        features.put("Audio_low_latency",String.valueOf(bAudioLowLatency));

        bAudioOutput = packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
        features.put("Audio_Output",String.valueOf(bAudioOutput));

        bProAudio = packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
        features.put("Professional_Audio",String.valueOf(bProAudio));

        bIR = packageManager.hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR);
        features.put("Consumer_IR",String.valueOf(bIR));

        bGamepad = packageManager.hasSystemFeature(PackageManager.FEATURE_GAMEPAD);
        features.put("Gamepad_Support",String.valueOf(bGamepad));

        // The key keeps the leading "b" ("bHifiSensor"), unlike the other feature keys.
        bHifiSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_HIFI_SENSORS);
        features.put("bHifiSensor",String.valueOf(bHifiSensor));

        bPrinting = packageManager.hasSystemFeature(PackageManager.FEATURE_PRINTING);
        features.put("Printing",String.valueOf(bPrinting));

        bCDMA = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
        features.put("CDMA",String.valueOf(bCDMA));

        bGSM = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
        features.put("GSM",String.valueOf(bGSM));

        bFingerPrint = packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        features.put("Finger-print",String.valueOf(bFingerPrint));

        bAppWidget = packageManager.hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS);
        features.put("App_Widgets",String.valueOf(bAppWidget));

        bSip = packageManager.hasSystemFeature(PackageManager.FEATURE_SIP);
        features.put("SIP",String.valueOf(bSip));

        bSIPBasedVOIP = packageManager.hasSystemFeature(PackageManager.FEATURE_SIP_VOIP);
        features.put("SIP_based_VOIP",String.valueOf(bSIPBasedVOIP));

        // Headset detection means an output route is currently present, not that the hardware
        // feature exists.
        AudioManager audioManager= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
        {
            // From API 23 the output device list is scanned, stopping at the first wired
            // headphone, wired headset, Bluetooth SCO or A2DP device. For example, a list of
            // built-in speaker then an A2DP device gives true on the second entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                for (int i = 0; i < audioDevices.length; i++)
                {
                    AudioDeviceInfo deviceInfo = audioDevices[i];
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                    {
                        isHeadsetOn = true;
                        break;
                    }
                }
            }
            else
            {
                // Before API 23 there is no device list, so the three routing flags are combined
                // instead; any one being on counts as a headset.
                if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn())
                    isHeadsetOn = true;
            }
        }

        features.put("IsHeadsetOn",String.valueOf(isHeadsetOn));

        return features;
    }
}
