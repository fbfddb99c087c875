package com.bc.loader;

import com.bc.ad.AdInfo2;

/**
 * interceptApk(true) 后，广告的 apk 事件交给宿主
 */
public interface AdApkListener {

    void onApkEvent(int event, AdInfo2 adInfo);
}
