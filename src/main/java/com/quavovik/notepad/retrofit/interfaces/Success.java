package com.quavovik.notepad.retrofit.interfaces;

/**
 * 请求成功，model 是原始的响应正文（主线程）
 */
public interface Success {
    void Success(String model);
}
