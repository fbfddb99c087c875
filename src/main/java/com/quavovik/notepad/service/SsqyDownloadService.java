package com.quavovik.notepad.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.quavovik.notepad.retrofit.Constant;
import com.quavovik.notepad.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并打开系统安装界面
 */
public class SsqyDownloadService extends Service {

    private final DownBinder binder = new DownBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownBinder extends Binder {

        /**
         * 后台下载到 notepad/DOWNLOAD 目录；失败时不留下文件，也不打开安装界面
         */
        public void startDownload(final String url) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File dir = FileUtils.createDirFile(FileUtils.SAVE_FILE_PATH + Constant.DOWNLOAD);
                    final File apk = new File(dir, Uri.parse(url).getLastPathSegment());
                    File part = new File(dir, apk.getName() + ".part");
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
                    } catch (Exception e) {
                        Log.e("SsqyDownloadService", "download " + url + " failed", e);
                        part.delete();
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(install);
                        }
                    });
                }
            }).start();
        }
    }
}
