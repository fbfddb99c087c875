/*
 * Shows a just-taken photo, whose path comes in the "filePath" extra, and lets the user discard or
 * keep it. Close returns to SsqyCameraActivity. Save stores the photo as a note through
 * BookManager and opens AllNoteActivity. Both paths finish this activity so Back does not return
 * to the preview.
 */
package com.quavovik.notepad.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavovik.notepad.R;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.ui.BaseUIActivity;

public class CameraPhotoActivity extends BaseUIActivity implements View.OnClickListener {

    private String filePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_photo);
        ImageView photoIv = findViewById(R.id.photoIv);

        initTitleView(this, R.drawable.navigationbar_close_bg, this, R.drawable.navigationbar_save_bg);
        setTitleText(R.string.camera_result);

        // Replaces the empty default; Glide then loads the file as a bitmap into photoIv.
        filePath = getIntent().getStringExtra("filePath");
        Glide.with(this).asBitmap().load(filePath).into(photoIv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeftLl:
                Intent intent = new Intent(this, SsqyCameraActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.titleRightLl:
                BookManager.getInstance().savePhotoBook(filePath);

                // intent was declared in the titleLeftLl case; all cases of a switch share one
                // scope, so it is only reassigned here.
                intent = new Intent(this, AllNoteActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
