package com.quavovik.notepad.manager.audio;

import android.media.MediaRecorder;

/**
 * Audio source
 */


public enum AudioSource {
    /**
     * Built-in mic
     */
    MIC,
    /**
     * Camcorder
     */
    CAMCORDER;

    /**
     * Gets android {@link MediaRecorder.AudioSource} value
     */
    public int getSource() {
        // Every value except CAMCORDER falls back to the built-in mic, including constants added
        // later.
        switch (this) {
            case CAMCORDER:
                return MediaRecorder.AudioSource.CAMCORDER;
            default:
                return MediaRecorder.AudioSource.MIC;
        }
    }
}
