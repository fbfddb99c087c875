/*
 * Tracking parameters for an ad action. They add placement ids, the silent flag, a package name
 * and an interval to the base AdParam map.
 */
package com.bc.tracker;

import java.util.HashMap;

public class ActionEventParam extends AdParam {

    public String adsensePosId;
    public String adPosId;
    public String silentIn;
    public String packageName;
    public long intervalTime;



    @Override
    HashMap<String, Object> toMap() {
        // These puts run after super.toMap(), so adsense_posid, ad_posid, packageName and
        // ad_silent_i replace the adData values. When a field here is null, "" or "false" is
        // stored instead of adData's value.
        HashMap<String, Object> resultMap = super.toMap();
        resultMap.put("adsense_posid", adsensePosId == null ? "" : adsensePosId);
        resultMap.put("ad_posid", adPosId == null ? "" : adPosId);
        resultMap.put("packageName", packageName == null ? "" : packageName);
        resultMap.put("ad_silent_i", silentIn == null ? "false" : silentIn);
        // The interval is sent as a decimal string, e.g. 1500 becomes "1500".
        resultMap.put("interval_time", intervalTime + "");
        return resultMap;
    }

    /**
     * Only the base fields are shown; the fields of this class are left out.
     */
    @Override
    public String toString() {
        return "EventActionParam{" +
                super.toString() +
                '}';
    }
}
