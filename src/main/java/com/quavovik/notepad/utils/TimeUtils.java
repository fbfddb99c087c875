/*
 * Formats the current time for file names and durations for display, with a new formatter on each
 * call.
 */
package com.quavovik.notepad.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * 当前时间，可作文件名，如 20261217103005
     */
    public static String getCurrentTime() {
        // Two calls within the same second return the same string.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * 当前时间精确到分钟，会出现在文件名中，不含 '/' 和 ':'
     */
    public static String getCurrentTimeMinute() {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date());
    }

    /**
     * 时长（毫秒）转为 分:秒，如 01:05
     */
    public static String long2String(long ms) {
        // Only whole seconds count: 65,999 ms gives 65 s, shown as 01:05. Past 99 minutes, the
        // minutes field grows to three digits.
        long seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
