/*
 * A single process-wide Binder instance; init stores the context it is given, replacing any
 * earlier one.
 */
package com.bc.aidl;

import android.content.Context;
import android.os.Binder;

/**
 * AppDetailService 交给绑定方的接口
 */
public class AppDetailInterfaceRegister extends Binder {

    private static final AppDetailInterfaceRegister instance = new AppDetailInterfaceRegister();

    private Context context;

    public static AppDetailInterfaceRegister getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
