/*
 * Declares landing-page callbacks: an action code with an extra map, and a download request by
 * URL. Stub is a Binder that returns itself from asBinder.
 */
package com.bc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * 落地页的事件（页面开始 38、结束 39、跟踪地址 40 等）与下载请求
 */
public interface IWebViewListener extends IInterface {

    void action(int action, Map extra) throws RemoteException;

    void requestDownload(String url) throws RemoteException;

    abstract class Stub extends Binder implements IWebViewListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
