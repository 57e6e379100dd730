/*
 * Copies device identity values into a string map under fixed lowercase keys. It uses the Build
 * constants and the secure ANDROID_ID setting. The constructor must run before collectInfo,
 * because it sets the static context and creates the map.
 */
package app.device2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;

public class DeviceInfo {

    /**
     * Static, so each new instance replaces the context seen by every instance.
     */
    public static Context context;
    public HashMap<String, String> info;

    public DeviceInfo(Context c) {
        context = c;
        info = new HashMap<>();
    }

    /**
     * Collects some needed device's information
     *
     * @return an HashMap that includes some values
     */
    public HashMap<String, String> collectInfo() {
        // Read through the stored context's content resolver. Like the Build fields, it may be
        // null, and then null is stored.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("board", Build.BOARD);
        info.put("hardware", Build.HARDWARE);
        info.put("serial", Build.SERIAL);
        info.put("androidid", id);
        info.put("bootloader", Build.BOOTLOADER);
        info.put("host", Build.HOST);
        info.put("user", Build.USER);
        return info;
    }
}
