/*
 * Writes to the Android log under one fixed tag, prefixing the caller's tag to each message.
 */
package com.bc.common.util;

import android.util.Log;

/**
 * SDK 日志。info 只在 enabled 为 true 时输出，error 总是输出。
 */
public class Logger {

    private static final String TAG = "CloverSdk";

    /**
     * Can be set by the host directly; initialize() can only turn it on.
     */
    public static boolean enabled = false;

    public static void initialize() {
        // The OR keeps a true value, and also turns logging on when the fixed tag is loggable at
        // DEBUG, for example through the log.tag system property.
        enabled = enabled || Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void infoWithTag(String tag, String msg) {
        info(tag, msg);
    }

    public static void errorWithTag(String tag, String msg) {
        error(tag, msg);
    }
}
