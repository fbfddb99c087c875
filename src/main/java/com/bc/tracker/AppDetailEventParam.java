/*
 * Tracking parameters for an app-detail request. type doubles as the event code that
 * Tracker.trackAppDetail reports under.
 */
package com.bc.tracker;

import java.util.HashMap;

public class AppDetailEventParam extends AdParam {
    public int btnType;
    public int type; // 同时作为上报的事件 code
    public String result;
    public int from;
    public String packageName;
    public String reason;

    @Override
    HashMap<String, Object> toMap() {
        HashMap<String, Object> resultMap = super.toMap();
        // result and package_name are stored even when null; only reason is defaulted to "".
        // package_name is a separate key from the base map's packageName, so both are sent.
        resultMap.put("result", result);
        resultMap.put("package_name", packageName);
        resultMap.put("reason", reason == null ? "" : reason);
        resultMap.put("from", from + "");
        // btnType and from are sent as decimal strings; type is not put in the map.
        resultMap.put("btn_type", btnType + "");
        return resultMap;
    }

    @Override
    public String toString() {
        return "EventRequestAppDetailParam{" +
                "result='" + result + '\'' +
                ", package_name='" + packageName + '\'' + ", " +
                "reason" + "='" + reason + '\'' + ", " +
                "type" + "='" + type + '\'' + ", " +
                "from" + "='" + from + '\'' + ", " +
                super.toString() +
                '}';
    }
}
