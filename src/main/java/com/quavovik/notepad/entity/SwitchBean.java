/*
 * Plain bean of ad flags that all default to false, including isMultiple, whose field is declared
 * below its accessors.
 */
package com.quavovik.notepad.entity;

public class SwitchBean {

    private boolean adSwitch = false;
    private boolean topBanner = false;
    private boolean bottomBanner = false;
    private boolean interstitial = false;

    /**
     * Under bean naming these accessors expose a property called multiple, so fastjson reads and
     * writes it under that key rather than isMultiple.
     */
    public boolean isMultiple() {
        return isMultiple;
    }

    public void setMultiple(boolean multiple) {
        isMultiple = multiple;
    }

    private boolean isMultiple = false;

    public boolean isAdSwitch() {
        return adSwitch;
    }

    public void setAdSwitch(boolean adSwitch) {
        this.adSwitch = adSwitch;
    }

    public boolean isTopBanner() {
        return topBanner;
    }

    public void setTopBanner(boolean topBanner) {
        this.topBanner = topBanner;
    }

    public boolean isBottomBanner() {
        return bottomBanner;
    }

    public void setBottomBanner(boolean bottomBanner) {
        this.bottomBanner = bottomBanner;
    }

    public boolean isInterstitial() {
        return interstitial;
    }

    public void setInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
    }
}
