package com.lanvenor.stroke.common.util;

import android.content.pm.ApplicationInfo;

public class MetaDataUtils {

    /**
     * Numeric meta-data is stored as a number, so the value is read as an Object.
     */
    public static String getMetaData(ApplicationInfo appInfo, String key) {
        if (appInfo.metaData == null || appInfo.metaData.get(key) == null) {
            return null;
        }
        return String.valueOf(appInfo.metaData.get(key));
    }
}
