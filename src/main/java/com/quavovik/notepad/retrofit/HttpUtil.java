package com.quavovik.notepad.retrofit;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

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

    /**
     * The body of a 200 answer, as UTF-8 text; any other answer throws.
     */
    public static String readBody(HttpURLConnection conn) throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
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
