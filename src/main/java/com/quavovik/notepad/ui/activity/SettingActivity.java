/*
 * One screen with a back button and a clear-notes entry. Tapping the entry opens a confirmation
 * dialog, and only its positive button calls BookManager.deleteAllBooks and shows a toast.
 */
package com.quavovik.notepad.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quavovik.notepad.R;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.ui.BaseUIActivity;

/**
 * 设置：清空所有记事
 */
public class SettingActivity extends BaseUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitleView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.navigationbar_backup_bg, null, 0);
        setTitleText(R.string.setting);
        findViewById(R.id.clearNotesTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the activity so it can show as a window. The negative
                // button has no listener and only closes the dialog.
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle("确实要清空所有记事吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This runs on the main thread as the dialog's click callback,
                                // after the user has confirmed.
                                BookManager.getInstance().deleteAllBooks();
                                Toast.makeText(getApplicationContext(), "已清空", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }
}
