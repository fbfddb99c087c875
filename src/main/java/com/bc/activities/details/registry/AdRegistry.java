/*
 * Process-wide map from ad uuid to the ad shown on a detail page, held in a ConcurrentHashMap so
 * any thread may register, look up or remove.
 */
package com.bc.activities.details.registry;

import com.bc.ad.AdInfo2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 正在展示详情页的广告，按 uuid
 */
public class AdRegistry {

    private static final AdRegistry instance = new AdRegistry();

    private final Map<String, AdInfo2> ads = new ConcurrentHashMap<>();

    public static AdRegistry getInstance() {
        return instance;
    }

    public void register(AdInfo2 adInfo) {
        // A second ad with the same uuid replaces the first.
        ads.put(adInfo.getUuid(), adInfo);
    }

    public AdInfo2 getAd(String uuid) {
        // A null uuid is checked here because ConcurrentHashMap rejects null keys.
        return uuid == null ? null : ads.get(uuid);
    }

    public void remove(String uuid) {
        ads.remove(uuid);
    }
}
