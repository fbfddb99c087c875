/*
 * Base for screens that turn a recorded PCM file into text. toggleRecognize starts a background
 * Recognition thread that posts the file to the recognition service. The outcome comes back on the
 * main thread through appendVoidMsg and onRecognizeDone, which subclasses implement. The
 * recognition field holds the one job in progress and is cleared only on the main thread, so a
 * second toggle before the done callback cancels instead of starting another job.
 */
package com.quavovik.notepad.ui.activity;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quavovik.notepad.retrofit.HttpUtil;
import com.quavovik.notepad.ui.BaseUIActivity;
import com.quavovik.notepad.utils.ThreadDispatchTouchEvent;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * 带语音识别的界面。识别服务的地址来自系统属性 notepad.asr.url：
 * POST 原始 PCM（16 kHz、16 位、单声道），应答正文是识别出的文字。
 */
public abstract class AiVoiceActivity extends BaseUIActivity {

    protected Map<String, String> params = new HashMap<>();

    private Recognition recognition;

    /**
     * 识别出的新文字（主线程）
     */
    protected abstract void appendVoidMsg(String msg);

    /**
     * 一个文件识别结束（主线程），出错或被取消也会调用
     */
    protected abstract void onRecognizeDone();

    /**
     * 识别一个 PCM 文件；正在识别时再次调用则取消
     */
    protected void toggleRecognize(String pcmPath) {
        // This stays non-null after a cancel until the posted result has run, so repeated taps in
        // that gap only cancel again.
        if (recognition != null) {
            recognition.cancel();
            return;
        }
        recognition = new Recognition(pcmPath);
        recognition.start();
    }

    private class Recognition extends Thread {

        private final String pcmPath;
        /**
         * Both fields are volatile because cancel runs on the main thread while run reads them on
         * the worker thread.
         */
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Recognition(String pcmPath) {
            this.pcmPath = pcmPath;
        }

        /**
         * Disconnecting makes a blocked write or read fail, which ends the request early. If
         * cancel comes before the connection is opened, only the flag is set: the request runs to
         * the end and its result is dropped.
         */
        void cancel() {
            cancelled = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            String text = null;
            String error = null;
            try {
                byte[] audio = Files.readAllBytes(new File(pcmPath).toPath());
                // If notepad.asr.url is unset, building the URL throws, and that failure is
                // handled like any other.
                connection = (HttpURLConnection) new URL(System.getProperty("notepad.asr.url")).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "audio/L16; rate=16000; channels=1");
                connection.getOutputStream().write(audio);
                text = HttpUtil.readBody(connection);
            } catch (Exception e) {
                error = "语音识别失败：" + e.getMessage();
            } finally {
                connection = null;
            }
            final String result = text;
            final String failure = error;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recognition = null;
                    // A cancelled job shows neither text nor error, but onRecognizeDone still runs
                    // so the subclass can reset its state.
                    if (!cancelled) {
                        if (failure != null) {
                            showToast(failure);
                        } else if (!result.isEmpty()) {
                            appendVoidMsg(result);
                        }
                    }
                    onRecognizeDone();
                }
            });
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 模拟一次点击：DOWN 与 UP 依次投递到 view
     */
    public void simulate_click(View view, float x, float y) {
        // Both events share the down time, and the UP is stamped 100 ms later. Posting them to the
        // view's queue runs them on the UI thread in that order.
        long downTime = SystemClock.uptimeMillis();
        view.post(new ThreadDispatchTouchEvent(view, MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0)));
        view.post(new ThreadDispatchTouchEvent(view, MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, x, y, 0)));
    }

    public void hintSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
