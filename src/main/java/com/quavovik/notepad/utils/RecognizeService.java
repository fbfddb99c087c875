/*
 * Sends an image file to the OCR SDK's general text recognition and hands back its text. Each
 * recognised word entry becomes one line, and the lines are joined with newlines. Both the text
 * and any error message are posted through a main-thread Handler before they reach the
 * ServiceListener.
 */
package com.quavovik.notepad.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片文字识别（通用文字识别）
 */
public class RecognizeService {

    /**
     * 在主线程回调
     */
    public interface ServiceListener {
        void onResult(String result);

        void onOcrError(String error);
    }

    public static void recGeneralBasic(Context ctx, String filePath, final ServiceListener listener) {
        // The Handler is made from the main Looper inside the call, so the listener runs on the
        // main thread whatever thread the SDK calls back on.
        final Handler main = new Handler(Looper.getMainLooper());
        GeneralBasicParams param = new GeneralBasicParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(ctx).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                List<String> lines = new ArrayList<>();
                for (WordSimple word : result.getWordList()) {
                    lines.add(word.getWords());
                }
                // Entries "a" and "b" give "a\nb". An image with no recognised words gives an
                // empty result, not an error.
                final String text = TextUtils.join("\n", lines);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(text);
                    }
                });
            }

            @Override
            public void onError(final OCRError error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOcrError(error.getMessage());
                    }
                });
            }
        });
    }
}
