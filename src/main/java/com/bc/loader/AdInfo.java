/*
 * Host-facing ad built on AdInfo2: reads display fields by key and forwards show, close, show-end
 * and click events to AdCacheManager. A click tries the deep link first, then the app details
 * page, then the landing web page, and stops at the first that applies.
 */
package com.bc.loader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bc.activities.details.AdActionTracker;
import com.bc.activities.details.AppDetailsActivity;
import com.bc.activities.details.registry.AdRegistry;
import com.bc.ad.AdInfo2;
import com.bc.aidl.AppDetails;
import com.bc.cache.AdCacheManager;
import com.bc.webview.AdWebActivity;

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

    /**
     * Event codes passed to sendEvent for a skip and for the end of the display time.
     */
    private static final int EVENT_CLOSE = 2;
    private static final int EVENT_SHOW_END = 3;

    /**
     * 广告展示（曝光）
     */
    public void onAdShow(View view) {
        AdCacheManager.getInstance().trackEvent(this, true);
    }

    /**
     * 用户点了跳过
     */
    public void onAdClose() {
        AdCacheManager.getInstance().sendEvent(EVENT_CLOSE, this);
    }

    /**
     * 展示时间到
     */
    public void onAdShowEnd() {
        AdCacheManager.getInstance().sendEvent(EVENT_SHOW_END, this);
    }

    /**
     * 点击：上报，然后打开深度链接（不能打开时往下走）；下载广告要详情页时打开详情页（btnurl 为 apk 地址），
     * 否则打开落地页（btnurl）
     */
    public void onAdClicked(Activity activity, View view, ClickInfo clickInfo, ClickInfo rawClickInfo) {
        // Stores both coordinate sets as "down,down,up,up;down,down,up,up", for example
        // "10,20,12,22;30,60,33,64".
        setExtra("click_pos", clickInfo + ";" + rawClickInfo);
        // The click is reported before any navigation, so it counts even when nothing opens.
        AdCacheManager.getInstance().onClickEvent(this, true);
        if (isDeepLink() && !TextUtils.isEmpty(getDeepLinkUrl())) {
            try {
                // When no app takes the link, startActivity throws and the flow goes on to the
                // pages below.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getDeepLinkUrl())));
                return;
            } catch (Exception e) {
                // no app takes the link: the page below
            }
        }
        if (isOpenAppDetailPage() && !TextUtils.isEmpty(getPackageName())) {
            // Defaults to false only when absent, so a value set earlier is kept.
            if (getExtra("pull_installer_no_page") == null) {
                setExtra("pull_installer_no_page", false);
            }
            // Registered so the downloader can find this ad by uuid once the apk is complete.
            AdRegistry.getInstance().register(this);
            AppDetails details = new AppDetails(getPackageName(), getUuid(), getBtnUrl(), getVersionCode(), isAppDetailPageAutoDownload());
            details.setAppName(getAppName());
            details.setPkgSize(getPackageSize());
            Bundle binder = new Bundle();
            // The tracker travels as a binder in the extras, which lets the details activity
            // report actions back to this ad.
            binder.putBinder("binder_ad_action_listener", new AdActionTracker(activity, this));
            activity.startActivity(new Intent(activity, AppDetailsActivity.class)
                    .putExtra("intent_app_details", details).putExtras(binder));
        } else if (!TextUtils.isEmpty(getBtnUrl())) {
            // Without a details page and without btnurl, the click ends with no page opened.
            AdWebActivity.open(activity, getBtnUrl(), getUuid());
        }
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
        // The stored long is narrowed to int.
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
        // A missing key returns the default; a present key is read with getBoolean.
        return extras.containsKey(key) ? getBoolean(key) : defaultValue;
    }

    public long getLongExtra(String key, long defaultValue) {
        return extras.containsKey(key) ? getLong(key) : defaultValue;
    }
}
