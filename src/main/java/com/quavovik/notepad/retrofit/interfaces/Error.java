package com.quavovik.notepad.retrofit.interfaces;

/**
 * 请求失败，values 里是失败原因（主线程）
 */
public interface Error {
    void Error(Object... values);
}
