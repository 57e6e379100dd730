/*
 * Fills SdkContext's device info from Build, the default locale and the context's display.
 */
package cn.melbenex.sdk.core.module;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import cn.melbenex.sdk.core.SdkContext;
import cn.melbenex.sdk.export.InitParam;

public class StatsModule {
    public static void update(Context context, InitParam param) {
        SdkContext.DeviceInfo dev = SdkContext.getInstance().getDeviceInfo();
        dev.os = "android";
        dev.osVersion = Build.VERSION.RELEASE;
        dev.brand = Build.BRAND;
        dev.model = Build.MODEL;
        dev.manufacturer = Build.MANUFACTURER;
        dev.sdkInt = Build.VERSION.SDK_INT;
        dev.abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
        Locale locale = Locale.getDefault();
        dev.language = locale.toLanguageTag();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dev.screen = dm.widthPixels + "x" + dm.heightPixels;
        dev.densityDpi = dm.densityDpi;
        dev.timeZone = TimeZone.getDefault().getID();
    }
}
