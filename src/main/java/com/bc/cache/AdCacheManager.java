/*
 * Requests ads per position from the ad server, caches the results per position and reports ad
 * events. init must run first: it sets the context, app id, encryption key and tracker, and
 * listens for installed packages. requestAd serves a fresh cached list or posts an encrypted JSON
 * request on the fixed pool, stamps each returned ad and caches the list; results reach the
 * callback on the main thread. Event methods record a Tracker event and, where asked, GET the ad's
 * report URLs for that event code in the background.
 */
package com.bc.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bc.ad.AdInfo2;
import com.bc.common.Device;
import com.bc.common.ThreadPools;
import com.bc.common.util.Logger;
import com.bc.crypto.CryptoHelper;
import com.bc.loader.AdApkListener;
import com.bc.loader.AdInfo;
import com.bc.loader.CloverApi;
import com.bc.loader.ExtendsInfo;
import com.bc.loader.policy.AdRequestPolicy;
import com.bc.net.NetClient;
import com.bc.net.ResponseInfo;
import com.bc.report.InstalledAppInfo;
import com.bc.report.cache.InstalledReportCache;
import com.bc.tracker.ActionEventParam;
import com.bc.tracker.AdParam;
import com.bc.tracker.ClickEventParam;
import com.bc.tracker.DisplayEventParam;
import com.bc.tracker.RequestEventParam;
import com.bc.tracker.Tracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 广告请求、广告缓存与广告事件
 */
public class AdCacheManager {

    private static final String TAG = "AdCacheManager";
    private static final String AD_SERVER_URL = "https://ad.example/api/ad";
    /**
     * 缓存的广告在这段时间内有效
     */
    private static final long CACHE_VALID_TIME = 30 * 60 * 1000L;
    /**
     * Show and click codes also key the ad's report_urls map; EVENT_REQUEST is only sent to
     * Tracker.
     */
    private static final int EVENT_SHOW = 0;
    private static final int EVENT_CLICK = 1;
    private static final int EVENT_REQUEST = 10100;

    /**
     * 用户 app 的分类，随请求发出
     */
    public static String appCategory = "";

    private static final AdCacheManager instance = new AdCacheManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ad lists and their storing times, both keyed by position id. Every access holds the
     * cachedAds lock, so the two maps change together.
     */
    private final Map<String, List<AdInfo>> cachedAds = new HashMap<>();
    private final Map<String, Long> cachedTimes = new HashMap<>();
    private Context context;
    private String appId;
    /**
     * Off by default. Only reading from the cache depends on it; results are stored either way.
     */
    private boolean cacheEnabled = false;
    private AdApkListener apkListener;

    public static AdCacheManager getInstance() {
        return instance;
    }

