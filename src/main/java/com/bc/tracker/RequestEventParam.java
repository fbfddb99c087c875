/*
 * Tracking parameters for an ad request: the result, plus the failure reason, added to the base
 * AdParam map.
 */
package com.bc.tracker;

import java.util.HashMap;

public class RequestEventParam extends AdParam {

    /**
     * 请求广告返回结果
     */
    public String result;


    /**
     * 请求广告失败原因
     */
    public String reason;

    @Override
    HashMap<String, Object> toMap() {
        HashMap<String, Object> resultMap = super.toMap();
        // result is stored even when null; a null reason becomes "".
        resultMap.put("result", result);
        resultMap.put("reason", reason == null ? "" : reason);
        return resultMap;
    }

    @Override
    public String toString() {
        return "EventRequestParam{" +
                "result='" + result + '\'' +
                ", reason='" + reason + '\'' +
                ", " + super.toString() +
                '}';
    }
}
