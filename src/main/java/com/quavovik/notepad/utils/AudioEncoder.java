/*
 * Holds the audio format and destination path set by init, for subclasses whose encode reads a
 * source PCM file and writes the destination. init must run first: before it, getDestFile returns
 * null and the format fields are 0.
 */
package com.quavovik.notepad.utils;

/**
 * 把 PCM 文件编码为另一种格式的编码器
 */
public abstract class AudioEncoder {

    protected int SAMPLE_RATE;
    protected int BitsPerSample;
    protected int CHANNEL_COUNT;
    protected String destinationFile;

    public void init(int SAMPLE_RATE, int BitsPerSample, int CHANNEL_COUNT, String destFileName) {
        this.SAMPLE_RATE = SAMPLE_RATE;
        this.BitsPerSample = BitsPerSample;
        this.CHANNEL_COUNT = CHANNEL_COUNT;
        this.destinationFile = destFileName;
    }

    public abstract void encode(String sourceFile);

    public String getDestFile() {
        return destinationFile;
    }
}
