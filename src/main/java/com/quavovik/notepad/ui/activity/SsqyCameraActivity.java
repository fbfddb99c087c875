/*
 * Has no layout of its own. On creation it picks a timestamped .jpg path in the notes folder and
 * asks the system camera to write the picture there. When the camera returns, it forwards the path
 * to CameraPhotoActivity on success and closes itself either way.
 */
package com.quavovik.notepad.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.quavovik.notepad.utils.FileUtils;
import com.quavovik.notepad.utils.TimeUtils;

import java.io.File;

/**
 * 用系统相机拍照，拍好后到 CameraPhotoActivity
 */
public class SsqyCameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = FileUtils.getJPGImageFileAbsolutePath(TimeUtils.getCurrentTime());
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The returned data is not read, because the picture is
        // already at filePath.
        if (resultCode == RESULT_OK) {
            startActivity(new Intent(this, CameraPhotoActivity.class).putExtra("filePath", filePath));
        }
        finish();
    }
}
