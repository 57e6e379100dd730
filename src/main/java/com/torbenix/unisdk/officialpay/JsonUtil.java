package com.torbenix.unisdk.officialpay;

import android.text.TextUtils;

import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON text; never returns null, so callers can read fields at once.
 */
public class JsonUtil {
    public static JSONObject toJSONObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            LogUtil.e("officialPay#", "bad json: " + e.getMessage());
            return new JSONObject();
        }
    }
}
