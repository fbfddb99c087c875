/*
 * Builds the parameters that Tracker merges into every event: SDK version, test-mode flag and,
 * once a context is set, the host package name. The context is stored statically by Tracker.init.
 */
package com.bc.tracker;

import android.content.Context;

import com.bc.common.AppVersion;
import com.bc.config.CloverConfig;

import java.util.HashMap;

final class CommonParams {

    private static Context context;

    /**
     * A null argument is ignored, so an earlier context stays in place.
     */
    static void setContext(Context context) {
        if (context != null) {
            CommonParams.context = context;
        }
    }

    static HashMap<String, Object> buildCommonParams() {
        HashMap<String, Object> commonParams = new HashMap<>();
        commonParams.put("ad_sdk_v", String.valueOf(AppVersion.getVersionCode())); // 当前广告 sdk 版本
        commonParams.put("test_mode", String.valueOf(CloverConfig.SERVER_TEST_MODE));
        // Before setContext receives a non-null context, app_pkg is left out. ad_sdk_v and
        // test_mode are always present.
        if (context != null) {
            commonParams.put("app_pkg", context.getPackageName());
        }
        return commonParams;
    }

}
