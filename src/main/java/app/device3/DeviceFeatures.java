/*
 * Builds a snapshot of device capabilities as a string map, keyed by names such as "WIFI" or
 * "GPS", with each value "true" or "false". The constructor keeps the context, the package manager
 * and one map. Each getFeatures call then refills that map and returns it. Wi-Fi comes from the
 * connectivity service and headset state from the audio service's output routing. Every other
 * entry is a declared system feature from the package manager. Each probe also passes a label and
 * its result to concatFlag before the key is stored.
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

import static app.text.StringUtils.concatFlag;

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
        boolean bbHifiSensor;
        boolean bbPrinting;
        boolean bCDMA;
        boolean bGSM;
        boolean bFingerPrint;
        boolean bAppWidget;
        boolean bSip;
        boolean bSIPBasedVOIP;
        // Starts false because it is only ever set to true on a match, so it stays false when no
        // audio service is returned.
        boolean IsHeadsetOn = false;
        boolean bbBlueToothLE;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetwork exists only from API 23. There, WIFI is true only when the active
        // network uses the Wi-Fi transport, and false when no capabilities come back. Older
        // releases instead report whether a Wi-Fi network is available, so the meaning differs by
        // API level.
        if (Build.VERSION.SDK_INT >= 23)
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

        concatFlag("WIFI: ", bWifi);
        features.put("WIFI",String.valueOf(bWifi));

        bWifiDirect = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
        // The label given to concatFlag differs from the map key ("WIFI Direct: " versus
        // "WIFI_Direct"), so changing one does not change the other.
        concatFlag("WIFI Direct: ", bWifiDirect);
        features.put("WIFI_Direct",String.valueOf(bWifiDirect));

        bBlueTooth = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        concatFlag("Bluetooth: ", bBlueTooth);
        features.put("Bluetooth",String.valueOf(bBlueTooth));

        // The label keeps the variable-style "bBlueToothLE: " while the map key is "BlueToothLE".
        bbBlueToothLE = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        concatFlag("bBlueToothLE: ", bbBlueToothLE);
        features.put("BlueToothLE",String.valueOf(bbBlueToothLE));

        bGps = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        concatFlag("GPS: ", bGps);
        features.put("GPS",String.valueOf(bGps));

        bCameraFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        concatFlag("Camera Flash: ", bCameraFlash);
        features.put("Camera_Flash",String.valueOf(bCameraFlash));

        bCameraFront = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        concatFlag("Camera Front: ", bCameraFront);
        features.put("Camera_Front",String.valueOf(bCameraFront));

        bMicro = packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        concatFlag("Microphone: ", bMicro);
        features.put("Microphone",String.valueOf(bMicro));

        bNFC = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC);
        concatFlag("NFC: ", bNFC);
        features.put("NFC",String.valueOf(bNFC));

        bUSB = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        concatFlag("USB HOST: ", bUSB);
        features.put("USB_HOST",String.valueOf(bUSB));

        bUSBAccessory = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY);
        concatFlag("USB Accessory: ", bUSBAccessory);
        features.put("USB_Accessory",String.valueOf(bUSBAccessory));

        bMultiTouch = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        concatFlag("Multitouch: ", bMultiTouch);
        features.put("Multitouch",String.valueOf(bMultiTouch));

        bAudioLowLatency = packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        concatFlag("Audio low-latency: ", bAudioLowLatency);
        features.put("Audio_low_latency",String.valueOf(bAudioLowLatency));

        bAudioOutput = packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
        concatFlag("Audio Output: ", bAudioOutput);
        features.put("Audio_Output",String.valueOf(bAudioOutput));

        bProAudio = packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
        concatFlag("Professional Audio: ", bProAudio);
        features.put("Professional_Audio",String.valueOf(bProAudio));

        bIR = packageManager.hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR);
        concatFlag("Consumer IR: ", bIR);
        features.put("Consumer_IR",String.valueOf(bIR));

        bGamepad = packageManager.hasSystemFeature(PackageManager.FEATURE_GAMEPAD);
        concatFlag("Gamepad Support: ", bGamepad);
        features.put("Gamepad_Support",String.valueOf(bGamepad));

        // The key keeps the leading "b" ("bHifiSensor"), unlike the other feature keys.
        bbHifiSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_HIFI_SENSORS);
        concatFlag("bHifiSensor: ", bbHifiSensor);
        features.put("bHifiSensor",String.valueOf(bbHifiSensor));

        bbPrinting = packageManager.hasSystemFeature(PackageManager.FEATURE_PRINTING);
        concatFlag("Printing: ", bbPrinting);
        features.put("Printing",String.valueOf(bbPrinting));

        bCDMA = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
        concatFlag("CDMA: ", bCDMA);
        features.put("CDMA",String.valueOf(bCDMA));

        bGSM = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
        concatFlag("GSM: ", bGSM);
        features.put("GSM",String.valueOf(bGSM));

        bFingerPrint = packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        concatFlag("Finger-print: ", bFingerPrint);
        features.put("Finger-print",String.valueOf(bFingerPrint));

        bAppWidget = packageManager.hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS);
        concatFlag("App Widgets: ", bAppWidget);
        features.put("App_Widgets",String.valueOf(bAppWidget));

        bSip = packageManager.hasSystemFeature(PackageManager.FEATURE_SIP);
        concatFlag("SIP: ", bSip);
        features.put("SIP",String.valueOf(bSip));

        bSIPBasedVOIP = packageManager.hasSystemFeature(PackageManager.FEATURE_SIP_VOIP);
        concatFlag("SIP based VOIP: ", bSIPBasedVOIP);
        features.put("SIP_based_VOIP",String.valueOf(bSIPBasedVOIP));

        // Headset detection means an output route is currently present, not that the hardware
        // feature exists.
        AudioManager audioManager= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
        {
            // From API 23 the output device list is scanned, stopping at the first wired
            // headphone, wired headset, Bluetooth SCO or A2DP device. For example, a list of
            // built-in speaker then an A2DP device gives true on the second entry.
            if (Build.VERSION.SDK_INT >= 23)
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
                        IsHeadsetOn = true;
                        break;
                    }
                }
            }
            else
            {
                // Before API 23 there is no device list, so the three routing flags are combined
                // instead; any one being on counts as a headset.
                if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn())
                    IsHeadsetOn = true;
            }
        }

        concatFlag("IsHeadsetOn: ", IsHeadsetOn);
        features.put("IsHeadsetOn",String.valueOf(IsHeadsetOn));

        features.toString();
        return features;
    }
}
