/*
 * Binds one request bean to the shared API object. A policy set here changes the bean, so it must
 * be set before requestAd to take effect.
 */
package com.bc.loader;

import com.bc.loader.policy.AdRequestPolicy;
import com.calvotro.api.CloverApi2;

/**
 * 一个广告位的请求者，requestAd() 交给 CloverApi2.requestAd
 */
public class AdRequester {

    /**
     * 回调在主线程
     */
    public interface AdRequestCallback extends CloverApi.AdResponseCallback {
    }

    private final CloverApi2 api;
    private final AdRequestBean bean;

    AdRequester(CloverApi2 api, AdRequestBean bean) {
        this.api = api;
        this.bean = bean;
    }

    public void setAdRequestPolicy(AdRequestPolicy policy) {
        bean.setAdRequestPolicy(policy);
    }

    /**
     * @return request id
     */
    public String requestAd() {
        // Every call passes the same bean, so repeated calls reuse its settings.
        return api.requestAd(bean);
    }
}
