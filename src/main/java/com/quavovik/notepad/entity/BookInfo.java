package com.quavovik.notepad.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 一条笔记：文本、照片或录音
 */
@Table(name = "BookInfo")
public class BookInfo implements Serializable {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "createTime")
    private String createTime;

    @Column(name = "bookType")
    private BookType bookType;

    @Column(name = "title")
    private String title;

    @Column(name = "message")
    private String message;

    @Column(name = "filePath")
    private String filePath;

    @Column(name = "audioTime")
    private String audioTime;

    public BookInfo() {
    }

    public BookInfo(BookType bookType) {
        this.bookType = bookType;
    }

    public BookType getBookType() {
        return bookType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }
}
