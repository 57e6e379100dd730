/*
 * Collects details of the current Wi-Fi connection into a string map: MAC address, dotted IPv4
 * address, enabled state, SSID, network id and link speed. getWifiInfo reads most values from the
 * WifiManager connection info and calls the static helpers getMacAddress and getSsid, which pick
 * their data source by API level. Failures are logged and recorded in DataCollector.mExceptionInfo
 * rather than thrown, so callers always get a map, with empty strings or zeros for values that
 * could not be read.
 */
package app.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.gamesec.DataCollector;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class WifiInfoCollector {

    /**
     * The same map is filled and returned on every call, so each call overwrites its six keys in
     * place.
     */
    public HashMap<String, String> wifiInfo = new HashMap<>();
    /**
     * Static, so the latest constructor's context is used by every instance and by the static
     * helpers' callers here.
     */
    public static Context appContext;

    public WifiInfoCollector(Context context) {

        appContext = context;
    }

    public HashMap<String, String> getWifiInfo() {

        WifiManager mWifiManager;
        WifiInfo mWifiInfo;

        String mac = "";
        String ip = "";
        String wifiStatus = "";
        int networkId = 0;
        int connectionSpeed = 0;

        // If any step throws, the locals not yet set keep their defaults ("" or 0) and the map is
        // still filled below.
        try {
            mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            mWifiInfo = mWifiManager.getConnectionInfo();

            /************** 得到网卡物理地址  */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the MAC is read from the network interface list, trying wlan0 first
                // and falling back to eth0 when that gives an empty string.
                mac = getMacAddress("wlan0");
                if (TextUtils.isEmpty(mac)) {
                    mac = getMacAddress("eth0");
                }
            } else {
                mac = mWifiInfo.getMacAddress();
            }
            int ipAddress = mWifiInfo.getIpAddress();
            // The int holds the first octet in its low byte, so shifting by 0, 8, 16 and 24 yields
            // the octets in order; e.g. 0x0101A8C0 becomes 192.168.1.1.
            ip = (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "."
                    + (ipAddress >> 24 & 0xff);


            // Any other Wi-Fi state leaves wifi_status empty.
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                wifiStatus = "WIFI_STATE_ENABLED";
            }

            networkId = mWifiInfo.getNetworkId();
            connectionSpeed = mWifiInfo.getLinkSpeed();

        } catch (Exception e) {
            Log.e("gamesec", "Exception", e);
            // The stack trace is recorded with the current time in milliseconds as its key.
            DataCollector.mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
        }
        wifiInfo.put("mac", mac);
        wifiInfo.put("ip", ip);
        wifiInfo.put("wifi_status", wifiStatus);
        wifiInfo.put("ssid", getSsid(appContext));
        wifiInfo.put("network_id", String.valueOf(networkId));
        wifiInfo.put("connection_speed", String.valueOf(connectionSpeed));

        return wifiInfo;

    }

    /**
     * Chooses its source by API level: up to 26 and on 28 it reads WifiManager's connection info,
     * on 27 the active network's extra info, and on any later level it returns an empty string.
     */
    public static String getSsid(Context context) {
        String ssid = "";

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            assert wifi_service != null;
            WifiInfo wifi_info = wifi_service.getConnectionInfo();
            ssid = wifi_info.getSSID();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Only a surrounding pair of double quotes is removed, e.g. "\"MyWifi\"" becomes
                // MyWifi; an SSID without both quotes is returned unchanged.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }

        }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert connManager != null;
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            // No active network means no SSID
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getExtraInfo() != null) {
                    // Here every double quote is removed, not only the outer pair.
                    ssid = networkInfo.getExtraInfo().replace("\"", "");
                }
            }
        }

        return ssid;
    }

    /**
     * Returns the hardware address of the first interface whose name matches, ignoring case, as
     * lowercase colon-separated hex; an empty name matches the first interface. It returns an
     * empty string when nothing matches, the matching interface has no hardware address, or an
     * exception occurs.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            Iterator<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();

            while(interfaces.hasNext()) {
                NetworkInterface intf = interfaces.next();
                if (TextUtils.isEmpty(interfaceName) || intf.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    int length = mac.length;

                    for(int i = 0; i < length; ++i) {
                        byte aMac = mac[i];
                        // Masking with 255 turns the signed byte into 0..255; values below 16 get
                        // a leading zero, so byte 0x0A becomes "0a" and 0xF3 becomes "f3".
                        int a = aMac & 255;
                        if (a / 16 == 0) {
                            buf.append(0);
                        }

                        buf.append(Integer.toHexString(a));
                        buf.append(":");
                    }

                    // Drops the trailing colon left by the loop; an empty address array yields an
                    // empty string.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    return buf.toString();
                }
            }
        } catch (Exception e) {
            Log.e("gamesec", Log.getStackTraceString(e));
            DataCollector.mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
        }

        return "";
    }


}
