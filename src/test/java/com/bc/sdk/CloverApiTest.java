/*
 * Robolectric tests of the ad SDK's request and init paths against the servers in TestServers. A
 * known position gets an ad, and unknown or empty positions get fixed error texts. Cached ads skip
 * the server while caching is on. init ignores bad ids and keeps the first good one, and
 * initConfigValue lets switches move only one way.
 */
package com.bc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bc.cache.downloader.AdCacheFileDownloadManager;
import com.bc.common.util.Logger;
import com.bc.config.CloverConfig;
import com.bc.loader.AdInfo;
import com.bc.loader.AdRequestBean;
import com.bc.loader.CloverApi;
import com.calvotro.api.CloverApi2;
import com.quavovik.notepad.Constants;
import com.quavovik.notepad.TestServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloverApiTest {

    @BeforeClass
    public static void servers() {
        // Reading TestServers.CLOVER initialises TestServers before the first test; getClass only
        // turns the read into a statement.
        TestServers.CLOVER.getClass();
    }

    /**
     * Uses a 320x480 ad size and blocks in TestServers.waitFor until the callback reports an
     * answer.
     */
    private static RecordingCallback request(String posId) {
        RecordingCallback callback = new RecordingCallback();
        CloverApi.getInstance().getAdRequester(posId, callback, false, 320, 480).requestAd();
        TestServers.waitFor(callback::answered);
        return callback;
    }

    private static Map<String, Object> initParams(String appId, String appKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("appContext", RuntimeEnvironment.getApplication());
        params.put("appId", appId);
        params.put("appKey", appKey);
        return params;
    }

    @Test
    public void theAppsInitLetsAKnownPositionReachTheAds() {
        RecordingCallback callback = request(Constants.AD_ID);
        assertNull(callback.error);
        AdInfo ad = callback.ads.get(0);
        assertEquals(TestServers.CLOVER.url() + "/splash.png", ad.getImgUrl());
        assertEquals("广告", ad.getAdFlag());
        assertEquals(5, ad.getAdDuration());
        assertEquals(Constants.AD_ID, ad.getPosId());
        // With the defaults 0 and -1, a missing success time reads 0 and fails against any
        // positive start time.
        assertTrue(ad.getLongExtra("req_success_time", 0) >= ad.getLongExtra("req_start_time", -1));
    }

    @Test
    public void anUnknownOrEmptyPositionFails() {
        assertEquals("unknown request", request("999").error);
        assertEquals("app id,app key or ad id is empty", request("").error);
    }

    @Test
    public void cachedAdsAnswerWithoutAServerHitWhileCachingIsOn() {
        CloverApi2 api = TestServers.startSdk();
        api.setCacheEnabled(true);
        try {
            request(Constants.AD_ID);
            // The count is taken after one request, so the ad may already be cached. The second
            // request must then add no server hit.
            int cachedHits = TestServers.CLOVER.adRequests.get();
            assertEquals(1, request(Constants.AD_ID).ads.size());
            assertEquals(cachedHits, TestServers.CLOVER.adRequests.get());
        } finally {
            api.setCacheEnabled(false);
        }
        int hits = TestServers.CLOVER.adRequests.get();
        request(Constants.AD_ID);
        assertEquals(hits + 1, TestServers.CLOVER.adRequests.get());
    }

    @Test
    public void initRejectsBadIdsAndKeysAndSucceedsOnce() {
        CloverApi2 api = new CloverApi2();
        RecordingCallback callback = new RecordingCallback();
        AdRequestBean bean = new AdRequestBean(Constants.AD_ID, callback, 320, 480);
        // The three cases are an empty app id, a non-numeric app id and an empty key. After each
        // init, a request must get no answer within 200 ms.
        for (Map<String, Object> params : new Map[]{initParams("", "key"), initParams("12a", "key"), initParams("65", "")}) {
            api.init(params);
            api.requestAd(bean);
            TestServers.idleFor(200);
            assertFalse(callback.answered());
        }
        // Even with a null callback and no good init, requestAd returns a non-empty value.
        assertFalse(api.requestAd(new AdRequestBean(Constants.AD_ID, null, 1, 1)).isEmpty());

        api.init(initParams(Constants.APP_ID, Constants.APP_KEY));
        // A later init with other values must not undo the first good one: the request still
        // succeeds.
        api.init(initParams("66", "another key"));
        api.requestAd(bean);
        TestServers.waitFor(callback::answered);
        assertNull(callback.error);
    }

    @Test
    public void initConfigValueCanOnlyTurnLoggingOnAndDownloadsOff() {
        CloverApi2 api = new CloverApi2();
        Map<String, Object> config = new HashMap<>();
        config.put("LOG_SWITCH", true);
        config.put("FILE_DOWN_DB_SWITCH", false);
        config.put("PLUGIN_VERSION_CODE", 3L);
        api.initConfigValue(config);
        config.put("LOG_SWITCH", false);
        config.put("FILE_DOWN_DB_SWITCH", true);
        // The second call tries to reverse both switches, but logging stays on and downloads stay
        // off. The plugin version code reads -1 instead of the 3 that was passed.
        api.initConfigValue(config);
        assertTrue(Logger.enabled);
        assertFalse(AdCacheFileDownloadManager.fileDownDbSwitch);
        assertTrue(CloverConfig.REQUEST_FROM_BVG);
        assertEquals(-1, CloverConfig.PLUGIN_VERSION_CODE);
    }
}
