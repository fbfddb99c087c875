/*
 * Ad configuration held by NotepadApp: unit id strings plus on/off flags, which fastjson fills
 * through these getters and setters from cached or server JSON.
 */
package com.quavovik.notepad.entity;

public class MainSwitchBean {

    /**
     * The id strings stay null until JSON supplies them.
     */
    private String appId;
    private String splashId;
    private String bannerId;
    private String interstitialId;

    /**
     * These defaults apply to a new bean and to any key missing from parsed JSON: splash and the
     * master switch start on, while the banners and interstitial start off.
     */
    private boolean splash = true;


    /**
     * Master flag, which starts true unlike the per-placement flags below, so a missing key leaves
     * it on.
     */
    private boolean adMainSwitch = true;
    private boolean topBanner = false;
    private boolean bottomBanner = false;
    private boolean interstitial = false;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSplashId() {
        return splashId;
    }

    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public void setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isAdMainSwitch() {
        return adMainSwitch;
    }

    public void setAdMainSwitch(boolean adMainSwitch) {
        this.adMainSwitch = adMainSwitch;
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
