/*
 * Records 16 kHz mono 16-bit PCM from an AudioRecord into a file and, once stopped, can turn it
 * into a .wav through an AudioEncoder. startRecord opens the recorder, moves status from READY to
 * START and starts a worker thread running recordToFile; stop or cancel halt the recorder and move
 * status to STOPPING or CANCEL, which ends the worker's read loop. The worker then closes the
 * file, encodes it, calls onStop only after stop, releases the recorder and sets status back to
 * READY. While status is START, a Handler timer reports elapsed time and the worker's latest
 * volume every 100 ms.
 */
package com.quavovik.notepad.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    //音频采样率
    public static final int audioSampleRate = 16000;
    //音频通道 单声道
    public static final int audioChannel = AudioFormat.CHANNEL_IN_MONO;
    //音频量化位数
    public static final int audioEncode = AudioFormat.ENCODING_PCM_16BIT;
    //音频输入-麦克风
    private int audioInput = MediaRecorder.AudioSource.MIC;
    //缓冲区大小
    private int bufferSizeInBytes = 0;
    //录音对象
    private AudioRecord audioRecord;
    //录音状态
    private volatile Status status = Status.STATUS_NO_READY;
    //录音开始时间
    private long startTime;
    /**
     * Written by the worker thread from each buffer and read by the progress timer; 0 until the
     * first buffer arrives.
     */
    private int lastVolumn = 0;

    /**
     * Generated once per instance in startRecord and then kept, so later recordings reuse the same
     * path.
     */
    protected String pcmFileName;
    /**
     * Static, so the suffix differs for every name generated in this process, across all
     * instances.
     */
    private static int FILE_COUNTER = 0;
    private CallBack callBack;
    private AudioEncoder encoder;

    public interface CallBack{
        void onStop(String fileName);
        void recordProgress(long time,int volume);
    }

    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //停止录音中
        STATUS_STOPPING,
        //取消
        STATUS_CANCEL
    }

    public AudioRecorder(CallBack callBack,AudioEncoder encoder){
        this.encoder = encoder;
        this.callBack = callBack;
        status = Status.STATUS_READY;
    }

    public void setAudioInput(int audioInput) {
        this.audioInput = audioInput;
    }

    /**
     * Created with the constructing thread's Looper, so the recorder must be built on a thread
     * that has one; timer callbacks after the first run on that thread.
     */
    private final Handler mHandler = new Handler();

    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * Reschedules itself every 100 ms for as long as status stays START, so the chain ends by
     * itself after stop or cancel; the first call, from startRecord, reports a time near 0.
     */
    private void updateMicStatus() {
        if (callBack != null && status == Status.STATUS_START) {
            callBack.recordProgress(System.currentTimeMillis() - startTime,lastVolumn);
            mHandler.postDelayed(mUpdateMicStatusTimer, 100);
        }
    }

    public void setEncoder(AudioEncoder encoder) {
        this.encoder = encoder;
    }

    public long getStartTime() {
        return startTime;
    }

    public void startRecord() {
        try {
            //获得缓冲区字节大小
            bufferSizeInBytes = AudioRecord.getMinBufferSize(audioSampleRate, audioChannel, audioEncode);

            if(status == Status.STATUS_NO_READY){
                Log.e("IvyTest","startRecord "+status);
            }
            if(status == Status.STATUS_START){
                Log.e("IvyTest","startRecord "+status);
            }
            // A recording still running or finishing keeps its recorder and thread.
            if(status != Status.STATUS_READY){
                Log.e("IvyTest","startRecord "+status);
                return;
            }
            //创建AudioRecord对象
            audioRecord = new AudioRecord(audioInput,
                    audioSampleRate,  
                    audioChannel, audioEncode,
                    bufferSizeInBytes);
            Log.d(TAG, "===startRecord===" + audioRecord.getState());
            startTime = System.currentTimeMillis();
            // A path kept from an earlier recording is reused as is, and recordToFile opens it in
            // append mode, so new audio goes after whatever the file still holds.
            if (pcmFileName == null) {
                //生成pcm文件路径
                pcmFileName = FileUtils.getPcmFileAbsolutePath(TimeUtils.getCurrentTime()+(FILE_COUNTER++));
                File file = new File(pcmFileName);
                if (file.exists()) {//删除已有文件
                    file.delete();
                }
            }
            //开始录音
            audioRecord.startRecording();
            status = Status.STATUS_START;
            // updateMicStatus posts only while status is START, so status has to be set first.
            updateMicStatus();
            //音频录制的回调
            new Thread(new Runnable() {
                public void run() {
                    recordToFile();
                }
            }).start();
        } catch (Exception e) {
            // For example no microphone or no permission: status stays READY.
            Log.e(TAG, "startRecord failed", e);
            releaseRecorder();
        }
    }


    /**
     * Unlike stop, leaves status at CANCEL, so the worker still finishes and encodes the file but
     * does not call onStop.
     */
    public void cancel() {
        //正在录音时才取消
        if (status == Status.STATUS_START) {
            stopRecorder();
            status = Status.STATUS_CANCEL;
        }
    }

    public void stop(){
        if(status == Status.STATUS_START) {
            stopRecorder();
            status = Status.STATUS_STOPPING;
        }else{
            Log.e("IvyTest","stop "+status);
        }
    }

    /**
     * Runs on the worker thread: reads buffers until status leaves START, appends each one to the
     * PCM file, then finishes the file and resets status to READY.
     */
    private void recordToFile() {
        // release() on another thread nulls the field, so the worker reads through its own reference.
        AudioRecord record = audioRecord;
        byte[] audiodata = new byte[bufferSizeInBytes];
        FileOutputStream fos = null;
        try {
            // If the file cannot be opened, fos stays null: the loop still reads but writes
            // nothing and leaves lastVolumn unchanged.
            fos = new FileOutputStream(pcmFileName, true);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        int readsize = 0;
        while (status == Status.STATUS_START&&record!=null) {
            readsize = record.read(audiodata, 0, bufferSizeInBytes);
            if (AudioRecord.ERROR_INVALID_OPERATION != readsize&&fos!=null) {
                try {
                    int sum = 0;
                    for (int i = 0; i < readsize; i++) {
                        sum += Math.abs(audiodata[i]);
                    }
                    if (readsize > 0) {
                        // Volume is the mean absolute byte value minus 32, floored at 0: 640 bytes
                        // summing to 25600 give 40, so lastVolumn is 8. Bytes, not 16-bit samples,
                        // are averaged, so the mean is at most 128.
                        sum = sum / readsize;
                        lastVolumn = sum > 32 ? sum - 32 : 0;
                        Log.i(TAG, "writeDataTOFile: volumn -- " + sum + " / lastvolumn -- " + lastVolumn);
                    }
                    if (readsize > 0 && readsize <= audiodata.length) {
                        fos.write(audiodata, 0, readsize);
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // makeDestFile runs on this same thread, so the .wav is complete before onStop receives
        // its path.
        makeDestFile(record);
        if(callBack != null && Status.STATUS_STOPPING == status) {
            // onStop is called on the worker thread, not on the Handler's thread.
            callBack.onStop(getVoiceFilePath());
        }
        releaseRecorder();
        status = Status.STATUS_READY;
    }

    /**
     * Thread.run() executes the body on the calling thread; no new thread is started.
     */
    private void makeDestFile(final AudioRecord record){
        //文件转换，在当前线程中同步执行
        if(encoder != null) {
            new Thread() {
                public void run() {
                    String destinationFile = FileUtils.removeExtension(pcmFileName);
                    if (!destinationFile.endsWith(".wav")) {
                        destinationFile += ".wav";
                    }
                    // The second argument is 16 bits × sample rate × channels: 16 × 16000 × 1 =
                    // 256000 for this mono input.
                    encoder.init(audioSampleRate, 16 * audioSampleRate * record.getChannelCount(), record.getChannelCount(), destinationFile);
                    encoder.encode(pcmFileName);
                    releaseRecorder();
                }
            }.run();
        }
    }

    /**
     * Can be called in any status; a running worker then sees status is no longer START, ends its
     * loop and, as status is not STOPPING, skips onStop.
     */
    public void release(){
        Log.d(TAG, "===release===");
        stopRecorder();
        releaseRecorder();
        status = Status.STATUS_READY;
        //删除pcm文件和wav文件
        clearFiles();
    }

    /**
     * Does nothing once the field is null, so the worker, makeDestFile and release can each call
     * it in turn.
     */
    private void releaseRecorder(){
        if(audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * stop() throws IllegalStateException on a recorder that never initialized; any exception is
     * printed and ignored.
     */
    private void stopRecorder(){
        //停止录音
        if(audioRecord!=null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Files not made yet, before the first startRecord or encoding, are skipped.
     */
    public void clearFiles(){
        //删除wav文件
        if(encoder!=null && encoder.getDestFile()!=null) {
            File file = new File(encoder.getDestFile());
            if (file.exists()) {
                file.delete();
            }
        }
        //删除pcm文件
        if(pcmFileName == null) {
            return;
        }
        File pcmfile = new File(pcmFileName);
        if(pcmfile.exists()) {
            pcmfile.delete();
        }
    }

    public Status getStatus() {
        return status;
    }

    /**
     * 获取录音文件路径
     */
    public String getVoiceFilePath() {
        // With an encoder this is the encoder's destination file; without one, the raw PCM path.
        return encoder==null?pcmFileName:encoder.getDestFile();
    }
}
