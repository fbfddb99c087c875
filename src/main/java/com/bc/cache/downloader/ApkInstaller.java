/*
 * Tells whether an installed package is enabled and can be opened through the package manager's
 * launch intent.
 */
package com.bc.cache.downloader;

import android.content.Context;

import com.bc.common.util.AppInstallChecker;

public class ApkInstaller {

    /**
     * 应用已安装、已启用并且有启动入口
     */
    public static boolean canLaunchApp(Context context, String packageName) {
        return AppInstallChecker.isPackageEnabled(context, packageName)
                && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }
}
