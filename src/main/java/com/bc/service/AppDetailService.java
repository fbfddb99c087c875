/*
 * A bound service that hands clients the process-wide AppDetailInterfaceRegister binder. onBind
 * initializes the register with the application context before returning it. Start requests only
 * log and return START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package com.bc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bc.aidl.AppDetailInterfaceRegister;
import com.bc.common.util.Logger;

/**
 * {@link Service} that hands out the {@link AppDetailInterfaceRegister} binder.
 */
public class AppDetailService extends Service {
    /**
     * A singleton, so every binding receives this same object.
     */
    AppDetailInterfaceRegister interfaceRegister = AppDetailInterfaceRegister.getInstance();

    @Override
    public void onCreate() {
        Logger.infoWithTag("AppDetailService", "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        Logger.infoWithTag("AppDetailService", "onStartCommand, flags: " + flags + " startId: " +
                startId);
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent workIntent) {
        // init runs again on every bind and receives the application context rather than the
        // service itself.
        interfaceRegister.init(getApplicationContext());
        return interfaceRegister;
    }


}
