package app.sysinfo;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Country of the device: the SIM's, else the network's, else the locale's (upper case).
 */
public class DeviceInfo {

    public static String getCountryCode(Context context) {
        String code = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                code = tm.getSimCountryIso();
                if (TextUtils.isEmpty(code))
                    code = tm.getNetworkCountryIso();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(code))
            code = Locale.getDefault().getCountry();
        return code == null ? "" : code.toUpperCase(Locale.ROOT);
    }
}
