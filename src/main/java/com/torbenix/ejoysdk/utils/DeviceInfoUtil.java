/*
 * Reads and parses the asset again on every call, with no caching, and falls back to an empty
 * JSONObject on failure so callers can use opt getters without null checks.
 */
package com.torbenix.ejoysdk.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * The unisdk config asset (one object per vendor, beside the game and channel ids) and the
 * channel ids in it.
 */
public class DeviceInfoUtil {
    private static final String CONFIG_ASSET = "unisdk/sdkconfig.json";

    public static String getDSChannelId(Context context) {
        // A missing key gives the empty string, not null.
        return getSdkConfig(context).optString("channel_id");
    }

    public static String getDSSubChannelId(Context context) {
        return getSdkConfig(context).optString("sub_channel_id");
    }

    public static JSONObject getSdkConfig(Context context) {
        try (InputStream is = context.getAssets().open(CONFIG_ASSET)) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new JSONObject(new String(buffer, "UTF-8"));
        } catch (IOException | JSONException e) {
            // The failure is only logged; callers cannot tell a missing asset from an empty one.
            LogUtil.e("unisdk", "read " + CONFIG_ASSET + " failed: " + e);
            return new JSONObject();
        }
    }
}
