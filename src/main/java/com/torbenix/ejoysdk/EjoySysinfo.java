package com.torbenix.ejoysdk;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Ids of this install: made once and kept in the game's preferences, so they stay the same for
 * one install.
 */
public class EjoySysinfo {
    private static final String PREFS = "ejoysdk_sysinfo";

    public static String getUtdid() {
        return installId("utdid");
    }

    public static String getUuid() {
        return installId("uuid");
    }

    private static synchronized String installId(String key) {
        SharedPreferences prefs = EjoySDK.getInstance().getCtx().getSharedPreferences(PREFS, 0);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
