/*
 * Holds process-wide settings: string keys that name settings, and mutable static flags.
 * SERVER_TEST_MODE is read by CommonParams, which copies it into every tracking event as
 * test_mode.
 */
package com.bc.config;

public final class CloverConfig {

    public static final String KEY_REQUEST_USE_IP = "REQUEST_USE_IP";

    /**
     * PLUGIN_VERSION_CODE below defaults to -1 until something assigns it.
     */
    public static final String KEY_PLUGIN_VERSION_CODE = "PLUGIN_VERSION_CODE";

    /**
     * 强制与外界api交互时的通讯超时时间，单位: 毫秒
     */
    public static final Long NET_CONNECT_TIMEOUT = 5000L;

    /**
     * 此模式下，服务器会使用测试环境。
     */
    public static boolean SERVER_TEST_MODE = false;

    /**
     * 此模式下，避免使用url请求API
     */
    public static boolean REQUEST_USE_IP = false;

    /**
     * 外界请求配置
     */
    public static boolean REQUEST_FROM_BVG = false;

    /**
     * 下载数据库开关
     */
    public static final String KEY_INIT_FD_DB = "FILE_DOWN_DB_SWITCH";

    /**
     * apk 下载逻辑开关
     */
    public static boolean VALUE_APK_DOWN_OWW = false;

    /**
     * 插件化version_code
     * */
    public static int PLUGIN_VERSION_CODE = -1;

    /**
     * 日志输出开关
     */
    public static final String KEY_INIT_LOG = "LOG_SWITCH";


    /**
     * 测试服务器开关
     */
    public static final String KEY_INIT_SERVER = "SERVER_TEST";
}
