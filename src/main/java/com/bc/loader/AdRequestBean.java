/*
 * Holds one request's parameters. Position, callback and size are fixed at construction; the
 * policy is set afterwards through AdRequester.
 */
package com.bc.loader;

import com.bc.loader.policy.AdRequestPolicy;

/**
 * 一次广告请求的参数
 */
public class AdRequestBean {

    private final String adPositionId;
    private final CloverApi.AdResponseCallback adResponseCallback;
    private final int width;
    private final int height;
    /**
     * Stays null until a policy is set.
     */
    private AdRequestPolicy adRequestPolicy;
    private String olPkg;

    public AdRequestBean(String adPositionId, CloverApi.AdResponseCallback adResponseCallback, int width, int height) {
        this.adPositionId = adPositionId;
        this.adResponseCallback = adResponseCallback;
        this.width = width;
        this.height = height;
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    public CloverApi.AdResponseCallback getAdResponseCallback() {
        return adResponseCallback;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public AdRequestPolicy getAdRequestPolicy() {
        return adRequestPolicy;
    }

    public void setAdRequestPolicy(AdRequestPolicy adRequestPolicy) {
        this.adRequestPolicy = adRequestPolicy;
    }

    public String getOlPkg() {
        return olPkg;
    }

    @Override
    public String toString() {
        // Leaves out the callback and the policy.
        return "AdRequestBean{posId=" + adPositionId + ", width=" + width + ", height=" + height + '}';
    }
}
