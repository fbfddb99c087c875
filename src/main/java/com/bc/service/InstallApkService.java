/*
 * Installs an APK in the background when started with the "event" extra set to 2 and a "file_path"
 * extra, as startInstall builds them. onCreate starts a background HandlerThread. onStartCommand
 * posts each intent with its start ID to InstallHandler, which runs installApk and then calls
 * stopSelf with that ID; onDestroy quits the looper. installApk records a tracking event, then
 * launches an ACTION_VIEW intent with the package-archive MIME type. That intent carries a
 * CloverFileProvider content URI on API 24+ and a plain file URI below.
 */
package com.bc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bc.common.util.AppInstallChecker;
import com.bc.common.util.DisplayUtils;
import com.bc.common.util.Logger;
import com.bc.tracker.AdParam;
import com.bc.tracker.Tracker;

import java.io.File;
import java.util.HashMap;

public class InstallApkService extends Service {


    /**
     * Bound to the worker thread's looper in onCreate, so onStartCommand depends on onCreate
     * having run first.
     */
    private InstallHandler workHandler;

    /**
     * Kept so that onDestroy can stop the worker thread's message loop.
     */
    private Looper looper;

    @Override
    public void onCreate() {
        Logger.infoWithTag("InstallApkService", "onCreate");

    // Start up the thread running the service.  Note that we create a
    // separate thread because the service normally runs in the process's
    // main thread, which we don't want to block.  We also make it
    // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("InstallApkService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        workHandler = new InstallHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {

        Logger.infoWithTag("InstallApkService",
                "onStartCommand, flags: " + flags + " startId: "+ startId);
        // Hand each start request, with its start ID, to the worker thread
        Message msg = workHandler.obtainMessage();
        // The start ID travels in arg1 so the handler can pass it to stopSelf(int). The service
        // then stops only after the newest request has been handled.
        msg.arg1 = startId;
        msg.obj = intent;
        workHandler.sendMessage(msg);
        // The service is not restarted after being killed, so any queued request that has not run
        // is lost.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        looper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * Tracking runs before the path checks, so an empty or missing path is still reported. Those
     * two cases only log an error and launch nothing.
     */
    private void installApk(String path) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("apk_path", path);
        AdParam adParamInvalid = new AdParam();
        // The AdParam is sent with no fields set.
        Tracker.getInstance().track(getApplicationContext(), 101111, params, adParamInvalid);

        Logger.infoWithTag("InstallApkService","install apk, path: " + path);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                Logger.infoWithTag("InstallApkService","myUid: " + Process.myUid() + " myPid: " + Process.myPid());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the activity is started from a Service context, not
                // from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri data;
                // API 24+: share the file through CloverFileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Must match the authority CloverFileProvider is declared under, or
                    // getUriForFile throws IllegalArgumentException. It is the same string
                    // CloverFileProvider uses as its URI prefix.
                    String authority = getApplicationContext().getPackageName() + ".provider.CloverFileProvider";
                    Logger.infoWithTag("InstallApkService", "authority: " + authority);
                    data = FileProvider.getUriForFile(this, authority, file);
                    // Lets the installer read the content URI without holding its own permission
                    // on the provider.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    data = Uri.fromFile(file);
                }
                intent.setDataAndType(data, "application/vnd.android.package-archive");

                // Pins the intent to the stock package installer only when that package is both
                // present and enabled; otherwise the system chooses the handler.
                if (AppInstallChecker.isPackageAvailable(this, "com.android.packageinstaller") && AppInstallChecker.isPackageEnabled(this, "com.android.packageinstaller")) {
                    intent.setPackage("com.android.packageinstaller");
                }
                startActivity(intent);
                // The keyguard is unlocked after startActivity, with this service as the context.
                DisplayUtils.unlockKeyguard(this);
            } else {
                Logger.errorWithTag("InstallApkService", " install apk failed because file " + path + " not exits");
            }
        } else {
            Logger.errorWithTag("InstallApkService", " install apk failed because file path is empty");
        }

    }

    private final class InstallHandler extends Handler {
        public InstallHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null intent skips straight to stopSelf.
            Intent intent = (Intent) msg.obj;
            if (intent != null) {
                try {
                    // Only event 2 does any work; a missing extra reads as 0 and is ignored.
                    int event = intent.getIntExtra("event", 0);
                    switch (event) {

                        case 2:
                            String path = intent.getStringExtra("file_path");
                            installApk(path);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception from reading extras or from installApk is logged, so stopSelf
                    // below still runs.
                    Logger.errorWithTag("InstallApkService", "getStringExtra Exception:" + e);

                }
            }
            // Stops once the latest start request has been handled.
            stopSelf(msg.arg1);
        }
    }

    /**
     * Builds the start intent in the form InstallHandler reads. Any exception from startService is
     * logged and not rethrown, so callers get no error signal.
     */
    public static final void startInstall(Context context, String filePath) {
        try {

            Intent intent = new Intent(context, InstallApkService.class);
            intent.putExtra("event", 2);
            intent.putExtra("file_path", filePath);

            context.startService(intent);

        } catch (Exception e) {

            Logger.errorWithTag("InstallApkService", "start install apk service exception: " + e.getLocalizedMessage());

            e.printStackTrace();
        }
    }
}
