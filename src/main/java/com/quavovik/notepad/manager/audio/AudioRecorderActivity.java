package com.quavovik.notepad.manager.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.quavovik.notepad.R;
import com.quavovik.notepad.utils.AudioRecorder;

import java.io.File;

/**
 * 录音界面：录制 16 kHz 单声道 PCM，音量画在 cleveroad 的波形上。完成返回 RESULT_OK（"filePath"、"audioTime"），
 * 返回键返回 RESULT_CANCELED（"filePath"）。
 */
public class AudioRecorderActivity extends Activity implements View.OnClickListener {

    static final String EXTRA_COLOR = "color";
    static final String EXTRA_AUTO_START = "autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";
    /**
     * 16 kHz, 16-bit, mono
     */
    private static final int BYTES_PER_SECOND = 32000;

    private AudioRecorder recorder;
    private final VisualizerHandler visualizerHandler = new VisualizerHandler();
    private GLAudioVisualizationView visualizerView;
    private TextView recordTv;
    private TextView timerTv;
    private String filePath;
    private boolean finishWhenStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        Intent intent = getIntent();
        findViewById(R.id.recorderLayout).setBackgroundColor(intent.getIntExtra(EXTRA_COLOR, 0));
        if (intent.getBooleanExtra(EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        visualizerView = findViewById(R.id.visualizerView);
        visualizerView.linkTo(visualizerHandler);
        recordTv = findViewById(R.id.recordTv);
        timerTv = findViewById(R.id.timerTv);
        recordTv.setOnClickListener(this);
        findViewById(R.id.doneTv).setOnClickListener(this);
        recorder = new AudioRecorder(new AudioRecorder.CallBack() {
            @Override
            public void recordProgress(long time, int volume) {
                // volume: 0 for silence to about 32 at full scale; the handler shows 0–100 only above 50
                visualizerHandler.onDataReceived(50 + volume * 50f / 32);
                timerTv.setText(AudioUtil.formatSeconds((int) (time / 1000)));
            }

            @Override
            public void onStop(final String fileName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        visualizerHandler.stop();
                        filePath = fileName;
                        recordTv.setText(R.string.recorder_record);
                        if (finishWhenStopped) {
                            done();
                        }
                    }
                });
            }
        }, null);
        recorder.setAudioInput(AudioSource.MIC.getSource());
        if (intent.getBooleanExtra(EXTRA_AUTO_START, false)) {
            record();
        }
    }

    private void record() {
        recorder.startRecord();
        recordTv.setText(R.string.recorder_stop);
    }

    private void done() {
        Intent data = new Intent();
        data.putExtra("filePath", filePath);
        data.putExtra("audioTime", AudioUtil.formatSeconds(filePath == null ? 0 : (int) (new File(filePath).length() / BYTES_PER_SECOND)));
        setResult(filePath == null ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        boolean recording = recorder.getStatus() == AudioRecorder.Status.STATUS_START;
        if (v.getId() == R.id.recordTv) {
            if (recording) {
                recorder.stop();
            } else {
                record();
            }
        } else if (recording) {
            finishWhenStopped = true;
            recorder.stop();
        } else {
            done();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        visualizerView.onResume();
    }

    @Override
    protected void onPause() {
        visualizerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        visualizerView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        recorder.cancel();
        Intent data = new Intent();
        data.putExtra("filePath", recorder.getVoiceFilePath());
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
