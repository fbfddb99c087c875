/*
 * Holds string keys for download values, one for the download itself and one for its address.
 */
package com.quavovik.notepad.retrofit;

/**
 * 项目中使用的常量
 */

public class Constant {

    /**
     * 下载相关常量
     */
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";

}
