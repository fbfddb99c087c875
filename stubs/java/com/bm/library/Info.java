/* Stand-in for the PhotoView library com.bm.library (served by no registry): a view's place on screen. */
package com.bm.library;

import android.graphics.Rect;

public class Info {

    final Rect rect;

    Info(Rect rect) {
        this.rect = rect;
    }
}
