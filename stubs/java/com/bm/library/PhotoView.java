/*
 * Stand-in for the PhotoView library com.bm.library (served by no registry): an ImageView that
 * captures its place on screen (getInfo) and animates from or to such a place.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final long DURATION = 300;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 打开缩放
     */
    public void enable() {
        setClickable(true);
    }

    public Info getInfo() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Info(new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight()));
    }

    /**
     * From the given place to this view's own.
     */
    public void animaFrom(Info info) {
        moveTo(info);
        animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(DURATION).withEndAction(null).start();
    }

    /**
     * From this view's place to the given one; then runs the action and comes back.
     */
    public void animaTo(Info info, final Runnable endAction) {
        Info own = getInfo();
        animate().scaleX(scale(info.rect.width(), getWidth())).scaleY(scale(info.rect.height(), getHeight()))
                .translationX(info.rect.centerX() - own.rect.centerX()).translationY(info.rect.centerY() - own.rect.centerY())
                .setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        endAction.run();
                        setScaleX(1);
                        setScaleY(1);
                        setTranslationX(0);
                        setTranslationY(0);
                    }
                }).start();
    }

    private void moveTo(Info info) {
        Info own = getInfo();
        setScaleX(scale(info.rect.width(), getWidth()));
        setScaleY(scale(info.rect.height(), getHeight()));
        setTranslationX(info.rect.centerX() - own.rect.centerX());
        setTranslationY(info.rect.centerY() - own.rect.centerY());
    }

    private static float scale(int to, int from) {
        return from == 0 ? 1 : (float) to / from;
    }
}
