/*
 * Defines the callbacks the detail page uses to report user actions, with a Binder-based Stub that
 * implementers such as AdActionTracker extend.
 */
package com.bc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 详情页把用户的操作告诉广告一方（同一进程内）
 */
public interface IAdActionListener extends IInterface {

    void btnClick(int type) throws RemoteException;

    void showDetail() throws RemoteException;

    void showDetailFailed(String reason) throws RemoteException;

    void autoDownload() throws RemoteException;

    void requestDetailResult(boolean success, String reason) throws RemoteException;

    void pendingDownload() throws RemoteException;

    void showTime(long time) throws RemoteException;

    abstract class Stub extends Binder implements IAdActionListener {

        private static final String DESCRIPTOR = "com.bc.aidl.IAdActionListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can hand it back.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAdActionListener asInterface(IBinder binder) {
            // Returns the implementation only when it lives in this process; any other binder
            // gives null, and so does a null binder.
            return binder == null ? null : (IAdActionListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
