package com.quavovik.notepad.retrofit;

import android.content.Context;
import android.text.TextUtils;

/**
 * 进程内唯一的 HTTP 客户端设置
 */
public class HttpUtil {

    static String baseUrl;

    /**
     * 空串、纯空白或 "null" 都算空
     */
    public static boolean checkNULL(String str) {
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim()) || "null".equals(str);
    }

    public static class SingletonBuilder {

        private final String baseUrl;

        /**
         * The system property notepad.api.host, when set, replaces the given base URL.
         */
        public SingletonBuilder(Context context, String baseUrl) {
            this.baseUrl = System.getProperty("notepad.api.host", baseUrl);
        }

        public void build() {
            HttpUtil.baseUrl = baseUrl;
        }
    }
}
