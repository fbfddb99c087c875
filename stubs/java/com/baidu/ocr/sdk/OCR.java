/*
 * Stand-in for Baidu's OCR SDK (served by no registry). The cloud services can't be had:
 * initAccessToken answers, on the main thread, with a token made here; recognizeGeneralBasic really
 * reads the image with Debian's tesseract (eng and chi_sim) on a worker thread and answers its lines.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OCR {

    private static OCR instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new AccessToken(UUID.randomUUID().toString()));
            }
        });
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process tesseract = new ProcessBuilder("tesseract", params.getImageFile().getPath(), "stdout",
                            "-l", "eng+chi_sim").redirectError(new java.io.File("/dev/null")).start();
                    List<WordSimple> lines = new ArrayList<>();
                    BufferedReader out = new BufferedReader(new InputStreamReader(tesseract.getInputStream(), "UTF-8"));
                    for (String line; (line = out.readLine()) != null; ) {
                        if (!line.trim().isEmpty()) {
                            lines.add(new WordSimple(line.trim()));
                        }
                    }
                    if (tesseract.waitFor() != 0) {
                        throw new OCRError("image can't be read: " + params.getImageFile());
                    }
                    listener.onResult(new GeneralResult(lines));
                } catch (OCRError e) {
                    listener.onError(e);
                } catch (Exception e) {
                    listener.onError(new OCRError(String.valueOf(e.getMessage())));
                }
            }
        }).start();
    }
}