    /**
     * Also sets up the tracker, on the caller's (main) thread, as StatAgent's handler needs.
     */
    public void init(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        // The key must be set before any requestAd, which encrypts with it.
        CryptoHelper.getInstance().init(appKey);
        Tracker.getInstance().init(context);
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAdded.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For a package: data URI the scheme-specific part is the package name, e.g.
                // package:a.b.c → a.b.c.
                onPackageAdded(intent.getData().getSchemeSpecificPart());
            }
        }, packageAdded);
    }

    /**
     * An app downloaded from an ad is installed: its install report URLs are requested and its row
     * leaves the report cache.
     */
    private void onPackageAdded(final String packageName) {
        ThreadPools.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                InstalledReportCache cache = InstalledReportCache.getInstance(context);
                InstalledAppInfo info = cache.getInstalled(packageName);
                if (info != null) {
                    // The stored report URLs are one string joined by a fixed separator, quoted so
                    // it matches literally rather than as a regex.
                    reportUrls(Arrays.asList(info.getReportUrl().split(Pattern.quote("*#;#*"))), null);
                    // Removed right after the requests are queued, not after they answer, so a
                    // later install of the same package finds no row.
                    cache.removeByPackage(packageName);
                }
            }
        });
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setApkListener(AdApkListener apkListener) {
        this.apkListener = apkListener;
    }

    /**
     * Records a failed request event with the message as reason, then delivers onFailed on the
     * main thread.
     */
    public void onRequestFailed(final CloverApi.AdResponseCallback callback, final String requestId, final String msg) {
        Logger.errorWithTag(TAG, "[requestAd] " + requestId + " failed: " + msg);
        RequestEventParam param = new RequestEventParam();
        param.result = "fail";
        param.reason = msg;
        track(EVENT_REQUEST, param, null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(requestId, msg);
            }
        });
    }

    /**
     * 向广告服务器请求广告位的广告；缓存打开时，缓存未过期就直接用缓存。回调在主线程。
     */
    public void requestAd(final String requestId, final String posId, final CloverApi.AdResponseCallback callback,
                          final AdRequestPolicy policy, final ExtendsInfo extInfo, final int width, final int height) {
        // Taken before the cache check and later stored on each ad as req_start_time.
        final long startTime = System.currentTimeMillis();
        synchronized (cachedAds) {
            Long cachedTime = cachedTimes.get(posId);
            // e.g. for a list stored at time t, a request at t+29 min is served from the cache and
            // one at t+30 min goes to the server.
            if (cacheEnabled && cachedTime != null && startTime - cachedTime < CACHE_VALID_TIME) {
                // The cached list object itself is passed on, so the callback and remove work on
                // the same list.
                onRequestSuccess(callback, requestId, cachedAds.get(posId));
                return;
            }
        }
        ThreadPools.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = new JSONObject();
                    request.put("appid", appId);
                    request.put("posid", posId);
                    request.put("type", policy.getType());
                    request.put("width", width);
                    request.put("height", height);
                    request.put("app_category", appCategory);
                    request.put("ol_pkg", extInfo.olPkgName);
                    request.put("apppkg", context.getPackageName());
                    request.put("os", Device.getOsName());
                    request.put("osv", Device.getOsVersion());
                    request.put("br", Device.getBrand());
                    request.put("sw", Device.getScreenWidth(context));
                    request.put("sh", Device.getScreenHeight(context));
                    request.put("dip", Device.getDensity(context));
                    request.put("net", Device.getNetworkType(context).getName());
                    request.put("adid", Device.getAndroidId(context));
                    request.put("imei", Device.getImei(context));
                    request.put("mac", Device.getMacAddress(context));
                    // The JSON is encoded as UTF-8 and encrypted with the key from init; the
                    // response is decrypted the same way.
                    byte[] body = CryptoHelper.getInstance().encrypt(request.toJSONString().getBytes("UTF-8"));
                    ResponseInfo response = NetClient.post(context, AD_SERVER_URL, body);
                    // An unsuccessful response or a missing body fails without parsing.
                    if (!response.isSuccessful() || response.getBody() == null) {
                        onRequestFailed(callback, requestId, "response is not successful");
                        return;
                    }
                    JSONObject answer = JSON.parseObject(CryptoHelper.getInstance().decrypt(response.getBody()));
                    // errno is read as text, so only a value of "0" (a string or the number 0)
                    // counts as success, and msg becomes the failure reason.
                    if (!"0".equals(answer.getString("errno"))) {
                        onRequestFailed(callback, requestId, answer.getString("msg"));
                        return;
                    }
                    List<AdInfo> ads = new ArrayList<>();
                    JSONArray array = answer.getJSONArray("ads");
                    // A missing ads array gives an empty list, which still counts as success.
                    for (int i = 0; array != null && i < array.size(); i++) {
                        AdInfo ad = new AdInfo();
                        ad.parseParams(array.getJSONObject(i));
                        // Set after parseParams, so these override any same-named values from the
                        // server.
                        ad.setExtra("ad_request_id", requestId);
                        ad.setExtra("ad_posid", posId);
                        // getUuid returns "" for a missing key, so each ad without a uuid gets a
                        // random one and every stored ad has a non-empty uuid.
                        if (ad.getUuid().isEmpty()) {
                            ad.setExtra("ad_uuid", UUID.randomUUID().toString());
                        }
                        ad.setExtra("req_start_time", startTime);
                        ad.setExtra("req_success_time", System.currentTimeMillis());
                        ads.add(ad);
                    }
                    synchronized (cachedAds) {
                        // Replaces the position's previous list and restarts its 30-minute window.
                        cachedAds.put(posId, ads);
                        cachedTimes.put(posId, System.currentTimeMillis());
                    }
                    onRequestSuccess(callback, requestId, ads);
                } catch (Exception e) {
                    // Any exception while building, sending or parsing ends here; a null message
                    // becomes "null".
                    onRequestFailed(callback, requestId, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void onRequestSuccess(final CloverApi.AdResponseCallback callback, final String requestId, final List<AdInfo> ads) {
        RequestEventParam param = new RequestEventParam();
        param.result = "success";
        // The request event carries the first ad, or no ad for an empty list.
        track(EVENT_REQUEST, param, ads.isEmpty() ? null : ads.get(0));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(requestId, ads);
            }
        });
    }

    /**
     * 从缓存中移除一条广告
     */
    public void remove(String uuid) {
        synchronized (cachedAds) {
            for (List<AdInfo> ads : cachedAds.values()) {
                // Walks backwards so removing index i does not shift entries not yet checked.
                // Every match in every position's list is removed, and a null uuid matches
                // nothing.
                for (int i = ads.size() - 1; i >= 0; i--) {
                    if (ads.get(i).getUuid().equals(uuid)) {
                        ads.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 展示事件；isTrack 时也请求广告自带的展示上报地址
     */
    public void trackEvent(AdInfo2 adInfo, boolean isTrack) {
        // The show event's report URLs are those under key "0" in report_urls.
        track(EVENT_SHOW, new DisplayEventParam(), adInfo);
        if (isTrack) {
            reportUrls(urlsOf(adInfo, EVENT_SHOW), null);
        }
    }

    /**
     * 点击事件；isTrack 时也请求广告自带的点击上报地址
     */
    public void onClickEvent(AdInfo2 adInfo, boolean isTrack) {
        ClickEventParam param = new ClickEventParam();
        Object clickPos = adInfo.getExtra("click_pos");
        // Any click_pos value is sent as text; when absent it stays null.
        param.clickPos = clickPos == null ? null : clickPos.toString();
        track(EVENT_CLICK, param, adInfo);
        if (isTrack) {
            reportUrls(urlsOf(adInfo, EVENT_CLICK), null);
        }
    }

    public void sendEvent(int event, AdInfo2 adInfo) {
        // With no callback, reportUrls still requests the URLs but posts no result.
        sendEventWithCallback(event, adInfo, null);
    }

    public void sendEventWithoutTrack(int event, AdInfo2 adInfo) {
        // Sends only the Tracker event; no report URLs are requested.
        track(event, actionParam(adInfo), adInfo);
    }

    /**
     * apk 事件（interceptApk(true) 之后）：交给宿主的监听器，并照常上报
     */
    public void onAppEvent(int event, AdInfo2 adInfo) {
        if (apkListener != null) {
            // The host listener hears the event before it is tracked and reported.
            apkListener.onApkEvent(event, adInfo);
        }
        sendEvent(event, adInfo);
    }

    public void sendEventWithCallback(int event, AdInfo2 adInfo, AdInfo.BvgCallBack callBack) {
        track(event, actionParam(adInfo), adInfo);
        // event serves both as the Tracker event code and as the report_urls key.
        reportUrls(urlsOf(adInfo, event), callBack);
    }

    /**
     * 请求调用方给出的上报地址（参数 urls）
     */
    public void reportEvent(AdInfo2 adInfo) {
        // urls must be a List to be requested; any other value is skipped.
        reportUrls(adInfo.getExtra("urls"), null);
    }

    /**
     * ActionEventParam sends these four from its own fields, not from the ad
     */
    private static ActionEventParam actionParam(AdInfo2 adInfo) {
        ActionEventParam param = new ActionEventParam();
        param.adPosId = adInfo.getPosId();
        param.adsensePosId = adInfo.getAdsensePosId();
        param.packageName = adInfo.getPackageName();
        // Sent as "true" or "false".
        param.silentIn = String.valueOf(adInfo.isSilentIn());
        return param;
    }

    private void track(int event, AdParam param, AdInfo2 adInfo) {
        param.adData = adInfo;
        param.eventCode = event;
        // appId is expected as decimal text, e.g. "1001" → 1001; before init it is null and 0 is
        // sent.
        param.appId = appId == null ? 0 : Integer.parseInt(appId);
        Tracker.getInstance().trackWithParam(context, event, param);
    }

    /**
     * 广告的 report_urls：事件码 → 上报地址列表
     */
    private static Object urlsOf(AdInfo2 adInfo, int event) {
        Object reportUrls = adInfo.getExtra("report_urls");
        // Keys are event codes as strings, e.g. a click looks up "1". A missing or non-map
        // report_urls gives null, which reportUrls treats as nothing to request.
        return reportUrls instanceof Map ? ((Map) reportUrls).get(String.valueOf(event)) : null;
    }

    /**
     * GETs each URL off the main thread; the callback, if any, hears on the main thread whether all
     * of them answered 2xx.
     */
    private void reportUrls(final Object urls, final AdInfo.BvgCallBack callBack) {
        ThreadPools.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Starts true, so an empty or missing list reports success.
                boolean success = true;
                if (urls instanceof List) {
                    for (Object url : (List) urls) {
                        try {
                            HttpURLConnection conn = (HttpURLConnection) new URL(String.valueOf(url)).openConnection();
                            // Integer division keeps the hundreds digit, e.g. 204 → 2 passes and
                            // 302 → 3 fails. One failure makes the whole result false, but the
                            // remaining URLs are still requested.
                            success &= conn.getResponseCode() / 100 == 2;
                            conn.disconnect();
                        } catch (Exception e) {
                            Logger.errorWithTag(TAG, "report " + url + " failed: " + e);
                            // A URL that throws is logged and counted as a failure, and the loop
                            // goes on.
                            success = false;
                        }
                    }
                }
                final boolean result = success;
                if (callBack != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResult(result);
                        }
                    });
                }
            }
        });
    }
}
