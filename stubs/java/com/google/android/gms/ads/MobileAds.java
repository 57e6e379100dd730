/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), which these machines
 * lack: initialize only records the application context; ads load without an ad server.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile Context appContext;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
