/*
 * Displays one image file whose path arrives in the intent, and offers back and share actions.
 * onCreate reads the path, and initView loads it with Glide, using a fallback drawable on failure.
 * It also sizes the ImageView to the decoded bitmap's pixel dimensions. Back returns the launching
 * intent with a result flag, while share sends the file through a system chooser.
 */
package com.quavovik.notepad.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.quavovik.notepad.R;

import java.io.File;

public class PreviewPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra keys: the incoming image path, and the result flag added to the returned intent.
     */
    public static final String EXTRA_FILE_PATH = "filePath";
    public static final String RESULT_FINISH = "result";
    /**
     * 图片路径
     */
    private String imagePath;

    /**
     * Values stored under RESULT_FINISH; only CANCEL is set in this class.
     */
    public final static int CANCEL = 0;
    public final static int SAVE_TO_ALBUM = 1;
    public final static int SHARE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        imagePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        initView();
    }

    private void initView() {
        LinearLayout backLl = findViewById(R.id.backLl);
        backLl.setOnClickListener(this);
        LinearLayout shareLl = findViewById(R.id.shareLl);
        shareLl.setOnClickListener(this);

        ImageView showPhotoIv = findViewById(R.id.showPhotoIv);
        Glide.with(this).load(imagePath)
                .error(Glide.with(this).load(R.drawable.failed_preview_pic))
                .apply(RequestOptions.centerCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(showPhotoIv);

        // Decodes the file separately only to learn its size. A 1080 by 1920 image gives a 1080 by
        // 1920 pixel ImageView, and if decoding fails the layout params are left as they are.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        //设置图片显示大小
        if (bitmap != null) {
            showPhotoIv.setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLl:
                // Reuses the incoming intent as the result, so the caller gets its own extras back
                // plus RESULT_FINISH set to CANCEL.
                Intent resultIntent = getIntent();
                resultIntent.putExtra(RESULT_FINISH, CANCEL);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.shareLl:
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                Uri imageUri = Uri.fromFile(new File(imagePath));
                share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);//添加分享内容
                share_intent.setType("image/*");//设置分享内容的类型
                share_intent = Intent.createChooser(share_intent, "发送");
                startActivity(share_intent);//开始分享
                break;
            default:
                break;
        }
    }


}
