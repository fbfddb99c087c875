/*
 * Stand-in for Baidu's OCR camera (a device screen, served by no registry): copies the picture named
 * by the system property ocr.camera.image to the output path and returns RESULT_OK, or
 * RESULT_CANCELED when there is none.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CameraActivity extends Activity {

    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_GENERAL = "general";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String image = System.getProperty("ocr.camera.image");
        try {
            Files.copy(new File(image).toPath(), new File(getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH)).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            setResult(RESULT_OK);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
