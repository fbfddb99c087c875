package com.quavovik.notepad.manager.audio;

import java.util.Locale;

public class AudioUtil {

    /**
     * 秒数转为 时:分:秒，与 default_timer 同样的格式
     */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
