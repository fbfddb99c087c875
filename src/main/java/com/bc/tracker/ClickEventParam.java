/*
 * Click tracking parameters that add the click position, or "" when it is null, to the base
 * AdParam map.
 */
package com.bc.tracker;

import java.util.HashMap;

public class ClickEventParam extends AdParam {

    public String clickPos;

    @Override
    HashMap<String, Object> toMap() {
        HashMap<String, Object> resultMap = super.toMap();
        resultMap.put("click_pos", clickPos == null ? "" : clickPos);
        return resultMap;
    }

    @Override
    public String toString() {
        return "EventClickParam{" +
                "click_pos='" + clickPos + '\'' +
                ", " + super.toString() +
                '}';
    }

}
