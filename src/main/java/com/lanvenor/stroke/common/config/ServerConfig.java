package com.lanvenor.stroke.common.config;

import com.lanvenor.stroke.common.util.SystemPropertyUtil;

public class ServerConfig {

    public static String channel = "";
    /**
     * signature key
     */
    public static String signKey = "YOUR_SIGN_KEY";
    /**
     * aes key
     */
    public static String aesKey = "YOUR_AES_KEY";
    /**
     * url path
     */
    public static String apiPath = "ds/rp/v1/";

    public static String moduleName = "tracker";
    /**
     * 默认地址
     */
    public static String[] defaultUrls = {"BGuWlkq0r1d+Vv5wS2MjcyLPsDKXovs="};
    /**
     * 备选地址
     */
    public static String[] backupUrls = {"BGuWlkq0rxJ+QLQyXD53bzX65gpYgFlK"};
    /**
     * 测试环境
     */
    public static String[] testUrls = {"BGuWlkq0rxd4VqszUCBvaeX/ME+JJg=="};
    public static String[] legacyTestUrls = {"BGuWlkq0rxd4VqszUCBvaeX/ME+JJg=="};

    public static String appId = "";

    public static String[] getServerUrls() {
        long time = System.currentTimeMillis();
        if (time < 1559750400000L) {
            if (SystemPropertyUtil.isDebugTest()) {
                return legacyTestUrls;
            } else {
                return backupUrls;
            }
        } else {
            if (SystemPropertyUtil.isDebugTest()) {
                return testUrls;
            } else {
                return defaultUrls;
            }
        }

    }
}
