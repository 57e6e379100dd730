/*
 * Small tagged logger over android.util.Log, one instance per calling class.
 */
package com.ejoysdk.aclog.log;

import android.util.Log;

/**
 * Fixes the tag at creation; createNGLog is the only way to obtain one.
 */
public class NGLog {
    private final String tag;

    private NGLog(String tag) {
        this.tag = tag;
    }

    public static NGLog createNGLog(String tag) {
        return new NGLog(tag);
    }

    public void e(Throwable tr) {
        // The throwable's toString serves as the message, and a null tr logs the text "null".
        Log.e(tag, String.valueOf(tr), tr);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    public void w(Throwable tr) {
        Log.w(tag, tr);
    }
}
