/*
 * Serialises WAV header fields, which the caller sets, in RIFF order. Tags are written as ASCII
 * bytes, and numbers go through writeShort and writeInt.
 */
package com.quavovik.notepad.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * WAV 文件头：44 字节，小端序
 */
public class WaveHeader {

    public int fileLength;
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public int DataHdrLeth;

    /**
     * Nothing is computed here. By the WAV format, a 16 kHz 16-bit mono file needs BlockAlign 2
     * and AvgBytesPerSec 32000, and the caller must set both.
     */
    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes("US-ASCII"));
        writeInt(out, fileLength);
        out.write("WAVEfmt ".getBytes("US-ASCII"));
        writeInt(out, FmtHdrLeth);
        writeShort(out, FormatTag);
        writeShort(out, Channels);
        writeInt(out, SamplesPerSec);
        writeInt(out, AvgBytesPerSec);
        writeShort(out, BlockAlign);
        writeShort(out, BitsPerSample);
        out.write("data".getBytes("US-ASCII"));
        writeInt(out, DataHdrLeth);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * The low half is written first, then the high half, so 0x12345678 comes out as 78 56 34 12.
     */
    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }
}
