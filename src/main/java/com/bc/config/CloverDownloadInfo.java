/*
 * Parcelable record of one download, with a uuid, a progress value and a DownloadState code. Both
 * numeric fields start at -1. Instances come from the Builder or from a Parcel. The Builder keeps
 * out negative progress and the -1 state. writeToParcel and the Parcel constructor must read and
 * write the same three fields in the same order. toString renders the state code as its
 * DownloadState name.
 */
package com.bc.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告下载信息
 */
public class CloverDownloadInfo implements Parcelable {

    /**
     * Serves as the default for both progress and state; as a state it equals
     * DownloadState.DOWNLOAD_UNKNOWN.
     */
    private static final int INVALID_PROGRESS = -1;


    /**
     * 唯一标识
     */
    public String uuid;

    /**
     * 下载百分比
     */
    public int download_progress = INVALID_PROGRESS;

    /**
     * 下载状态，见 DownloadState
     */
    public int download_state = INVALID_PROGRESS;

    /**
     * Private so that callers outside the class build instances through Builder.create or CREATOR.
     */
    private CloverDownloadInfo() {
    }

    /**
     * Reads uuid, progress and state in exactly the order writeToParcel writes them; reordering
     * either side would swap values on the way across.
     */
    protected CloverDownloadInfo(Parcel in) {
        uuid = in.readString();
        download_progress = in.readInt();
        download_state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(download_progress);
        dest.writeInt(download_state);
    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<CloverDownloadInfo> CREATOR = new Creator<CloverDownloadInfo>() {
        @Override
        public CloverDownloadInfo createFromParcel(Parcel in) {
            return new CloverDownloadInfo(in);
        }

        @Override
        public CloverDownloadInfo[] newArray(int size) {
            return new CloverDownloadInfo[size];
        }
    };

    @Override
    public String toString() {
        // Progress is printed raw, but the state is printed by name, so -1 shows as
        // DOWNLOAD_UNKNOWN.
        return "CloverDownloadInfo{" +
                "uuid='" + uuid + '\'' + ", " +
                "download_progress='" + download_progress + '\'' + ", " +
                "download_state='" + getDownloadStateDesc(download_state) + '\'' +
                '}';
    }

    /**
     * 下载状态
     */
    public interface DownloadState {

        /**
         * 未知
         */
        int DOWNLOAD_UNKNOWN = -1;

        /**
         * 待下载
         */
        int DOWNLOAD_PENDING = 1;

        /**
         * 下载中
         */
        int DOWNLOADING = 2;

        /**
         * 暂停
         */
        int DOWNLOAD_PAUSED = 3;

        /**
         * 下载完成
         */
        int DOWNLOAD_COMPLETE = 4;

        /**
         * 下载失败
         */
        int DOWNLOAD_FAILED = 5;

        /**
         * 安装中
         */
        int INSTALLING = 6;

        /**
         * 安装完成
         */
        int INSTALLED = 7;

        /**
         * 安装失败
         */
        int INSTALL_FAILED = 8;
    }

    /**
     * Maps a DownloadState code to its constant name. Codes with no case, such as 0 or 9, fall
     * through to default and give DOWNLOAD_UNKNOWN, the same as -1.
     */
    private String getDownloadStateDesc(int state) {
        String desc;
        switch (state) {
            case DownloadState.DOWNLOAD_PENDING:
                // 待下载
                desc = "DOWNLOAD_PENDING";
                break;
            case DownloadState.DOWNLOADING:
                // 下载中
                desc = "DOWNLOADING";
                break;
            case DownloadState.DOWNLOAD_PAUSED:
                // 暂停
                desc = "DOWNLOAD_PAUSED";
                break;
            case DownloadState.DOWNLOAD_COMPLETE:
                // 下载完成
                desc = "DOWNLOAD_COMPLETE";
                break;
            case DownloadState.DOWNLOAD_FAILED:
                // 下载失败
                desc = "DOWNLOAD_FAILED";
                break;
            case DownloadState.INSTALLING:
                // 安装中
                desc = "INSTALLING";
                break;
            case DownloadState.INSTALLED:
                // 安装完成
                desc = "INSTALLED";
                break;
            case DownloadState.INSTALL_FAILED:
                // 安装失败
                desc = "INSTALL_FAILED";
                break;
            case DownloadState.DOWNLOAD_UNKNOWN:
            default:
                // 未知
                desc = "DOWNLOAD_UNKNOWN";
                break;
        }
        return desc;
    }


    /**
     * Collects the fields and then applies them in create(). Values the rules reject there leave
     * the -1 defaults in place.
     */
    public static class Builder {
        private String uuid;
        private int progress = INVALID_PROGRESS;
        private int state = INVALID_PROGRESS;

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setState(int state) {
            this.state = state;
            return this;
        }

        public CloverDownloadInfo create() {
            CloverDownloadInfo cloverDownloadInfo = new CloverDownloadInfo();
            cloverDownloadInfo.uuid = this.uuid;
            // Negative progress is dropped. For example, setProgress(-5) leaves download_progress
            // at -1, while setProgress(0) stores 0.
            if (progress >= 0) {
                cloverDownloadInfo.download_progress = this.progress;
            }
            // Only the -1 sentinel is rejected. Any other value, even one DownloadState does not
            // define such as 0 or 99, is stored as given.
            if (state != INVALID_PROGRESS) {
                cloverDownloadInfo.download_state = this.state;
            }
            return cloverDownloadInfo;
        }
    }
}
