/*
 * Records an ad request's outcome for a test to check: onSuccess stores the list, onFailed the
 * message, and answered() turns true once either holds a non-null value.
 */
package com.bc.sdk;

import com.bc.loader.AdInfo;
import com.bc.loader.AdRequester;

import java.util.List;

/**
 * An ad request callback that keeps what it heard.
 */
class RecordingCallback implements AdRequester.AdRequestCallback {

    List<AdInfo> ads;
    String error;

    @Override
    public void onSuccess(String requestId, List<AdInfo> adInfos) {
        ads = adInfos;
    }

    @Override
    public void onFailed(String requestId, String error) {
        this.error = error;
    }

    boolean answered() {
        return ads != null || error != null;
    }
}
