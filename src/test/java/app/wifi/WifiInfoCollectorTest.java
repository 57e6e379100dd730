/*
 * Fills a Robolectric WifiInfo with an address, a quoted SSID, a network id and a link speed,
 * installs it as the WifiManager's connection and enables Wi-Fi. It then checks that
 * WifiInfoCollector.getWifiInfo returns each value as a string under its own key, the state as
 * WIFI_STATE_ENABLED, an empty ssid and the MAC address SecureHelper reports.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import app.security.SecureHelper;

@RunWith(RobolectricTestRunner.class)
public class WifiInfoCollectorTest {
    @Test
    public void readsConnectionInfo() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setInetAddress(InetAddress.getByName("192.168.1.23"));
        // The SSID is set with its surrounding quotes, the form WifiInfo.getSSID returns.
        shadowOf(connection).setSSID("\"Home\"");
        shadowOf(connection).setNetworkId(7);
        shadowOf(connection).setLinkSpeed(72);
        WifiManager wifi = ctx.getSystemService(WifiManager.class);
        shadowOf(wifi).setConnectionInfo(connection);
        wifi.setWifiEnabled(true);

        HashMap<String, String> info = new WifiInfoCollector(ctx).getWifiInfo();
        assertEquals("192.168.1.23", info.get("ip"));
        assertEquals("7", info.get("network_id"));
        assertEquals("72", info.get("connection_speed"));
        assertEquals("WIFI_STATE_ENABLED", info.get("wifi_status"));
        // getSsid reads no SSID above API 28
        assertEquals("", info.get("ssid"));
        // Compared with SecureHelper's own result rather than a fixed value, so the test holds
        // whatever MAC the environment yields.
        assertEquals(SecureHelper.getMacAddress(ctx), info.get("mac"));
    }
}
