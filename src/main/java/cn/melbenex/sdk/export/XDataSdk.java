/*
 * Public entry point: getInstance hands out the SdkCore singleton as IXDataSdk, beside version and
 * build constants.
 */
package cn.melbenex.sdk.export;

import cn.melbenex.sdk.core.SdkCore;

public class XDataSdk {
    public final static String VERSION = "2.0.4";
    public final static String BUILD = "191220145800";
    public static IXDataSdk getInstance() {
        return SdkCore.getInstance();
    }
}
