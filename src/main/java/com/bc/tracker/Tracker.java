/*
 * Entry point for ad tracking. init gives the context to CommonParams and StatAgent. Each track
 * method then builds a parameter map and dispatches it through StatAgent under the event code as a
 * string id. track merges caller params, then common params, then the AdParam map, and later keys
 * overwrite earlier ones. trackEvent and trackAdUse merge only caller params and common params. A
 * null context makes every entry point drop the event.
 */
package com.bc.tracker;

import android.content.Context;

import com.bc.ad.AdInfo2;
import com.bc.common.log.Logger;

import java.util.HashMap;

public class Tracker {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static Tracker instance = new Tracker();

    /**
     * 获取单例
     */
    public static Tracker getInstance() {
        return instance;
    }

    private Tracker(){}

    /**
     * 初始化
     */
    public void init(Context context) {
        // Sets the CommonParams context as well, so later events include app_pkg.
        CommonParams.setContext(context);
        StatAgent.getInstance().init(context);
    }

    /**
     * 分发埋点事件
     *
     * @param context 上下文实例
     * @param eventId 事件id
     * @param map     与该事件关联的业务统计数据
     */
    private void dispatch(Context context, String eventId, HashMap<String, Object> map) {
        // Every track method ends here; StatAgent decides whether to report now or buffer.
        StatAgent.getInstance().onEvent(context, eventId, map);
    }

    /**
     * 追踪请求app详情事件
     *
     * @param context 上下文实例
     * @param param   业务参数
     */
    public void trackAppDetail(Context context, AppDetailEventParam param) {
        Logger.infoWithTag("Tracker", "tracker event: " + "ad_app_detail," + "param: " + param);
        // param must be non-null, because its type field becomes the event code; its own eventCode
        // field is not used for the id.
        Tracker.getInstance().trackWithParam(context, param.type, param);
    }


    /**
     * 暴露的埋点接口Ⅰ
     *
     * @param context   上下文实例
     * @param eventCode 事件 Code
     * @param params    业务统计数据
     * @param param AdParam 子对象
     */
    public void track(Context context, int eventCode, HashMap<String, Object> params, AdParam param) {
        if (context != null) {
            HashMap<String, Object> eventParams = null;
            // Copies the caller's map, so the merges below never change it.
            if (params != null && !params.isEmpty()) {
                eventParams = new HashMap<>();
                eventParams.putAll(params);
            }

            // 放入公共参数
            HashMap<String, Object> commonParams = CommonParams.buildCommonParams();
            // buildCommonParams always contains ad_sdk_v and test_mode, so this branch always runs
            // and param's map is merged whenever param is non-null.
            if (!commonParams.isEmpty()) {
                if (eventParams == null) {
                    eventParams = new HashMap<>();
                }
                eventParams.putAll(commonParams);
                if (param != null) {
                    // Put last, so AdParam keys win. For example, a caller "ad_posid" of "x" is
                    // replaced by adData's pos id, or by "" when adData is null.
                    eventParams.putAll(param.toMap());
                }
            }
            // The numeric code becomes the event id, e.g. 3 becomes "3".
            dispatch(context, eventCode + "", eventParams);
        }
    }

    /**
     * 使用广告参数埋点
     *
     * @param context   上下文实例
     * @param eventCode 事件 Code
     * @param param     广告参数
     */
    public void trackWithParam(Context context, int eventCode, AdParam param) {
        if (context != null) {
            // Passes no extra params, so the payload is the common params plus param.toMap().
            track(context, eventCode, null, param);
        }
    }

    /**
     * 上报广告使用时长，adAction 作为事件 id 分发
     */
    public void trackAdUse(Context context, AdInfo2 adInfo, int adAction, int eventCode, long useTime) {
        // As in the other entry points, a null context drops the event.
        if (context == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("use_time", useTime + "");
        // When CommonParams has a context, its app_pkg overwrites this value in trackEvent.
        params.put("app_pkg", context.getPackageName());
        // event_code records eventCode, but the event is dispatched under adAction.
        params.put("event_code", eventCode + "");

        // Copies the same ad keys as AdParam.toMap, but only when adInfo is given.
        if (adInfo != null) {
            params.put("ad_posid", adInfo == null ? "" : adInfo.getPosId());
            params.put("ad_source", adInfo == null ? "" : adInfo.getSource());
            params.put("adsense_posid", adInfo == null ? "" : adInfo.getAdsensePosId());
            params.put("ad_silent_i", adInfo == null ? "false" : String.valueOf(adInfo.isSilentIn()));
            params.put("ad_silent_o", adInfo == null ? "false" : String.valueOf(adInfo.isSilentOut()));
            params.put("ad_uuid", adInfo == null ? "" : adInfo.getUuid());
            params.put("ad_request_id", adInfo == null ? "" : adInfo.getRequestId());
            params.put("ad_type", adInfo == null ? "" : adInfo.getAdType());
            params.put("btnurl", adInfo == null || adInfo.getBtnUrl() == null ? "" : adInfo.getBtnUrl());
            params.put("packageName", adInfo == null || adInfo.getPackageName() == null ? "" : adInfo.getPackageName());
            params.put("versionCode", adInfo ==  null ? "" : String.valueOf(adInfo.getVersionCode()));
            params.put("packageSize", adInfo ==  null ? "" : String.valueOf(adInfo.getPackageSize()));
            params.put("isDeepLink", adInfo ==  null ? "false" : String.valueOf(adInfo.isDeepLink()));
            params.put("deepLinkUrl", adInfo ==  null ? "" : adInfo.getDeepLinkUrl());
            params.put("isOpenAppDetailPage", adInfo ==  null ? "false" : String.valueOf(adInfo.isOpenAppDetailPage()));
            params.put("isAppDetailPageAutoDownload", adInfo ==  null ? "false" : String.valueOf(adInfo.isAppDetailPageAutoDownload()));
            params.put("ad_id", adInfo == null ? "" : adInfo.getAdId());
            params.put("ad_src", adInfo == null ? "" : adInfo.getAdSrc());
            params.put("trans_data", adInfo == null ? "" : adInfo.getTransData());
        }
        // getInstance() returns this same singleton, so this is an ordinary call on the current
        // instance.
        getInstance().trackEvent(context, adAction, params);
    }

    /**
     * 上报事件，业务数据与公共参数合并后分发
     */
    public void trackEvent(Context context, int eventCode, HashMap<String, Object> params) {
        if (context != null) {
            // 放入公共参数
            HashMap<String, Object> eventParams = new HashMap<>();
            if (params != null && !params.isEmpty()) {
                eventParams.putAll(params);
            }

            HashMap<String, Object> commonParams = CommonParams.buildCommonParams();
            if (!commonParams.isEmpty()) {
                // Common params overwrite caller keys with the same name, e.g. a caller
                // "test_mode" is replaced by the config flag.
                eventParams.putAll(commonParams);
            }
            dispatch(context, eventCode + "", eventParams);
        }
    }
}
