package com.gamesec;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataCollector {
    /**
     * Stack traces of collector failures, keyed by the time they were caught; written from the
     * collector threads.
     */
    public static Map<String, String> mExceptionInfo = new ConcurrentHashMap<>();
    public static Context mContext;
}
