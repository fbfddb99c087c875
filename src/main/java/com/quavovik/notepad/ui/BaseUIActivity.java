/*
 * Sets up the shared title bar for subclasses: initTitleView gives the left button its icon and
 * click handler and shows or hides the right one, and setTitleText fills the title. Both use
 * findViewById, so call them only after setContentView has set a layout with the title bar ids.
 */
package com.quavovik.notepad.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovik.notepad.R;

/**
 * 带标题栏（layout_title_bar：左按钮、标题、右按钮）的界面
 */
public class BaseUIActivity extends AppCompatActivity {

    /**
     * 右侧监听器为 null 或图标为 0 时隐藏右按钮
     */
    public void initTitleView(View.OnClickListener leftListener, int leftIcon, View.OnClickListener rightListener, int rightIcon) {
        View left = findViewById(R.id.titleLeftLl);
        ((ImageView) findViewById(R.id.titleLeftIv)).setImageResource(leftIcon);
        left.setOnClickListener(leftListener);
        View right = findViewById(R.id.titleRightLl);
        if (rightListener == null || rightIcon == 0) {
            right.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches, so a later call can show a right button that an
            // earlier call hid.
            right.setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.titleRightIv)).setImageResource(rightIcon);
            right.setOnClickListener(rightListener);
        }
    }

    public void setTitleText(int resId) {
        ((TextView) findViewById(R.id.titleTv)).setText(resId);
    }
}
