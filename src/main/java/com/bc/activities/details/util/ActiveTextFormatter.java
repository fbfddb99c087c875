/*
 * Builds the size and download-count line for the detail page from the app's package size and
 * download times, using a different count format for Chinese locales.
 */
package com.bc.activities.details.util;

import android.content.Context;

import com.bc.aidl.AppDetails;
import com.bc.loader.R;

import java.text.DecimalFormat;

/**
 * Active text format utility.
 * Converts download times and package size into user-friendly display strings with locale awareness.
 */
public class ActiveTextFormatter {

    public static String getActiveText(Context pContext, AppDetails pAppDetails) {
        String activeText = "";
        if (pAppDetails != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            // Converts bytes to megabytes with at most two decimals, so 1572864 bytes gives 1.5.
            String pkgSize = decimalFormat.format(SizeConverter.bytesToMegabytes(pAppDetails.getPkgSize()));
            long downloadTimes = pAppDetails.getDownloadTimes();
            if (downloadTimes > 0) {
                if (LocaleChecker.isChineseLocale()) {
                    double times = (double) downloadTimes;
                    // Chinese counts under 10000 are shown as they are. Counts under 1e8 are shown
                    // in rounded units of 10000, so 123456 gives 12. Larger counts are shown in
                    // units of 1e8 with two decimals, so 250000000 gives 2.5.
                    if (times < 10000.0) {
                        activeText = String.format(pContext.getString(R.string.bcad_app_active), pkgSize, String.valueOf(downloadTimes));
                    } else if (times < 1E08) {
                        activeText = String.format(pContext.getString(R.string.bcad_app_active_million), pkgSize, String.valueOf(Math.round(times / 10000.0)));
                    } else {
                        activeText = String.format(pContext.getString(R.string.bcad_app_active_billion), pkgSize, decimalFormat.format(times / 1E08));
                    }
                } else {
                    // Other locales show the full count with thousands grouping, such as
                    // 1,234,567.
                    activeText = String.format(pContext.getString(R.string.bcad_app_active), pkgSize, new DecimalFormat("#,###").format(downloadTimes));
                }
            } else {
                // With no downloads the size alone is shown, and nothing at all when the size
                // formats as 0.
                if (!"0".equals(pkgSize)) {
                    activeText = String.format(pContext.getString(R.string.bcad_app_active_pkg_size), pkgSize);
                }
            }
        }
        return activeText;
    }
}
