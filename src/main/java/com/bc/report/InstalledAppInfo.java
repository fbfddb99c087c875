package com.bc.report;

import android.content.ContentValues;

/**
 * 下载完成、等待安装后上报的应用（表 t_r_i 的一行）
 */
public class InstalledAppInfo {

    private String packageName;
    private long startCheckTime;
    private String appName;
    private long maxCheckTime;
    private String reportUrl;
    private String srcPackage;
    private String adPackage;
    private String showId;
    private int stopCheck;
    private long pid;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStartCheckTime(long startCheckTime) {
        this.startCheckTime = startCheckTime;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setMaxCheckTime(long maxCheckTime) {
        this.maxCheckTime = maxCheckTime;
    }

    /**
     * 安装后要请求的地址，以 "*#;#*" 分隔
     */
    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setSrcPackage(String srcPackage) {
        this.srcPackage = srcPackage;
    }

    public void setAdPackage(String adPackage) {
        this.adPackage = adPackage;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setStopCheck(int stopCheck) {
        this.stopCheck = stopCheck;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("r_p", packageName);
        values.put("r_a_s", startCheckTime);
        values.put("r_a_m", appName);
        values.put("r_t", maxCheckTime);
        values.put("r_u_l", reportUrl);
        values.put("r_s_p", srcPackage);
        values.put("r_a_p", adPackage);
        values.put("r_s_i", showId);
        values.put("r_s_c", stopCheck);
        values.put("r_p_i", pid);
        return values;
    }

    @Override
    public String toString() {
        return "InstalledAppInfo{" + packageName + ", " + appName + '}';
    }
}
