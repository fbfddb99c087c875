/* Stand-in for Tencent GDT's ad SDK (an ad service, not rebuilt): the interstitial listener. */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(AdError error);
}
