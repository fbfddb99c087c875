/*
 * Base view holding a context and a position id. Its Builder stores the id and copies it into the
 * given view in build().
 */
package com.bc.loader.view;

import android.content.Context;

/**
 * SDK 广告视图的基类
 */
public class AdView {

    protected Context mContext;
    protected String mPosId;

    protected AdView(Context context) {
        mContext = context;
    }

    public static class Builder {

        protected Context context;
        private String posId;

        protected Builder(Context context) {
            this.context = context;
        }

        public void setPosId(String posId) {
            this.posId = posId;
        }

        protected void build(AdView adView) {
            // Until build runs, the view's position id is null.
            adView.mPosId = posId;
        }
    }
}
