/*
 * Turns each detail-page callback arriving through the IAdActionListener binder into one
 * AppDetailEventParam sent to Tracker, with the event code in type. Every callback goes through
 * track, which fills in the ad, package name, button type, result and reason. Fields a callback
 * has no value for stay null or 0.
 */
package com.bc.activities.details;

import android.content.Context;

import com.bc.ad.AdInfo2;
import com.bc.tracker.AppDetailEventParam;
import com.bc.tracker.Tracker;
import com.bc.aidl.IAdActionListener;

/**
 * 详情页上的操作报给 tracker（AppDetailEventParam，type 即事件码）
 */
public class AdActionTracker extends IAdActionListener.Stub {

    /**
     * Event codes for param.type, one per listener method, 50 to 56.
     */
    private static final int TYPE_BUTTON = 50;
    private static final int TYPE_SHOW = 51;
    private static final int TYPE_SHOW_FAILED = 52;
    private static final int TYPE_AUTO_DOWNLOAD = 53;
    private static final int TYPE_DETAIL_RESULT = 54;
    private static final int TYPE_PENDING_DOWNLOAD = 55;
    private static final int TYPE_SHOW_TIME = 56;

    private final Context context;
    private final AdInfo2 adInfo;

    public AdActionTracker(Context context, AdInfo2 adInfo) {
        // Only the application context is kept, so the listener holds no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.adInfo = adInfo;
    }

    private void track(int type, int btnType, String result, String reason) {
        AppDetailEventParam param = new AppDetailEventParam();
        param.adData = adInfo;
        param.type = type;
        param.btnType = btnType;
        param.result = result;
        param.reason = reason;
        param.packageName = adInfo.getPackageName();
        Tracker.getInstance().trackAppDetail(context, param);
    }

    @Override
    public void btnClick(int type) {
        track(TYPE_BUTTON, type, null, null);
    }

    @Override
    public void showDetail() {
        track(TYPE_SHOW, 0, "1", null);
    }

    @Override
    public void showDetailFailed(String reason) {
        track(TYPE_SHOW_FAILED, 0, "0", reason);
    }

    @Override
    public void autoDownload() {
        track(TYPE_AUTO_DOWNLOAD, 0, null, null);
    }

    @Override
    public void requestDetailResult(boolean success, String reason) {
        // Success maps to "1" and failure to "0", the same values showDetail and showDetailFailed
        // send.
        track(TYPE_DETAIL_RESULT, 0, success ? "1" : "0", reason);
    }

    @Override
    public void pendingDownload() {
        track(TYPE_PENDING_DOWNLOAD, 0, null, null);
    }

    @Override
    public void showTime(long time) {
        // The duration goes into result as decimal text, e.g. 1500 → "1500", in whatever unit the
        // caller passes.
        track(TYPE_SHOW_TIME, 0, String.valueOf(time), null);
    }
}
