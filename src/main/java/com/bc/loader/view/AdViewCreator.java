/*
 * Singleton holding the application context that hands out splash view builders bound to it.
 */
package com.bc.loader.view;

import android.content.Context;

/**
 * 创建 SDK 的广告视图
 */
public class AdViewCreator {

    private static AdViewCreator instance;

    private final Context context;

    private AdViewCreator(Context context) {
        this.context = context;
    }

    public static synchronized AdViewCreator getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity.
            instance = new AdViewCreator(context.getApplicationContext());
        }
        return instance;
    }

    public SplashView.Builder createSplashViewBuilder() {
        return new SplashView.Builder(context);
    }
}
