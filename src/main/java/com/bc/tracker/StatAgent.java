/*
 * Sends tracking events to TrackerApi. In realtime mode each event goes out at once, with onEvent
 * followed by doReport. setRealtime(false) buffers events in pendingEvents and schedules a message
 * that restores realtime after 10 seconds. Restoring realtime, by that message or by a direct
 * call, reports and drains the buffer. pendingEvents is locked on itself for buffering and
 * flushing. doReport always uses the context saved by init, so init should run before events are
 * reported.
 */
package com.bc.tracker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bc.common.log.Logger;
import com.lanvenor.stroke.api.TrackerApi;
import com.lanvenor.stroke.common.setup.TrackerSetup;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 数据统计上报配置
 */
public class StatAgent {


    /**
     * Created on first getInstance call, with no locking.
     */
    private static StatAgent instance;

    /*日志标识tag*/
    private final String tag = "TrackerStatAgent";



    /**
     * 统计开关。关闭后，数据统计失效。
     */
    private final Boolean enabled = true;

    /**
     * 自动上报标志（未使用）
     */
    private final boolean autoReport = true;
    private Context context = null;
    /**
     * volatile because it is written by setRealtime, including from the handler, and read by
     * threads that report events.
     */
    private volatile boolean realtime;


    /**
     * Each value is a map holding "event_Id" (String) and "hash_map" (the event's parameters).
     */
    private HashMap<String,Object> pendingEvents = new HashMap<>();
    private final int retryCount = 1;


    public static StatAgent getInstance() {
        if (instance == null) {
            instance = new StatAgent();
        }
        return instance;
    }

    /**
     * Starts in realtime mode, so events are reported immediately until setRealtime(false) is
     * called.
     */
    public StatAgent(){
        realtime = true;
    }

    /**
     * Ignored when the context is null, so the TrackerApi client is then not built.
     * TrackerSetup.prepare() runs before the TrackerApi builder.
     */
    public void init(Context applicationContext) {
        if (enabled && applicationContext != null) {
            this.context = applicationContext;
            TrackerSetup.prepare();
            new TrackerApi.Builder(context)
                    .setAppId("YOUR_APP_ID")
                    .setChannel("200001")
                    .setAesKey("YOUR_AES_KEY")
                    .setSignKey("YOUR_SIGN_KEY")
                    .build();
        }
    }

    public void onEvent(Context context, String eventId, HashMap<String,Object> hashMap) {
        if (enabled) {
            // A null context falls back to the one stored by init.
            onEventInternal(context == null ? this.context : context, eventId, hashMap, retryCount);
        }
    }



    public void onEventInternal(Context context, String eventId, HashMap<String,Object> hashMap, int count) {
        if (enabled) {
            // Non-realtime events are buffered under the event id, the current millis and the
            // buffer's size, so two events with the same id in the same millisecond both stay.
            if (!realtime) {
                Logger.infoWithTag(tag,"onEvent eventId1 = " + eventId);
                synchronized (pendingEvents) {
                    try {
                        HashMap<String,Object> data = new HashMap<>();
                        data.put("event_Id", eventId);
                        data.put("hash_map", hashMap);
                        pendingEvents.put(eventId + System.currentTimeMillis() + "_" + pendingEvents.size(), data);
                        // Realtime may have come back, and flushed, since the check above.
                        if (realtime) {
                            flushPending();
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // Exceptions from TrackerApi are printed and swallowed, so a failed report never
                // reaches the caller.
                try {
                    TrackerApi.onEvent(eventId, hashMap);
                    TrackerApi.doReport(this.context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs StatAgent. That
     * thread must have a Looper, and handleMessage runs on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    StatAgent.this.setRealtime(true);
                    break;
            }
        }
    };

    /**
     * set realtime mode
     */
    public void setRealtime(boolean value) {
        // Drops any pending timer first, so repeated setRealtime(false) calls restart the
        // 10-second window instead of stacking timers.
        handler.removeMessages(1);
        realtime = value;
        if (!realtime) {
            // After 10 s, message 1 runs setRealtime(true), which turns realtime back on and
            // flushes the buffer.
            handler.sendEmptyMessageDelayed(1, 10000L);//推迟10s
        } else {
            flushPending();
        }
    }

    /**
     * Reports each buffered entry whose event id is a String and whose parameters are a HashMap.
     * Every entry reached is then removed, including malformed ones and ones whose report threw.
     */
    private void flushPending() {//发送缓存的事件
        synchronized (pendingEvents) {
            if (pendingEvents.isEmpty()) return;
            try {
                Iterator<HashMap.Entry<String, Object>> iterator = this.pendingEvents.entrySet().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next().getValue();
                    if (obj instanceof HashMap) {
                        HashMap<String, Object> objectHashMap = (HashMap) obj;
                        Object eventId = objectHashMap.get("event_Id");

                        if(eventId instanceof String){
                            Object hashMap = objectHashMap.get("hash_map");
                            if(hashMap instanceof HashMap){
                                String eventIdStr = (String)eventId;
                                HashMap<String,Object> hashMapStr = (HashMap<String,Object>)hashMap;
                                try {
                                    TrackerApi.onEvent(eventIdStr, hashMapStr);
                                    TrackerApi.doReport(this.context);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Removing through the iterator while walking the map avoids
                    // ConcurrentModificationException.
                    iterator.remove();
                }
            } catch (Throwable ex) {
                // An exception escaping the loop stops the flush. Entries not yet reached stay
                // buffered for the next flush.
                Logger.errorWithTag(tag, "onEventLocal Exception : " + ex);
            }
        }
    }
}
