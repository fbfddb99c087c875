package com.quavovik.notepad.retrofit;

/**
 * appupdate 的响应：{"status": ..., "data": {"describe": ..., "downurl": ...}}
 */
public class AppUpdateResponse {

    private boolean status;
    private AppUpdateBean data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public AppUpdateBean getData() {
        return data;
    }

    public void setData(AppUpdateBean data) {
        this.data = data;
    }

    public static class AppUpdateBean {

        private String describe;
        private String downurl;

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getDownurl() {
            return downurl;
        }

        public void setDownurl(String downurl) {
            this.downurl = downurl;
        }
    }
}
