/*
 * Binds a ProgressButton to one app's download in AdCacheFileDownloadManager. refreshState sets
 * the button from install status, the manager's download record or a finished apk file. The
 * controller passes itself as listener to each download it starts, so later onDownloadInfo calls
 * keep the button in step. Clicks act on the button's current state: launch, install, pause, or
 * start or resume a download, asking for confirmation first on a mobile network.
 */
package com.bc.activities.details.widget.progressButton;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bc.activities.details.dialog.IDialogNormalOnClickCallback;
import com.bc.activities.details.dialog.NormalDialogDisplay;
import com.bc.activities.details.util.SizeConverter;
import com.bc.aidl.AppDetails;
import com.bc.cache.downloader.AdCacheFileDownloadManager;
import com.bc.cache.downloader.ApkInstaller;
import com.bc.common.util.AppInstallChecker;
import com.bc.common.util.NetworkUtil;
import com.bc.config.CloverDownloadInfo;
import com.bc.loader.R;
import com.bc.service.InstallApkService;

import java.text.DecimalFormat;

/**
 * 让下载按钮跟着下载走：开始、暂停、继续、安装、打开；移动网络下先问
 */
public class ProgressButtonController implements AdCacheFileDownloadManager.DownloadListener {

    /**
     * Told just before a download is requested, whether straight from a click or after the
     * mobile-network dialog is confirmed.
     */
    public interface ProgressCallback {
        void onDownloadPending();
    }

    private final Context context;
    private final ProgressButton button;
    private final AppDetails appDetails;
    /**
     * When true, downloads start on a mobile network without the confirmation dialog.
     */
    private final boolean skipMobilePrompt;
    private final ProgressCallback callback;
    private final AdCacheFileDownloadManager manager;

    public ProgressButtonController(Context context, ProgressButton button, AppDetails appDetails, boolean skipMobilePrompt) {
        this(context, button, appDetails, skipMobilePrompt, null);
    }

    public ProgressButtonController(Context context, ProgressButton button, AppDetails appDetails, boolean skipMobilePrompt,
                                    ProgressCallback callback) {
        this.context = context;
        this.button = button;
        this.appDetails = appDetails;
        this.skipMobilePrompt = skipMobilePrompt;
        this.callback = callback;
        this.manager = AdCacheFileDownloadManager.getInstance(context);
    }

    /**
     * Checked in order: an installed package wins over any download record, a download record wins
     * over a leftover apk file, and with none of these the button returns to normal.
     */
    public void refreshState() {
        CloverDownloadInfo info = manager.getInfo(appDetails.getDownloadUrl());
        if (AppInstallChecker.isPackageAvailable(context, appDetails.getPackageName())) {
            button.setState(ProgressButton.STATE_INSTALLED, 100);
        } else if (info != null) {
            onDownloadInfo(info);
        } else {
            // The file is looked up only for a non-empty URL; e.g. no record but the apk already
            // on disk gives STATE_DOWNLOADED at 100.
            boolean downloaded = !TextUtils.isEmpty(appDetails.getDownloadUrl()) && manager.getApkFile(appDetails.getDownloadUrl()).exists();
            button.setState(downloaded ? ProgressButton.STATE_DOWNLOADED : ProgressButton.STATE_NORMAL, downloaded ? 100 : 0);
        }
    }

    @Override
    public void onDownloadInfo(CloverDownloadInfo info) {
        // Any state other than the four handled here, such as a failure, shows retry with progress
        // 0.
        switch (info.download_state) {
            case CloverDownloadInfo.DownloadState.DOWNLOAD_PENDING:
                button.setState(ProgressButton.STATE_PENDING, 0);
                break;
            case CloverDownloadInfo.DownloadState.DOWNLOADING:
                button.setState(ProgressButton.STATE_DOWNLOADING, info.download_progress);
                break;
            case CloverDownloadInfo.DownloadState.DOWNLOAD_PAUSED:
                button.setState(ProgressButton.STATE_PAUSED, info.download_progress);
                break;
            case CloverDownloadInfo.DownloadState.DOWNLOAD_COMPLETE:
                button.setState(ProgressButton.STATE_DOWNLOADED, 100);
                break;
            default:
                button.setState(ProgressButton.STATE_RETRY, 0);
                break;
        }
    }

    /**
     * @param auto 详情页自动下载（只在 Wi-Fi 下），不用问
     */
    public void onClickProgressButton(Context context, boolean auto) {
        // Normal, retry and paused all fall to default, so clicking a paused button starts the
        // download again through startDownload.
        switch (button.getState()) {
            case ProgressButton.STATE_INSTALLED:
                // Launches only when the package can be launched; otherwise the click does
                // nothing.
                if (ApkInstaller.canLaunchApp(context, appDetails.getPackageName())) {
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(appDetails.getPackageName());
                    context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case ProgressButton.STATE_DOWNLOADED:
                // Hands the cached apk path for this URL to InstallApkService.
                InstallApkService.startInstall(context, manager.getApkFile(appDetails.getDownloadUrl()).getPath());
                break;
            case ProgressButton.STATE_DOWNLOADING:
                manager.pause(appDetails.getDownloadUrl());
                break;
            case ProgressButton.STATE_PENDING:
                // A queued download ignores clicks.
                break;
            default:
                // The prompt is skipped for auto downloads, when skipMobilePrompt is set, and on
                // any network type other than mobile.
                if (!auto && !skipMobilePrompt && NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_MOBILE) {
                    askOnMobileNetwork(context);
                } else {
                    startDownload();
                }
                break;
        }
    }

    private void askOnMobileNetwork(Context context) {
        // With a known size, the text includes the megabytes from SizeConverter to at most two
        // decimals, e.g. 12.3456 → "12.35" and 5.0 → "5". A size of 0 or less uses the text
        // without a size.
        String content = appDetails.getPkgSize() > 0
                ? context.getString(R.string.bcad_dialog_mobile_prompt_content,
                new DecimalFormat("#.##").format(SizeConverter.bytesToMegabytes(appDetails.getPkgSize())))
                : context.getString(R.string.bcad_dialog_mobile_prompt_content_no_pkg_size);
        new NormalDialogDisplay().show(context, context.getString(R.string.bcad_dialog_mobile_prompt_title), content,
                context.getString(R.string.bcad_cancel), context.getString(R.string.bcad_dialog_mobile_prompt_download),
                true, true, new IDialogNormalOnClickCallback() {
                    @Override
                    public void clickCallback(boolean isConfirm) {
                        // Only confirming downloads; cancelling leaves the button as it was.
                        if (isConfirm) {
                            startDownload();
                        }
                    }
                });
    }

    private void startDownload() {
        // callback is optional; the four-argument constructor leaves it null.
        if (callback != null) {
            callback.onDownloadPending();
        }
        // Passing this as listener routes the manager's progress updates back to onDownloadInfo.
        manager.download(appDetails.getDownloadUrl(), appDetails.getUuid(), this);
    }
}
