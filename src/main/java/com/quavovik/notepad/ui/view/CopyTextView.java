/*
 * Only the two-argument constructor exists, so this view comes from layout XML. A long press puts
 * its current text on the clipboard as plain text labelled "text" and shows a toast.
 */
package com.quavovik.notepad.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 长按复制文字的 TextView
 */
public class CopyTextView extends TextView {

    public CopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", getText()));
                Toast.makeText(getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no other long-press handling follows.
                return true;
            }
        });
    }
}
