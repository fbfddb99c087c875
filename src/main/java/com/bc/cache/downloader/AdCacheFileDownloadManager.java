package com.bc.cache.downloader;

/**
 * 广告文件下载
 */
public class AdCacheFileDownloadManager {

    /**
     * 下载数据库开关，初始为 true；CloverApi2.initConfigValue 只能把它关掉
     */
    public static boolean fileDownDbSwitch = true;
}
