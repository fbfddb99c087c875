/*
 * Lists every note and opens the tapped one in a screen chosen by its type. The list is fetched
 * again in each onResume, so changes made on the screens it opens show up on return. The same list
 * backs both the adapter and onItemClick, so positions match.
 */
package com.quavovik.notepad.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavovik.notepad.R;
import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.ui.BaseUIActivity;
import com.quavovik.notepad.ui.adapter.AllNoteAdapter;

import java.util.List;

/**
 * 全部记事，点击按类型打开
 */
public class AllNoteActivity extends BaseUIActivity implements AdapterView.OnItemClickListener {

    private ListView noteLv;
    private List<BookInfo> notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_note);
        initTitleView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.navigationbar_backup_bg, null, 0);
        setTitleText(R.string.all_book);
        noteLv = findViewById(R.id.noteLv);
        noteLv.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is built on the freshly fetched list, so notes and the adapter never point
        // at different lists.
        notes = BookManager.getInstance().findAllBooks();
        noteLv.setAdapter(new AllNoteAdapter(this, notes));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookInfo info = notes.get(position);
        Class<?> screen;
        // Photo and audio notes have their own screens; every other type goes to the editor.
        switch (info.getBookType()) {
            case PHOTO:
                screen = ShowPhotoActivity.class;
                break;
            case AUDIO:
                screen = AudioPlayerActivity.class;
                break;
            default:
                screen = EditNoteActivity.class;
                break;
        }
        startActivity(new Intent(this, screen).putExtra("info", info));
    }
}
