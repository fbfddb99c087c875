/*
 * Base of the tracking parameter types. It holds an event code, an app id and an ad. toMap
 * flattens them into string values that Tracker.track merges into the event payload. Subclasses
 * call super.toMap() and then add or override keys.
 */
package com.bc.tracker;

import java.util.HashMap;

public class AdParam {

    public com.bc.ad.AdInfo2 adData;
    /**
     * -1 until set. It is reported as "event_code" in the map, but Tracker sends events under the
     * code passed to track, not this one.
     */
    public int eventCode = -1;
    public int appId;
    public int extra;



    /**
     * Every value put is a String. When adData is null, the ad keys get "" and the boolean keys
     * get "false". Package-private, so only classes in this package can build the map.
     */
    HashMap<String, Object> toMap() {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("event_code", "" + eventCode);
        resultMap.put("ad_appid", String.valueOf(appId));
        resultMap.put("ad_posid", adData == null ? "" : adData.getPosId());
        resultMap.put("ad_source", adData == null ? "" : adData.getSource());
        resultMap.put("adsense_posid", adData == null ? "" : adData.getAdsensePosId());
        resultMap.put("ad_silent_i", adData == null ? "false" : String.valueOf(adData.isSilentIn()));
        resultMap.put("ad_silent_o", adData == null ? "false" : String.valueOf(adData.isSilentOut()));
        resultMap.put("ad_uuid", adData == null ? "" : adData.getUuid());
        resultMap.put("ad_request_id", adData == null ? "" : adData.getRequestId());
        resultMap.put("ad_type", adData == null ? "" : adData.getAdType());
        // btnurl and packageName also turn a null getter result into "". The other ad getters'
        // results are stored unchecked.
        resultMap.put("btnurl", adData == null || adData.getBtnUrl() == null ? "" : adData.getBtnUrl());
        resultMap.put("packageName", adData == null || adData.getPackageName() == null ? "" : adData.getPackageName());
        // Numeric and boolean ad values go through String.valueOf, e.g. version code 12 becomes
        // "12".
        resultMap.put("versionCode", adData ==  null ? "" : String.valueOf(adData.getVersionCode()));
        resultMap.put("packageSize", adData ==  null ? "" : String.valueOf(adData.getPackageSize()));
        resultMap.put("isDeepLink", adData ==  null ? "false" : String.valueOf(adData.isDeepLink()));
        resultMap.put("deepLinkUrl", adData ==  null ? "" : adData.getDeepLinkUrl());
        resultMap.put("isOpenAppDetailPage", adData ==  null ? "false" : String.valueOf(adData.isOpenAppDetailPage()));
        resultMap.put("isAppDetailPageAutoDownload", adData ==  null ? "false" : String.valueOf(adData.isAppDetailPageAutoDownload()));
        // ad_id, ad_src and trans_data are in the map but are not printed by toString.
        resultMap.put("ad_id", adData == null ? "" : adData.getAdId());
        resultMap.put("ad_src", adData == null ? "" : adData.getAdSrc());
        resultMap.put("trans_data", adData == null ? "" : adData.getTransData());

        return resultMap;
    }

    @Override
    public String toString() {
        // Covers fewer keys than toMap, and adds ad_action_type, which toMap does not send.
        return "AdParam{" +
                " event_code='" + eventCode + '\'' + "," +
                "ad_appid" + "='" + appId + '\'' + "," +
                "ad_action_type" + "='" + (adData == null ? "" : adData.getActionType()) + '\'' + "," +
                "ad_posid" + "='" + (adData == null ? "" : adData.getPosId()) + '\'' + "," +
                "ad_source" + "='" + (adData == null ? "" : adData.getSource()) + '\'' + "," +
                "adsense_posid" + "='" + (adData == null ? "" : adData.getAdsensePosId()) + '\'' + "," +
                "ad_request_id" + "='" + (adData == null ? "" : adData.getRequestId()) + '\'' + "," +
                "ad_uuid" + "='" + (adData == null ? "" : adData.getUuid()) + '\'' + "," +
                "ad_type" + "='" + (adData == null ? "" : adData.getAdType()) + '\''  + "," +
                "btnurl" + "='" + (adData == null ? "" : adData.getBtnUrl()) + '\''  + "," +
                "versionCode" + "='" + (adData == null ? "" : adData.getVersionCode()) + '\''  + "," +
                "packageSize" + "='" + (adData == null ? "" : adData.getPackageSize()) + '\''  + "," +
                "isDeepLink" + "='" + (adData == null ? "false" : adData.isDeepLink()) + '\''  + "," +
                "deepLinkUrl" + "='" + (adData == null ? "" : adData.getDeepLinkUrl()) + '\''  + "," +
                "isOpenAppDetailPage" + "='" + (adData == null ? "false" : adData.isOpenAppDetailPage()) + '\''  +
                '}';
    }
}
