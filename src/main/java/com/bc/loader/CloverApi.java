/*
 * Single entry point wrapping one CloverApi2. init passes the context and keys as one map, then
 * the server test flag as a separate config map. getAdRequester builds a requester for each
 * position.
 */
package com.bc.loader;

import android.content.Context;

import com.calvotro.api.CloverApi2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用使用的入口，交给唯一的 CloverApi2
 */
public class CloverApi {

    public interface AdResponseCallback {
        void onSuccess(String requestId, List<AdInfo> adInfos);

        void onFailed(String requestId, String error);
    }

    private static final CloverApi instance = new CloverApi();

    private final CloverApi2 api = new CloverApi2();

    public static CloverApi getInstance() {
        return instance;
    }

    private CloverApi() {
    }

    /**
     * 在主线程调用
     */
    public void init(Context context, String appId, String appKey, boolean testMode) {
        Map<String, Object> params = new HashMap<>();
        // The application context is passed, not the caller's context.
        params.put("appContext", context.getApplicationContext());
        params.put("appId", appId);
        params.put("appKey", appKey);
        api.init(params);
        Map<String, Object> config = new HashMap<>();
        // Applied in a second call after init.
        config.put("SERVER_TEST", testMode);
        api.initConfigValue(config);
    }

    /**
     * @param isPreload 调用方的标志，请求本身不读它
     */
    public AdRequester getAdRequester(String posId, AdRequester.AdRequestCallback callback, boolean isPreload, int width, int height) {
        // Each call builds a new requester and bean; width and height are passed unchanged.
        return new AdRequester(api, new AdRequestBean(posId, callback, width, height));
    }
}
