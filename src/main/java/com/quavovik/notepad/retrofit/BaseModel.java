/*
 * Parses a JSON response into status, data and msg, treating every parse problem as a missing
 * value instead of an error. trueStatus then lets callers branch on success, showing msg as a
 * short toast when the request failed.
 */
package com.quavovik.notepad.retrofit;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求的实体基类
 * <p>
 * 将返回的json转换为成员变量
 */

public class BaseModel {
    /**
     * 请求是成功还是失败
     */
    public boolean status;
    /**
     * 返回的数据
     */
    public String data;
    /**
     * 信息提示
     */
    public String msg;

    /**
     * true status, false msg
     *
     * @return true status, false msg
     */
    public boolean trueStatus(Context context) {
        if (status) {
            return true;
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * @param jsonSource 需要解析的原始json
     */
    public BaseModel(String jsonSource) {
        // Starts as an empty object, so invalid JSON makes every lookup below fail: status stays
        // false, data stays null and msg becomes empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(jsonSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int statusInt = -1;
        try {
            statusInt = jsonObject.getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // status is accepted as 1 or 0 or as a JSON boolean. For {"status":true}, getInt throws
        // and statusInt stays -1, so getBoolean below reads true.
        if (statusInt == 1) {
            this.status = true;
        } else if (statusInt == 0) {
            this.status = false;
        } else {
            try {
                this.status = jsonObject.getBoolean("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            this.data = jsonObject.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 优先使用error字段，为空时使用msg字段
        try {
            this.msg = jsonObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
            this.msg = "";
        }

        // Both lookups fall back to an empty string, so msg is always a string when the
        // constructor ends.
        if (HttpUtil.checkNULL(this.msg)) {
            try {
                this.msg = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                this.msg = "";
            }
        }
    }

}
