/*
 * Shows one photo note full screen and lets the user tap the image to show or hide an action bar,
 * then send, rename or delete the note. The note arrives as a serializable BookInfo under the
 * "info" extra and is kept for the activity's lifetime. Every action reads the note's file path or
 * title from that object. Each bar button hides the bar before it acts. Rename changes the kept
 * BookInfo and saves it through BookManager, while delete removes it through BookManager and
 * closes the screen.
 */
package com.quavovik.notepad.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavovik.notepad.R;
import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.manager.BookManager;

import java.io.File;

/**
 * 单张图片展示界面
 */
public class ShowPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    //图片信息数据
    private BookInfo mBookInfo;
    /**
     * Bottom button bar. Its visibility is the only UI state toggled here, and both the image tap
     * and the Back key read it.
     */
    private LinearLayout layoutBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        // The caller must put a BookInfo under "info", because initView reads its file path
        // straight away to load the image.
        mBookInfo = (BookInfo) getIntent().getSerializableExtra("info");
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        layoutBottom = findViewById(R.id.layoutBottom);
        //------按钮栏初始化-----//
        TextView tvCancel = findViewById(R.id.btnCancelShow);
        tvCancel.setOnClickListener(this);
        // A background alpha of 230 out of 255 makes each button slightly see-through over the
        // photo; all four buttons use the same value.
        tvCancel.getBackground().setAlpha(230);

        TextView tvSend = findViewById(R.id.btnSend);
        tvSend.setOnClickListener(this);
        tvSend.getBackground().setAlpha(230);

        TextView tvRename = findViewById(R.id.btnRenamePhoto);
        tvRename.setOnClickListener(this);
        tvRename.getBackground().setAlpha(230);

        TextView tvDelete = findViewById(R.id.btnDelete);
        tvDelete.setOnClickListener(this);
        tvDelete.getBackground().setAlpha(230);

        ImageView showPhotoIv = findViewById(R.id.showPhotoIv);
        // The image itself is clickable, so tapping the photo reaches onClick and toggles the bar.
        showPhotoIv.setOnClickListener(this);
        Glide.with(this).asBitmap().load(mBookInfo.getFilePath()).into(showPhotoIv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.showPhotoIv:
                // A tap on the photo flips the bar between shown and gone.
                if (layoutBottom.getVisibility() == View.VISIBLE) {
                    layoutBottom.setVisibility(View.GONE);
                } else {
                    layoutBottom.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnRenamePhoto:
                layoutBottom.setVisibility(View.GONE);
                dialogEditText();
                break;
            //删除按钮，弹出删除提示框
            case R.id.btnDelete:
                layoutBottom.setVisibility(View.GONE);
                showDeleteDialog();
                break;
            case R.id.btnCancelShow:
                layoutBottom.setVisibility(View.GONE);
                break;
            case R.id.btnSend:
                layoutBottom.setVisibility(View.GONE);
                // Shares the image file through a system chooser with any app that handles
                // ACTION_SEND for an image type.
                Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri = Uri.fromFile(new File(mBookInfo.getFilePath()));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "发送"));
                break;
        }
    }

    //弹出编辑提示框
    private void dialogEditText() {
        // The dialog body comes from a custom layout whose own cancel and confirm buttons are
        // wired below, instead of the builder's button API.
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_name, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setView(view);
        builder.create();
        // The dialog returned by show() is kept final so that the anonymous button listeners can
        // dismiss it.
        final Dialog dialog = builder.show();
        final EditText etName = view.findViewById(R.id.etName);
        // Prefills the current title so the user edits it rather than typing it again.
        etName.setText(mBookInfo.getTitle());

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On empty or blank input the dialog stays open and shows a toast. Otherwise the
                // trimmed text becomes the title and is saved through BookManager.
                if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
                    dialog.dismiss();
                    mBookInfo.setTitle(etName.getText().toString().trim());
                    // Saves the changed title through BookManager; the screen itself shows only
                    // the image, so nothing on it needs refreshing.
                    BookManager.getInstance().updateBook(mBookInfo);
                } else {
                    Toast.makeText(ShowPhotoActivity.this, "输入的名称不能为空", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 展示删除弹窗
     */
    private void showDeleteDialog() {
        // Uses the framework AlertDialog, unlike the support-library builder in dialogEditText.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("确实要删除吗");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Once the note is deleted the screen closes, because there is nothing left to
                // show.
                BookManager.getInstance().deleteBook(mBookInfo);
                finish();
            }
        });
        // A null listener makes the negative button simply close the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the bar is showing, Back only hides it. Super is skipped, so the activity stays
        // open until the next Back press.
        if (KeyEvent.KEYCODE_BACK == keyCode && layoutBottom.getVisibility() == View.VISIBLE) {
            layoutBottom.setVisibility(View.GONE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
