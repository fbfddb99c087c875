/*
 * Share menu dialog pinned to the bottom edge at full width. Its five buttons share one click
 * handler, which closes the dialog and passes the chosen view id to the caller's OnItemClick,
 * except for cancel.
 */
package com.quavovik.notepad.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.quavovik.notepad.R;

/**
 * 底部弹出的分享菜单
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    public interface OnItemClick {
        void onItemClick(int viewId);
    }

    private final OnItemClick onItemClick;

    public BottomDialog(Context context, OnItemClick onItemClick) {
        super(context);
        this.onItemClick = onItemClick;
        setContentView(R.layout.dialog_bottom);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int id : new int[]{R.id.btnSendByText, R.id.btnSendByPicture, R.id.btnCopyText, R.id.btnSendMail, R.id.btnCancel}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the callback runs. Closing it with back or by touching
        // outside never reaches the callback.
        dismiss();
        if (v.getId() != R.id.btnCancel) {
            onItemClick.onItemClick(v.getId());
        }
    }
}
