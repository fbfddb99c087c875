package com.calvotro.api;

import android.content.Context;
import android.text.TextUtils;

import com.bc.ad.AdInfo2;
import com.bc.cache.AdCacheManager;
import com.bc.cache.downloader.AdCacheFileDownloadManager;
import com.bc.common.Device;
import com.bc.common.util.Logger;
import com.bc.config.CloverConfig;
import com.bc.loader.AdApkListener;
import com.bc.loader.AdInfo;
import com.bc.loader.AdRequestBean;
import com.bc.loader.CloverApi;
import com.bc.loader.ExtendsInfo;
import com.bc.loader.policy.AdRequestPolicy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主入口类<br/>
 * 在使用该类之前，请先调用{@link #init(Map)}初始化
 */
public class CloverApi2 {
    private static final String TAG = "CloverApi";
    private static final String KEY_APP_CONTEXT = "appContext";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_INIT_CONFIG_LOG_SWITCH = "LOG_SWITCH";
    private static final String KEY_INIT_CONFIG_SERVER_TEST = "SERVER_TEST";
    private static final String KEY_INIT_CONFIG_REQUEST_USE_IP = "REQUEST_USE_IP";
    private static final String KEY_INIT_FILE_DOWN_MANAGER = "FILE_DOWN_DB_SWITCH";
    private static final String KEY_INIT_CONFIG_PLUGIN_VERSION = "PLUGIN_VERSION_CODE";
    private static final String KEY_EVENT = "event";
    private static final String KEY_ON_EVENT_IS_TRACK = "is_track";

    private String appId, appKey;
    private Context context;
    private AdCacheManager cacheManager;
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public void init(Map<String, Object> params) {

        Logger.initialize();//初始化logger

        Logger.infoWithTag(TAG, "[init]");
        // A repeated call after a successful init is ignored, although Logger.initialize above
        // still runs on every call.
        if (initialized.get()) {
            return;
        }
        if (params == null) {
            Logger.errorWithTag(TAG, "[init] params is null");
            return;
        }

        //app context
        context = (Context) params.get(KEY_APP_CONTEXT);
        if (context == null) {
            Logger.errorWithTag(TAG, "[init] app context is null");
            return;
        }

        //app id
        appId = (String) params.get(KEY_APP_ID);
        appKey = (String) params.get(KEY_APP_KEY);
        Logger.infoWithTag(TAG, "init in poster " + context.getPackageName());
        // The empty check must run before isDigitsOnly, because an empty string passes the digits
        // test.
        if (TextUtils.isEmpty(appId)) {
            Logger.errorWithTag(TAG, "[init] app id is null");
            return;
        }
        // The app id must be all digits, so "123" passes and "12a" fails.
        if (!TextUtils.isDigitsOnly(appId)) {
            Logger.errorWithTag(TAG, "[init] app id is Illegal");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Logger.errorWithTag(TAG, "[init] app key is null");
            return;
        }

        cacheManager = AdCacheManager.getInstance();
        cacheManager.init(context, appId, appKey);

        // The flag is set only after every check has passed, so a failed call leaves it false and
        // init can be retried. Once it is true, cacheManager is non-null, which the event methods
        // rely on.
        initialized.set(true);
    }

    /**
     * 设置是否拦截apk浏览器安装
     *
     * @param flag 是否拦截
     */
    public void interceptApk(boolean flag) {
        // This is a process-wide static, so it affects every instance and every later request.
        CloverConfig.VALUE_APK_DOWN_OWW = flag;
        Logger.infoWithTag(TAG, "[interceptApk] CloverConfig.VALUE_APK_DOWN_OWW " + CloverConfig.VALUE_APK_DOWN_OWW);
    }

    /**
     * 设置apk被拦截的监听器
     *
     * @param listener 监听器
     */
    public void setApkListener(AdApkListener listener) {
        if (cacheManager != null) {
            cacheManager.setApkListener(listener);
        }
    }

    /**
     * 初始化配置系统值，LOG_SWITCH只能打开log，
     * FILE_DOWN_DB_SWITCH为false时请求走bvg
     *
     * @param params 配置参数
     */
    public void initConfigValue(Map<String, Object> params) {
        // An empty map is treated the same as null and changes nothing.
        if (params == null || params.isEmpty()) {
            Logger.errorWithTag(TAG, "[initConfigValue] params is null");
            return;
        }
        Object configValue = params.get(KEY_INIT_CONFIG_LOG_SWITCH);
        if (configValue != null && configValue instanceof Boolean) {
            // OR means this map can only turn logging on. Passing false never clears a value that
            // is already true.
            Logger.enabled = Logger.enabled | (Boolean) configValue;
        }
        Logger.infoWithTag(TAG, "[initConfigValue] CloverLog.LOG_SWITCH " + Logger.enabled);

        configValue = params.get(KEY_INIT_CONFIG_SERVER_TEST);
        if (configValue != null && configValue instanceof Boolean) {
            CloverConfig.SERVER_TEST_MODE = (Boolean) configValue;
        }

        //请求接口通过ip
        configValue = params.get(KEY_INIT_CONFIG_REQUEST_USE_IP);
        if (configValue != null && configValue instanceof Boolean) {
            CloverConfig.REQUEST_USE_IP = (Boolean) configValue;
        }
        Logger.infoWithTag(TAG, "[initConfigValue] CloverConfigFetcher.SERVER_TEST_MODE " + CloverConfig.SERVER_TEST_MODE);

        configValue = params.get(KEY_INIT_FILE_DOWN_MANAGER);
        if (configValue != null && configValue instanceof Boolean) {
            // AND keeps this switch off for good once any call passes false: true & false gives
            // false, and a later true still leaves false. REQUEST_FROM_BVG always holds the
            // opposite value.
            AdCacheFileDownloadManager.fileDownDbSwitch = AdCacheFileDownloadManager.fileDownDbSwitch & (Boolean) configValue;
            CloverConfig.REQUEST_FROM_BVG = !AdCacheFileDownloadManager.fileDownDbSwitch;
        }
        configValue = params.get(KEY_INIT_CONFIG_PLUGIN_VERSION);
        // Only an Integer is taken as the plugin version, and any other type is ignored.
        if (configValue != null && configValue instanceof Integer) {
            CloverConfig.PLUGIN_VERSION_CODE = (Integer) configValue;
        }
    }

    /**
     * Note:这个方法的调用必须在{@link #init(Map)}调用后。
     *
     * @param adRequestBean 广告的 Java Bean
     * @return Request Id
     */
    public String requestAd(AdRequestBean adRequestBean) {
        // The id is created first so that every return path hands the caller an id, even when the
        // request is rejected.
        String requestId = UUID.randomUUID().toString();
        Logger.infoWithTag(TAG, "[requestAd] adRequestBean: " + adRequestBean);
        if (adRequestBean == null) {
            Logger.infoWithTag(TAG, "[requestAd] params is null");
            return requestId;
        }

        //bvg ol 来电策略信息
        String olPkg = adRequestBean.getOlPkg();
        ExtendsInfo extInfo = new ExtendsInfo();
        extInfo.olPkgName = olPkg;

        String adPosId = adRequestBean.getAdPositionId();
        CloverApi.AdResponseCallback callback = adRequestBean.getAdResponseCallback();
        if (callback == null) {
            Logger.errorWithTag(TAG, "[requestAd] AdRequestCallback is null");
            return requestId;
        }
        // Missing credentials or an empty position id are reported through the callback, but only
        // if a cache manager exists.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(adPosId)) {
            Logger.infoWithTag(TAG, "app id,app key or ad id is empty");
            if (cacheManager != null) {
                cacheManager.onRequestFailed(callback, requestId, "app id,app key or ad id is empty");
            }
            return requestId;
        }

        AdRequestPolicy adRequestPolicy = adRequestBean.getAdRequestPolicy();
        if (adRequestPolicy == null) {
            // When no policy is given, a default whose type is 1 is used.
            adRequestPolicy = new AdRequestPolicy(){
                @Override
                public int getType() {
                    return 1;
                }
            };
        }

        int width = adRequestBean.getWidth();
        int height = adRequestBean.getHeight();

        if (!initialized.get()) {
            if (cacheManager != null) {
                cacheManager.onRequestFailed(callback, requestId, "CloverApi not initialized, please call init() first");
            }
            return requestId;
        }

        if (TextUtils.isEmpty(adPosId)) {
            if (cacheManager != null) {
                cacheManager.onRequestFailed(callback, requestId, "Can not request ad with empty position id");
            }
            return requestId;
        }

        if (cacheManager != null) {
            cacheManager.requestAd(requestId, adPosId, callback, adRequestPolicy, extInfo, width, height);
        }
        return requestId;
    }

    /**
     * 获取设备mac地址
     *
     * @param context 上下文
     * @return mac地址
     */
    public String getMacAddress(Context context) {
        if (context == null) {
            Logger.errorWithTag(TAG, "[getMacAddress] context is null");
            // Without a context the result is an empty string rather than null.
            return "";
        }
        return Device.getMacAddress(context);
    }



    /**
     * 设置是否使用网盟缓存
     *
     * @param cacheEnable 是否打开广告缓存
     */
    public void setCacheEnabled(boolean cacheEnable) {
        if (cacheManager != null) {
            cacheManager.setCacheEnabled(cacheEnable);
        }
    }

    /**
     * 事件追踪
     *
     * @param params 广告事件的参数
     */
    public void onEvent(Map<String, Object> params) {
        if (!initialized.get()) {
            Logger.errorWithTag(TAG, "CloverApi has not initialized");
            return;
        }

        if (params == null) {
            Logger.infoWithTag(TAG, "[onEvent] params is null ");
            return;
        }
        //广告事件
        Object eventValue = params.get(KEY_EVENT);
        // Only an Integer event is accepted. A Long, a String or null makes the call return
        // without any effect.
        if (eventValue == null || !(eventValue instanceof Integer)) {
            return;
        }
        AdInfo2 adInfo2 = new AdInfo2();
        adInfo2.parseParams(params);
        int event = (Integer) eventValue;
        //针对点击事件是否上报原网盟控制
        boolean isTrack = true;
        Object isTrackValue = params.get(KEY_ON_EVENT_IS_TRACK);
        if (isTrackValue != null && isTrackValue instanceof Boolean) {
            isTrack = (Boolean) isTrackValue;
        }
        if (cacheManager == null) {
            return;
        }

        // Event 0 is tracked and event 1 is handled as a click. Every other code is sent with or
        // without tracking, depending on isTrack.
        switch (event) {
            case 0:
                cacheManager.trackEvent(adInfo2, isTrack);
                break;
            case 1://点击事件
                cacheManager.onClickEvent(adInfo2, isTrack);
                break;
            default:
                if (isTrack) {
                    cacheManager.sendEvent(event, adInfo2);
                } else {
                    cacheManager.sendEventWithoutTrack(event, adInfo2);
                }
                break;
        }
    }

    public void onAppEvent(Map<String, Object> params) {
        Logger.infoWithTag(TAG, "[onAppEvent] params: " + params);
        // App events are handled only after interceptApk(true), and this is checked before
        // initialization.
        if (!CloverConfig.VALUE_APK_DOWN_OWW) {
            Logger.infoWithTag(TAG, "CloverApi init KEY_INIT_DOWN_OWN values is false");
            return;
        }
        if (!initialized.get()) {
            Logger.errorWithTag(TAG, "CloverApi has not initialized");
            return;
        }

        if (params == null) {
            Logger.infoWithTag(TAG, "[onEvent] params is null ");
            return;
        }
        //广告事件
        Object eventValue = params.get(KEY_EVENT);
        if (eventValue == null || !(eventValue instanceof Integer)) {
            return;
        }
        AdInfo2 adInfo2 = new AdInfo2();
        adInfo2.parseParams(params);
        int event = (Integer) eventValue;
        if (cacheManager == null) {
            return;
        }
        cacheManager.onAppEvent(event, adInfo2);
    }

    /**
     * @param appCategory 用户app的分类
     */
    public void setAppCategory(String appCategory) {
        Logger.infoWithTag(TAG, "[setAppCategory] appCategory: " + appCategory);
        // A null or empty category is ignored and the previous value is kept.
        if (!TextUtils.isEmpty(appCategory)) {
            AdCacheManager.appCategory = appCategory;
        }
    }

    public void onEventWithCallback(Map<String, Object> params, final AdInfo.BvgCallBack bvgCallback) {
        // The callback is passed on to the cache manager unchanged. Nothing calls it when this
        // method returns early.
        Logger.infoWithTag(TAG, "[onEvent] params: " + params);
        if (!initialized.get()) {
            Logger.errorWithTag(TAG, "CloverApi has not initialized");
            return;
        }

        if (params == null) {
            Logger.infoWithTag(TAG, "[onEvent] params is null ");
            return;
        }
        //广告事件
        Object eventValue = params.get(KEY_EVENT);
        if (eventValue == null || !(eventValue instanceof Integer)) {
            return;
        }
        AdInfo2 adInfo2 = new AdInfo2();
        adInfo2.parseParams(params);
        int event = (Integer) eventValue;
        if (cacheManager == null) {
            return;
        }
        cacheManager.sendEventWithCallback(event, adInfo2, bvgCallback);
    }

    /**
     * 上报事件
     *
     * @param params 事件参数
     */
    public void reportEvent(Map<String, Object> params) {
        if (!initialized.get()) {
            Logger.errorWithTag(TAG, "CloverApi has not initialized");
            return;
        }

        if (params == null) {
            Logger.infoWithTag(TAG, "[onEvent] params is null ");
            return;
        }

        AdInfo2 adInfo2 = new AdInfo2();
        adInfo2.parseParams(params);
        // No null check is needed here, because the initialized flag implies that cacheManager was
        // assigned.
        cacheManager.reportEvent(adInfo2);
    }
}
