/*
 * Holds the SDK's fixed version code and returns it through a static getter.
 */
package com.bc.common;

/**
 * 广告 SDK 的版本
 */
public class AppVersion {

    private static final int VERSION_CODE = 1;

    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
