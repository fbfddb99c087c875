/* Stand-in for Tencent GDT's ad SDK (an ad service, not rebuilt): the banner listener. */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();
}
