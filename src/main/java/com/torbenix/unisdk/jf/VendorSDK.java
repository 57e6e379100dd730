/*
 * The jf vendor: hands the events other vendors commit (the security vendor's collector events,
 * found here by reflection) on to the game through the SDKDelegate it was initialised with.
 */
package com.torbenix.unisdk.jf;

import android.app.Activity;

import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;

import java.util.Map;

import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {
    private static final String VENDOR_NAME = "JF";
    private static SDKDelegate sDelegate;

    @Override
    public String getSDKName() {
        return VENDOR_NAME;
    }

    @Override
    public String getSDKVersionName() {
        return "1.0.0";
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject config, InitListener listener, SDKDelegate delegate) {
        sDelegate = delegate;
        onVendorInitSuccess();
    }

    public static void commitEvent(String eventId, Map<String, Object> eventInfo, boolean flag) {
        commitEvent(eventId, new JSONObject(eventInfo).toString(), flag);
    }

    public static void commitEvent(String eventId, String eventInfo, boolean flag) {
        if (sDelegate == null) {
            LogUtil.e(VENDOR_NAME, "commitEvent " + eventId + " dropped, jf vendor not initialised");
            return;
        }
        sDelegate.onEvent(VENDOR_NAME, eventId, eventInfo, null);
    }
}
