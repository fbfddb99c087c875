/*
 * Singleton that shows short toasts using the application context.
 */
package com.bc.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static ToastUtil instance;

    private final Context context;

    private ToastUtil(Context context) {
        this.context = context;
    }

    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity.
            instance = new ToastUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 短时提示
     */
    public void show(String msg) {
        // Toast needs a thread with a looper, so call this from the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
