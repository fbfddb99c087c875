/*
 * Bundles a view with one touch event so that whichever thread runs this Runnable hands that event
 * to the view's dispatchTouchEvent.
 */
package com.quavovik.notepad.utils;

import android.view.MotionEvent;
import android.view.View;

public class ThreadDispatchTouchEvent implements Runnable{

    private MotionEvent mEvent;
    private View mView;

    public ThreadDispatchTouchEvent(View v, MotionEvent event) {
        mView = v;
        mEvent = event;
    }

    @Override
    public void run() {
        mView.dispatchTouchEvent(mEvent);
    }
}
