package com.lanvenor.stroke.common.util;

import android.util.Log;

/**
 * The tracker library's log. debug only once init() has run.
 */
public class Logger {

    private static final String TAG = "Tracker";
    private static boolean debug = false;

    public static void init() {
        debug = true;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(TAG, tag + ": " + msg, throwable);
    }
}
