/*
 * Holds one ad as a map of named values merged from parameter maps, with typed getters that
 * convert the stored value on each read. Missing or unparsable values read as "", 0 or false, so
 * the string getters never return null.
 */
package com.bc.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件一侧看到的广告：广告服务器或 CloverApi2 的参数表里的字段，按上报时的字段名保存。
 */
public class AdInfo2 {

    /**
     * Keys are the field names used when reporting; subclasses read the same map.
     */
    protected final Map<String, Object> extras = new HashMap<>();

    /**
     * Merges into the existing values, with later maps overwriting equal keys; null is ignored,
     * and this is returned for chaining.
     */
    public AdInfo2 parseParams(Map<String, Object> params) {
        if (params != null) {
            extras.putAll(params);
        }
        return this;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void setExtra(String key, Object value) {
        extras.put(key, value);
    }

    protected String getString(String key) {
        Object value = extras.get(key);
        // Any non-null value is rendered as text, e.g. 42 → "42"; a missing key gives "".
        return value == null ? "" : String.valueOf(value);
    }

    protected long getLong(String key) {
        Object value = extras.get(key);
        try {
            // Numbers are truncated, e.g. 3.9 → 3, and text is parsed, e.g. "15" → 15. A missing
            // key becomes the text "null", which fails to parse and gives 0.
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected boolean getBoolean(String key) {
        // True only for "true" in any letter case or Boolean.TRUE; a missing key reads as "null"
        // and yields false, and 1 also yields false.
        return Boolean.parseBoolean(String.valueOf(extras.get(key)));
    }

    /**
     * 缓存的广告展示后是否继续留在缓存中
     */
    public boolean shouldKeepCache() {
        return getBoolean("keep_cache");
    }

    public String getPosId() {
        return getString("ad_posid");
    }

    public String getSource() {
        return getString("ad_source");
    }

    public String getAdsensePosId() {
        return getString("adsense_posid");
    }

    public boolean isSilentIn() {
        return getBoolean("ad_silent_i");
    }

    public boolean isSilentOut() {
        return getBoolean("ad_silent_o");
    }

    public String getUuid() {
        return getString("ad_uuid");
    }

    public String getRequestId() {
        return getString("ad_request_id");
    }

    public String getAdType() {
        return getString("ad_type");
    }

    public String getActionType() {
        return getString("ad_action_type");
    }

    public String getBtnUrl() {
        return getString("btnurl");
    }

    public String getPackageName() {
        return getString("packageName");
    }

    public long getVersionCode() {
        return getLong("versionCode");
    }

    public long getPackageSize() {
        return getLong("packageSize");
    }

    public boolean isDeepLink() {
        return getBoolean("isDeepLink");
    }

    public String getDeepLinkUrl() {
        return getString("deepLinkUrl");
    }

    public boolean isOpenAppDetailPage() {
        return getBoolean("isOpenAppDetailPage");
    }

    public boolean isAppDetailPageAutoDownload() {
        return getBoolean("isAppDetailPageAutoDownload");
    }

    public String getAdId() {
        return getString("ad_id");
    }

    public String getAdSrc() {
        return getString("ad_src");
    }

    public String getTransData() {
        return getString("trans_data");
    }

    public long getStartCheckTime() {
        return getLong("start_check_time");
    }

    public String getAppName() {
        return getString("app_name");
    }

    public String getSrcPackage() {
        return getString("src_package");
    }

    public String getAdPackage() {
        return getString("ad_package");
    }

    public String getShowId() {
        return getString("show_id");
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass prints its own name before the map.
        return getClass().getSimpleName() + extras;
    }
}
