package com.quavovik.notepad.manager.audio;

import android.media.AudioFormat;

/**
 * Audio channel type
 */
public enum AudioChannel {
    /**
     * Stereo channel
     */
    STEREO,
    /**
     * Mono channel
     */
    MONO;

    /**
     * Gets android {@link AudioFormat} input channel value
     */
    public int getChannel() {
        // Every value except MONO maps to stereo, including constants added later.
        switch (this) {
            case MONO:
                return AudioFormat.CHANNEL_IN_MONO;
            default:
                return AudioFormat.CHANNEL_IN_STEREO;
        }
    }

}
