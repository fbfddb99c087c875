package com.bc.loader.code;

/**
 * 开屏广告关闭的原因
 */
public class DismissCode {

    /**
     * 点击了跳过
     */
    public static final int CLICK_SKIP = 1;

    /**
     * 倒计时结束
     */
    public static final int TIME_OVER = 2;
}
