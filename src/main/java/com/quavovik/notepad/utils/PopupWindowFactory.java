/*
 * Wraps one PopupWindow around the given view, sized to its content. Showing it while it is
 * already shown does nothing, so it keeps its first position until dismiss.
 */
package com.quavovik.notepad.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 按住说话时显示的浮窗
 */
public class PopupWindowFactory {

    private final PopupWindow mPop;

    public PopupWindowFactory(Context context, View view) {
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (!mPop.isShowing()) {
            mPop.showAtLocation(parent, gravity, x, y);
        }
    }

    public void dismiss() {
        mPop.dismiss();
    }
}
