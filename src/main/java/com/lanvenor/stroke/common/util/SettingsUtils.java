package com.lanvenor.stroke.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsUtils {

    private static final String PREFS = "tracker_settings";
    private static final String KEY_TPKG_TIME = "tpkg_time";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * True at most once a day: the time of the yes is remembered.
     */
    public static synchronized boolean shouldUpdateTpkg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (now - prefs.getLong(KEY_TPKG_TIME, 0) < DAY) {
            return false;
        }
        prefs.edit().putLong(KEY_TPKG_TIME, now).apply();
        return true;
    }
}
