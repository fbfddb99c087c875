package com.quavovik.notepad.entity;

/**
 * apinfo 的响应：{"status": ..., "data": {广告开关}}
 */
public class SwitchResponse {

    private boolean status;
    private MainSwitchBean data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public MainSwitchBean getData() {
        return data;
    }

    public void setData(MainSwitchBean data) {
        this.data = data;
    }
}
