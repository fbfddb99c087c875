/*
 * Turns a raw PCM file into a WAV file. It writes a 44-byte header built from the sample rate, bit
 * depth and channel count, then copies the source bytes after it unchanged. encode reads
 * SAMPLE_RATE, BitsPerSample, CHANNEL_COUNT and destinationFile, which are inherited fields this
 * class does not set. Errors are logged and stop encode without throwing.
 */
package com.quavovik.notepad.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WavEncoder extends AudioEncoder {

    @Override
    public void init(int SAMPLE_RATE, int BitsPerSample, int CHANNEL_COUNT, String destFileName) {
        super.init(SAMPLE_RATE, BitsPerSample, CHANNEL_COUNT, destFileName);
    }

    @Override
    public void encode(String sourceFile){
        File file = new File(sourceFile);
        // A source file that does not exist makes encode return without output or log.
        if (file.exists()) {
            int TOTAL_SIZE = (int) file.length();
            WaveHeader header = new WaveHeader();
            // 长度字段 = 内容的大小（TOTAL_SIZE) +
            // 头部字段的大小(不包括前面4字节的标识符RIFF以及fileLength本身的4字节)
            header.fileLength = TOTAL_SIZE + (44 - 8);
            // 16 is the size of the fmt chunk body for plain PCM, and format tag 1 marks PCM.
            header.FmtHdrLeth = 16;
            header.BitsPerSample = (short)BitsPerSample;
            header.Channels = (short)CHANNEL_COUNT;
            header.FormatTag = 0x0001;
            header.SamplesPerSec = SAMPLE_RATE;
            // BlockAlign is the bytes per sample frame across all channels. For example, 16-bit
            // stereo gives 2*16/8 = 4, and at 44100 Hz AvgBytesPerSec = 4*44100 = 176400.
            header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
            header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
            // The data chunk length equals the raw PCM byte count, because the samples are copied
            // without change.
            header.DataHdrLeth = TOTAL_SIZE;

            byte[] h;
            try {
                h = header.getHeader();
            } catch (IOException e1) {
                Log.e("WavEncoder", e1.getMessage());
                return;
            }
            if (h.length != 44){ // WAV标准，头部应该是44字节,如果不是44个字节则不进行转换文件
                return;
            }
            File destFile = new File(destinationFile);
            // Any old output is deleted first, so the new file holds only this header and data.
            if (destFile.exists()){
                destFile.delete();
            }

            // 复制并组合成新文件
            try {
                byte[] buffer = new byte[1024 * 4];
                OutputStream ouStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
                ouStream.write(h, 0, h.length);
                InputStream inStream = new BufferedInputStream(new FileInputStream(file));
                // Copies in 4 KB blocks until read returns -1 at end of file, writing only the
                // size bytes read each time.
                int size = inStream.read(buffer);
                while (size != -1) {
                    ouStream.write(buffer, 0, size);
                    size = inStream.read(buffer);
                }
                inStream.close();
                ouStream.close();
            } catch (FileNotFoundException e) {
                Log.e("WavEncoder", e.getMessage());
                return;
            } catch (IOException e) {
                Log.e("WavEncoder", e.getMessage());
                return;
            }
            // Reached only after both streams have closed without an exception.
            Log.i("WavEncoder", "makePCMFileToWAVFile  success!" + new SimpleDateFormat("yyyy-MM-dd hh:mm")
                    .format(new Date()));
        }
    }
}
