/*
 * Tracking parameters for an ad display: the result, plus the reason it was not shown, added to
 * the base AdParam map.
 */
package com.bc.tracker;

import java.util.HashMap;

public class DisplayEventParam extends AdParam {

    /**
     * 展现结果
     */
    public String result;

    /**
     * 未展现原因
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
        return "EventDisplayParam{" +
                "result='" + result + '\'' +
                "reason='" + reason + '\'' +
                ", " + super.toString() +
                '}';
    }
}
