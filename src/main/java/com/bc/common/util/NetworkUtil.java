/*
 * Reduces the active network to one of three integer codes.
 */
package com.bc.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * @return 0 无网络, 1 Wi-Fi, 2 移动网络
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, counts as none.
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            // Any connected type other than Wi-Fi, such as ethernet, counts as mobile.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        } catch (Exception e) {
            // A missing permission or service also reads as no network.
            return NETWORK_NONE;
        }
    }
}
