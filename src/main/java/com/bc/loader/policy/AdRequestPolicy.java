package com.bc.loader.policy;

/**
 * 广告请求策略，type 随请求发给广告服务器（开屏为 2，默认 1）
 */
public abstract class AdRequestPolicy {

    public abstract int getType();
}
