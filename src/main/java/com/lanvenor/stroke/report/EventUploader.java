package com.lanvenor.stroke.report;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.bc.net.NetClient;
import com.lanvenor.stroke.common.config.ServerConfig;
import com.lanvenor.stroke.common.util.AesCipher;
import com.lanvenor.stroke.common.util.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Uploads events to the tracker server: the JSON is encrypted with ServerConfig.aesKey and a hex
 * timestamp, signed with signKey, and POSTed to each server address plus apiPath until one takes it.
 * TrackerApi calls it on its single upload thread, which is the queue.
 */
public class EventUploader {

    private static final String TAG = "EventUploader";

    private final Context context;

    public EventUploader(Context context) {
        this.context = context;
    }

    public boolean track(String eventName, HashMap<String, Object> params) {
        JSONObject event = new JSONObject();
        event.put("event", eventName);
        event.put("params", params);
        event.put("time", System.currentTimeMillis());
        return upload(event);
    }

    boolean upload(JSONObject data) {
        data.put("app_id", ServerConfig.appId);
        data.put("channel", ServerConfig.channel);
        data.put("module", ServerConfig.moduleName);
        try {
            String hexTsp = AesCipher.getHexTimestamp();
            byte[] encrypted = AesCipher.encrypt(data.toJSONString(), ServerConfig.aesKey, hexTsp);
            JSONObject envelope = new JSONObject();
            envelope.put("tsp", hexTsp);
            envelope.put("sign", md5(ServerConfig.signKey + hexTsp + encrypted.length));
            envelope.put("data", encrypted);
            byte[] body = envelope.toJSONString().getBytes("UTF-8");
            for (String url : ServerConfig.getServerUrls()) {
                try {
                    if (NetClient.post(context, url + ServerConfig.apiPath, body).isSuccessful()) {
                        return true;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "upload to " + url + " failed", e);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "upload failed", e);
        }
        return false;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
