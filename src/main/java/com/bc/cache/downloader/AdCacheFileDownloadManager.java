package com.bc.cache.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.bc.common.ThreadPools;
import com.bc.common.util.Logger;
import com.bc.service.InstallApkService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告文件下载：apk 下载到 CloverFileProvider 提供的外部存储目录 torch/apk，完成后安装
 */
public class AdCacheFileDownloadManager {

    private static final String TAG = "AdCacheFileDownloadManager";

    /**
     * 下载数据库开关，初始为 true；CloverApi2.initConfigValue 只能把它关掉
     */
    public static boolean fileDownDbSwitch = true;

    private static AdCacheFileDownloadManager instance;

    private final Context context;

    private AdCacheFileDownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized AdCacheFileDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheFileDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public static File getApkDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "torch/apk");
        dir.mkdirs();
        return dir;
    }

    /**
     * 后台下载 apk，完成后交给 InstallApkService 安装；失败时不留下文件
     */
    public void download(final String url) {
        ThreadPools.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                File apk = new File(getApkDir(), Uri.parse(url).getLastPathSegment());
                File part = new File(apk.getPath() + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    if (!part.renameTo(apk)) {
                        throw new java.io.IOException("rename failed");
                    }
                    InstallApkService.startInstall(context, apk.getPath());
                } catch (Exception e) {
                    Logger.errorWithTag(TAG, "download " + url + " failed: " + e);
                    part.delete();
                }
            }
        });
    }
}
