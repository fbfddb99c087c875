/*
 * Single instance with two methods that each forget an ad by uuid, one in the detail-page
 * AdRegistry and one in AdCacheManager's cached request results.
 */
package com.bc.aidl;

import com.bc.activities.details.registry.AdRegistry;
import com.bc.cache.AdCacheManager;

/**
 * 详情页关闭时放下它所持有的广告
 */
public class InterfaceContext {

    private static final InterfaceContext instance = new InterfaceContext();

    public static InterfaceContext getInstance() {
        return instance;
    }

    /**
     * 详情页不再需要这条广告
     */
    public void clearAdInfoView(String uuid) {
        AdRegistry.getInstance().remove(uuid);
    }

    /**
     * 从广告缓存中移除
     */
    public void removeLoaderAdInfo(String uuid) {
        AdCacheManager.getInstance().remove(uuid);
    }
}
