package com.quavovik.notepad.manager.audio;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开录音界面（AudioRecorderActivity），结果回到 onActivityResult：
 * RESULT_OK 带 "filePath" 与 "audioTime"，RESULT_CANCELED 带 "filePath"
 */
public class AudioRecorderManager {

    private final Activity activity;
    private int color;
    private int requestCode;
    private boolean autoStart;
    private boolean keepDisplayOn;

    private AudioRecorderManager(Activity activity) {
        this.activity = activity;
    }

    public static AudioRecorderManager with(Activity activity) {
        return new AudioRecorderManager(activity);
    }

    public AudioRecorderManager setColor(int color) {
        this.color = color;
        return this;
    }

    public AudioRecorderManager setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AudioRecorderManager setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public AudioRecorderManager setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    public void record() {
        Intent intent = new Intent(activity, AudioRecorderActivity.class);
        intent.putExtra(AudioRecorderActivity.EXTRA_COLOR, color);
        intent.putExtra(AudioRecorderActivity.EXTRA_AUTO_START, autoStart);
        intent.putExtra(AudioRecorderActivity.EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        activity.startActivityForResult(intent, requestCode);
    }
}
