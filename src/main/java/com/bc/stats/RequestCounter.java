package com.bc.stats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告图片请求次数与缓存命中次数，记在 SDK 的 preferences 中
 */
public class RequestCounter {

    private static final String PREFS = "clover_stats";
    private static final String KEY_REQUESTS = "request_count";
    private static final String KEY_CACHE_HITS = "cache_hit_count";

    public static synchronized void increment(Context context) {
        add(context, KEY_REQUESTS);
    }

    public static synchronized void recordCacheHit(Context context, boolean hit) {
        if (hit) {
            add(context, KEY_CACHE_HITS);
        }
    }

    private static void add(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
