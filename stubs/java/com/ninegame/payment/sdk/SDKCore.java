/*
 * Stand-in for the payment SDK com.ninegame.payment.sdk.SDKCore, which these machines lack. It keeps
 * one pay session: initSDK checks the settings it is given (an activity, app id and user id are
 * required) and opens the session, setInfo updates the open session, exitSDK closes it. There is no
 * payment service here, so every pay answers unpaid with a failure code and message.
 */
package com.ninegame.payment.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SDKCore {
    public static final int ERR_INVALID_PARAM = 1001;
    public static final int ERR_NOT_INIT = 1002;
    public static final int ERR_UNPAID = 2001;

    /** Answer of a call: success carries the session as JSON text. */
    public interface ResultListener {
        void onSuccess(String result);

        void onFailed(int code, String msg);
    }

    private static Bundle sSession;

    private SDKCore() {
    }

    /** Opens the session; while one is open it stays as it is until exitSDK. */
    public static void initSDK(Activity activity, Bundle params, ResultListener listener) {
        if (sSession == null) {
            String missing = activity == null ? "activity"
                    : TextUtils.isEmpty(params.getString("app_id")) ? "app_id"
                    : TextUtils.isEmpty(params.getString("userid")) ? "userid" : null;
            if (missing != null) {
                listener.onFailed(ERR_INVALID_PARAM, "init failed: no " + missing);
                return;
            }
            sSession = new Bundle(params);
        }
        listener.onSuccess(toJson(sSession));
    }

    public static void setInfo(Bundle info) {
        if (sSession != null) {
            sSession.putAll(info);
        }
    }

    public static void pay(Activity activity, String orderParam, ResultListener listener) {
        if (sSession == null) {
            listener.onFailed(ERR_NOT_INIT, "pay failed: sdk not initialised");
            return;
        }
        listener.onFailed(ERR_UNPAID, "order " + orderParam + " unpaid: no payment service");
    }

    public static void exitSDK() {
        sSession = null;
    }

    private static String toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, bundle.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
