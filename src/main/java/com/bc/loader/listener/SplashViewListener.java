/*
 * Declares the four callbacks a splash ad reports: click, dismiss, failure and show.
 */
package com.bc.loader.listener;

/**
 * 开屏广告的回调（主线程）
 */
public interface SplashViewListener {

    void onAdClick();

    /**
     * @param dismissReason {@link com.bc.loader.code.DismissCode}
     */
    void onAdDismiss(int dismissReason);

    void onAdFailed(int errorCode, String errorMsg);

    void onAdShow();
}
