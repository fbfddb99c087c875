/*
 * Static readers of screen metrics, OS, brand, network type and hardware identifiers used to
 * describe the device. Each hardware-identifier reader wraps its platform call or checks for null,
 * so a refused or missing value never escapes as an exception or null.
 */
package com.bc.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.bc.common.util.NetworkUtil;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 设备信息。平台拒绝给出的标识读作 ""。
 */
public class Device {

    public enum NetworkType {
        NONE("none"), WIFI("wifi"), MOBILE("mobile");

        /**
         * The lowercase label returned by getName: "none", "wifi" or "mobile".
         */
        private final String name;

        NetworkType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static NetworkType getNetworkType(Context context) {
        // Maps NetworkUtil's code by array position: 0 NONE, 1 WIFI, 2 MOBILE, so the enum order
        // must match those constants.
        return NetworkType.values()[NetworkUtil.getNetworkType(context)];
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getResolution() {
        // Reads system resources, so no context is needed; the result looks like "1080*2340".
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber() {
        try {
            // From O on the serial comes from getSerial(), which needs phone-state permission; the
            // catch turns a refusal into "".
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * m2: Android ID 的 MD5
     */
    public static String getM2(Context context) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(getAndroidId(context).getBytes("UTF-8"));
            // Sign 1 makes the digest a positive number, and %032x pads it to 32 lowercase hex
            // digits, keeping the leading zeros BigInteger would drop.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
