/*
 * Stand-in for Baidu's OCR SDK (served by no registry): the cloud sign-in service can't be had, so
 * initAccessToken answers, on the main thread, with a token made here.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.model.AccessToken;

import java.util.UUID;

public class OCR {

    private static OCR instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new AccessToken(UUID.randomUUID().toString()));
            }
        });
    }
}
