package com.torbenix.ejoysdk;

import android.app.Activity;

/**
 * Holds the game's Activity, which the game hands in when it starts.
 */
public class EjoySDK {
    private static final EjoySDK INSTANCE = new EjoySDK();
    private Activity mCtx;

    public static EjoySDK getInstance() {
        return INSTANCE;
    }

    public void setCtx(Activity activity) {
        this.mCtx = activity;
    }

    public Activity getCtx() {
        return mCtx;
    }
}
