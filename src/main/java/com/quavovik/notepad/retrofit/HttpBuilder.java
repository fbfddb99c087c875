package com.quavovik.notepad.retrofit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quavovik.notepad.retrofit.interfaces.Error;
import com.quavovik.notepad.retrofit.interfaces.Success;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一次 GET 请求：<base>/<path>?<params>，在后台线程执行，结果回到主线程
 */
public class HttpBuilder {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String path;
    private Map<String, String> params = new HashMap<>();
    private Object tag;
    private Success success;
    private Error error;

    public HttpBuilder(String path) {
        this.path = path;
    }

    public HttpBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * 请求的标记（谁发出的请求）
     */
    public HttpBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public HttpBuilder success(Success success) {
        this.success = success;
        return this;
    }

    public HttpBuilder error(Error error) {
        this.error = error;
        return this;
    }

    public void get() {
        Uri.Builder uri = Uri.parse(HttpUtil.baseUrl + "/" + path).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        final String url = uri.build().toString();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    final String model = HttpUtil.readBody(conn);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success != null) {
                                success.Success(model);
                            }
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (error != null) {
                                error.Error(e);
                            }
                        }
                    });
                }
            }
        });
    }
}
