/*
 * The IXDataSdk singleton that XDataSdk hands out; it passes the calls on to SdkManager.
 */
package cn.melbenex.sdk.core;

import android.content.Context;

import cn.melbenex.sdk.export.IXDataSdk;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.utils.SdkManager;

public class SdkCore implements IXDataSdk {
    private static final SdkCore instance = new SdkCore();

    private SdkCore() {}

    public static SdkCore getInstance() {
        return instance;
    }

    @Override
    public void init(Context context, InitParam param) {
        SdkManager.getInstance().init(context, param);
    }

    @Override
    public void switchAccount(Context context, InitParam param) {
        SdkManager.getInstance().switchAccount(context, param);
    }
}
