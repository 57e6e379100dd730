/*
 * Forwards init, pay and exit to the static SDKCore entry points through one shared instance.
 * toListener adapts SDKCore's string-based listener to Callback, so results arrive as parsed JSON.
 */
package com.torbenix.unisdk.officialpay;

import android.app.Activity;
import android.os.Bundle;

import com.ninegame.payment.sdk.SDKCore;

import org.json.JSONObject;

/**
 * VendorSDK's bridge to the payment SDK: each call is handed on to SDKCore, and its answer comes
 * back through the Callback.
 */
public class PayHandler {
    private static final PayHandler INSTANCE = new PayHandler();

    public interface Callback {
        void onSuccess(JSONObject jsonObject);

        void onFailed(int code, String err);
    }

    public static PayHandler instance() {
        return INSTANCE;
    }

    public void initPaySDK(Activity activity, Bundle params, Callback callback) {
        SDKCore.initSDK(activity, params, toListener(callback));
    }

    public void pay(Activity activity, String orderParam, Callback callback) {
        SDKCore.pay(activity, orderParam, toListener(callback));
    }

    public void exit() {
        SDKCore.exitSDK();
    }

    /**
     * A new adapter is built for each call and captures that call's callback. A null callback
     * fails only when a result arrives.
     */
    private static SDKCore.ResultListener toListener(final Callback callback) {
        return new SDKCore.ResultListener() {
            @Override
            public void onSuccess(String result) {
                // JsonUtil never returns null, so empty or unparsable result text reaches the
                // callback as an empty object.
                callback.onSuccess(JsonUtil.toJSONObject(result));
            }

            @Override
            public void onFailed(int code, String msg) {
                // The code and message are passed on unchanged.
                callback.onFailed(code, msg);
            }
        };
    }
}
