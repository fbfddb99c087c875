/*
 * Shared compile-time settings: a test-mode flag, the app id and key that NotepadApp passes to
 * CloverApi.init, plus an ad id.
 */
package com.quavovik.notepad;

/**
 * <pre>
 *     @desc : 共有的常量类
 * </pre>
 */
public class Constants {

    public static final boolean TEST_MODE = false;

    public static final String APP_ID = "65";
    public static final String AD_ID = "531";
    /*应用平台Key 需要替换成你的应用平台应用key*/
    public static final String APP_KEY = "YOUR_APP_KEY";
}
