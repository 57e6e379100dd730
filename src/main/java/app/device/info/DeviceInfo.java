/*
 * Gathers build and clock facts about the running Android device into a string map, which the
 * caller reads after calling collectInfo. Two static helpers work out the boot moment and the
 * current locale tag. collectInfo stores each value as a string under a fixed key in the instance
 * map. Repeated calls overwrite the same entries rather than build a new map.
 */
package app.device.info;


import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;
import android.util.Log;

import com.gamesec.DataCollector;

import java.util.HashMap;
import java.util.Locale;

public class DeviceInfo {
    /**
     * collectInfo returns this same map, so callers hold a live reference that any later
     * collectInfo call changes.
     */
    public HashMap<String, String> info = new HashMap<>();

    public DeviceInfo(Context context) {
    }

    public static long getBootTime() {
        long bootTime = 0L;

        try {
            // Wall-clock time of boot in milliseconds: current time minus time since boot, e.g.
            // 1,000,000 − 250,000 = 750,000. The result moves if the user changes the wall clock.
            bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            return bootTime;
        } catch (Exception e) {
            Log.e("gamesec", Log.getStackTraceString(e));
            // On failure the stack trace is stored in DataCollector.mExceptionInfo, keyed by the
            // current millis, and the initial 0 is returned.
            DataCollector.mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
            return bootTime;
        }
    }

    public static String getLocaleTag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the preferred locale list is used, otherwise the
            // default locale. The result looks like "en-US", or "en-" when the locale has no
            // country.
            Locale locale = LocaleList.getDefault().get(0);
            return locale.getLanguage() + '-' + locale.getCountry();
        } else {
            Locale locale = Locale.getDefault();
            return locale.getLanguage() + '-' + locale.getCountry();
        }
    }

    public HashMap<String, String> collectInfo() {
        this.info.put("apilevel", String.valueOf(Build.VERSION.SDK_INT));
        this.info.put("release", Build.VERSION.RELEASE);
        this.info.put("buildid", Build.ID);
        // The raw millisecond value is stored, not the formatted text.
        this.info.put("buildtime", String.valueOf(Build.TIME));
        this.info.put("fingerprint", Build.FINGERPRINT);
        this.info.put("startupTime", String.valueOf(getBootTime()));
        this.info.put("activeTime", String.valueOf(SystemClock.elapsedRealtime()));
        this.info.put("currentlauguage", getLocaleTag());
        return this.info;
    }
}
