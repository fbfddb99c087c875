/*
 * Downloads an apk over HTTP on the shared thread pool into a ".tmp" file under the external
 * torch/apk directory, then renames it to its final name once every byte has arrived. If part of
 * the file is already on disk, the download resumes with a Range request. Every step stores a new
 * status (state plus percent) in a per-URL map and, when a listener is given, posts that status to
 * the main thread. pause() only marks the URL; the worker checks the mark before writing each
 * block and stops, keeping the partial file. On success the ad registered under the uuid is saved
 * to the installed-report cache and installation starts; any exception deletes the partial file
 * and reports failure.
 */
package com.bc.cache.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.bc.activities.details.registry.AdRegistry;
import com.bc.ad.AdInfo2;
import com.bc.common.ThreadPools;
import com.bc.common.util.Logger;
import com.bc.config.CloverDownloadInfo;
import com.bc.report.cache.InstalledReportCache;
import com.bc.service.InstallApkService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告文件下载：apk 下载到 CloverFileProvider 提供的外部存储目录 torch/apk，可暂停、继续，
 * 进度以 CloverDownloadInfo 报告（主线程）；完成后记入安装上报缓存并安装
 */
public class AdCacheFileDownloadManager {

    private static final String TAG = "AdCacheFileDownloadManager";

    /**
     * 下载数据库开关，初始为 true；CloverApi2.initConfigValue 只能把它关掉
     */
    public static boolean fileDownDbSwitch = true;

    public interface DownloadListener {
        void onDownloadInfo(CloverDownloadInfo info);
    }

    /**
     * Created lazily by the synchronized getInstance and shared from then on.
     */
    private static AdCacheFileDownloadManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest status per URL, replaced as a whole object on each update and readable from any
     * thread.
     */
    private final Map<String, CloverDownloadInfo> infos = new ConcurrentHashMap<>();
    /**
     * URLs asked to stop. The worker consumes the mark when it sees it, so one pause stops one
     * running download.
     */
    private final Set<String> pausing = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private AdCacheFileDownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized AdCacheFileDownloadManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the long-lived singleton from holding an
            // activity.
            instance = new AdCacheFileDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public static File getApkDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "torch/apk");
        dir.mkdirs();
        return dir;
    }

    public File getApkFile(String url) {
        // The file name is the URL's last path segment, so ".../files/game.apk?x=1" maps to
        // torch/apk/game.apk, and two URLs ending in the same segment share one file.
        return new File(getApkDir(), Uri.parse(url).getLastPathSegment());
    }

    /**
     * 这个地址的下载状态；没有下载过时为 null
     */
    public CloverDownloadInfo getInfo(String url) {
        return infos.get(url);
    }

    public void download(String url) {
        download(url, null, null);
    }

    /**
     * 后台下载（已下载的部分接着下），listener 可为 null
     */
    public void download(final String url, final String uuid, final DownloadListener listener) {
        // Clears an old pause mark so that a pause sent earlier does not stop this new download at
        // its first block.
        pausing.remove(url);
        // PENDING is stored on the caller's thread before the worker starts.
        update(url, uuid, 0, CloverDownloadInfo.DownloadState.DOWNLOAD_PENDING, listener);
        ThreadPools.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                File apk = getApkFile(url);
                // Bytes go to "<name>.tmp", and the apk name appears only after a full download,
                // so an existing apk file means a finished one.
                File part = new File(apk.getPath() + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Resume: with 300000 bytes on disk this sends "Range: bytes=300000-" and asks
                    // only for the rest.
                    if (part.length() > 0) {
                        conn.setRequestProperty("Range", "bytes=" + part.length() + "-");
                    }
                    int code = conn.getResponseCode();
                    // 200 is a full body and 206 is the requested remainder; any other code goes
                    // to the catch, which deletes the partial file.
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        throw new java.io.IOException("HTTP " + code);
                    }
                    // A server that ignores Range answers 200, so the count restarts at 0 and the
                    // file is overwritten instead of appended to.
                    long done = code == HttpURLConnection.HTTP_PARTIAL ? part.length() : 0;
                    // The content length covers only this response, so resumed bytes are added:
                    // 300000 done plus 700000 gives 1000000, and after 500000 more bytes the
                    // progress is 800000*100/1000000 = 80.
                    long total = done + conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part, done > 0);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        // The mark is checked before the block just read is written, so that block
                        // is dropped and the .tmp file holds exactly the bytes a later resume asks
                        // to skip.
                        if (pausing.remove(url)) {
                            out.close();
                            in.close();
                            update(url, uuid, (int) (done * 100 / total), CloverDownloadInfo.DownloadState.DOWNLOAD_PAUSED, listener);
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // One update per block of up to 8 KB, each of them posted to the listener.
                        update(url, uuid, (int) (done * 100 / total), CloverDownloadInfo.DownloadState.DOWNLOADING, listener);
                    }
                    out.close();
                    in.close();
                    if (!part.renameTo(apk)) {
                        throw new java.io.IOException("rename failed");
                    }
                    AdInfo2 adInfo = AdRegistry.getInstance().getAd(uuid);
                    if (adInfo != null) {
                        InstalledReportCache.getInstance(context).saveAdInfo(adInfo);
                    }
                    // COMPLETE is published before installation is started.
                    update(url, uuid, 100, CloverDownloadInfo.DownloadState.DOWNLOAD_COMPLETE, listener);
                    InstallApkService.startInstall(context, apk.getPath());
                } catch (Exception e) {
                    Logger.errorWithTag(TAG, "download " + url + " failed: " + e);
                    // Any failure, including a connection dropped mid-way, removes the partial
                    // file, so the next download starts from zero.
                    part.delete();
                    update(url, uuid, 0, CloverDownloadInfo.DownloadState.DOWNLOAD_FAILED, listener);
                }
            }
        });
    }

    /**
     * 暂停：下载线程在下一块数据时停下，已下载的部分留着
     */
    public void pause(String url) {
        // If no download of this URL is running, the mark stays until the next download() clears
        // it.
        pausing.add(url);
    }

    private void update(String url, String uuid, int progress, int state, final DownloadListener listener) {
        // A new info object on each call, so an info already handed to a listener is not changed
        // by later updates.
        final CloverDownloadInfo info = new CloverDownloadInfo.Builder().setUuid(uuid).setProgress(progress).setState(state).create();
        infos.put(url, info);
        if (listener != null) {
            // infos is updated at once, but callbacks arrive later on the main thread, so getInfo
            // can be ahead of the last callback delivered.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadInfo(info);
                }
            });
        }
    }
}
