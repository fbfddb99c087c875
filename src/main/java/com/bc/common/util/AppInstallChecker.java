/*
 * Asks the package manager about a package and maps a not-found package to false.
 */
package com.bc.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallChecker {

    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            // Only tests that the package is installed, not whether it is enabled.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            // An installed but disabled app gives false.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
