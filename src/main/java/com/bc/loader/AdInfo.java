package com.bc.loader;

import com.bc.ad.AdInfo2;

import java.io.File;

/**
 * 一条广告，字段来自广告服务器的应答（见 AdInfo2），请求时另加 req_start_time / req_success_time。
 */
public class AdInfo extends AdInfo2 {

    /**
     * 事件的结果：上报地址都已送达时 success 为 true
     */
    public interface BvgCallBack {
        void onResult(boolean success);
    }

    public String getImgUrl() {
        return getString("img_url");
    }

    /**
     * The SDK keeps no image file of its own (Glide's cache is the image cache), so this is null and
     * the image comes from its URL.
     */
    public File getImgFile() {
        return null;
    }

    public String getVideoUrl() {
        return getString("video_url");
    }

    public String getVideoImgUrl() {
        return getString("video_img_url");
    }

    public int getVideoDuration() {
        return (int) getLong("video_duration");
    }

    public String getAdFlag() {
        return getString("ad_flag");
    }

    public int getAdDuration() {
        return (int) getLong("ad_duration");
    }

    public String getAdsenseUniId() {
        return getString("adsense_uni_id");
    }

    public boolean getBoolenExtra(String key, boolean defaultValue) {
        return extras.containsKey(key) ? getBoolean(key) : defaultValue;
    }

    public long getLongExtra(String key, long defaultValue) {
        return extras.containsKey(key) ? getLong(key) : defaultValue;
    }
}
