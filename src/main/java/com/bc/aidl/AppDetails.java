/*
 * Carries the app shown on the detail page across an Intent as a Parcelable. The constructor sets
 * the identifying and download fields, and setters fill the descriptive fields, lists and
 * counters. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, since a Parcel is read back by position.
 */
package com.bc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 详情页展示的应用信息（Intent 中的 "intent_app_details"）
 */
public class AppDetails implements Parcelable {

    private String packageName;
    private String uuid;
    private String appName;
    private String singleWord;
    private String introduction;
    private String corpName;
    private String iconUrl;
    private String fileMd5;
    private String downloadUrl;
    /**
     * These start as empty lists, not null, because the Parcel constructor reads into them with
     * readStringList, which fills an existing list.
     */
    private ArrayList<String> screenshotList = new ArrayList<>();
    private ArrayList<String> thumbnailList = new ArrayList<>();
    /**
     * Package size in bytes, as converted for the mobile-network prompt, where 0 or less means
     * unknown.
     */
    private long pkgSize;
    private long downloadTimes;
    private long versionCode;
    private boolean autoDownload;

    /**
     * Only these five fields are set here; the rest stay null, empty or 0 until their setters run.
     */
    public AppDetails(String packageName, String uuid, String downloadUrl, long versionCode, boolean autoDownload) {
        this.packageName = packageName;
        this.uuid = uuid;
        this.downloadUrl = downloadUrl;
        this.versionCode = versionCode;
        this.autoDownload = autoDownload;
    }

    /**
     * Reads in exactly the order writeToParcel writes: nine strings, two string lists, three
     * longs, then an int for autoDownload. A new field must go at the same position in both.
     */
    private AppDetails(Parcel in) {
        packageName = in.readString();
        uuid = in.readString();
        appName = in.readString();
        singleWord = in.readString();
        introduction = in.readString();
        corpName = in.readString();
        iconUrl = in.readString();
        fileMd5 = in.readString();
        downloadUrl = in.readString();
        in.readStringList(screenshotList);
        in.readStringList(thumbnailList);
        pkgSize = in.readLong();
        downloadTimes = in.readLong();
        versionCode = in.readLong();
        // 1 means true; any other int means false.
        autoDownload = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(uuid);
        dest.writeString(appName);
        dest.writeString(singleWord);
        dest.writeString(introduction);
        dest.writeString(corpName);
        dest.writeString(iconUrl);
        dest.writeString(fileMd5);
        dest.writeString(downloadUrl);
        dest.writeStringList(screenshotList);
        dest.writeStringList(thumbnailList);
        dest.writeLong(pkgSize);
        dest.writeLong(downloadTimes);
        dest.writeLong(versionCode);
        // The flag travels as int 1 or 0, matching the read side.
        dest.writeInt(autoDownload ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Required by Parcelable; the system uses it to rebuild instances and arrays on the receiving
     * side.
     */
    public static final Creator<AppDetails> CREATOR = new Creator<AppDetails>() {
        @Override
        public AppDetails createFromParcel(Parcel in) {
            return new AppDetails(in);
        }

        @Override
        public AppDetails[] newArray(int size) {
            return new AppDetails[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSingleWord() {
        return singleWord;
    }

    public void setSingleWord(String singleWord) {
        this.singleWord = singleWord;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public ArrayList<String> getScreenshotList() {
        return screenshotList;
    }

    /**
     * Stores the given list itself, so later changes to it are what the next write sends.
     */
    public void setScreenshotList(ArrayList<String> screenshotList) {
        this.screenshotList = screenshotList;
    }

    public ArrayList<String> getThumbnailList() {
        return thumbnailList;
    }

    public void setThumbnailList(ArrayList<String> thumbnailList) {
        this.thumbnailList = thumbnailList;
    }

    public long getPkgSize() {
        return pkgSize;
    }

    public void setPkgSize(long pkgSize) {
        this.pkgSize = pkgSize;
    }

    public long getDownloadTimes() {
        return downloadTimes;
    }

    public void setDownloadTimes(long downloadTimes) {
        this.downloadTimes = downloadTimes;
    }
}
