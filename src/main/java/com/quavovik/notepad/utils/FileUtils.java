/*
 * Path helpers for the notes folder on external storage. The folder's path is fixed when the class
 * loads, and the path builders create the folder before returning a path inside it.
 */
package com.quavovik.notepad.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具类：笔记的文件都在外部存储的 notepad 目录下
 */
public class FileUtils {

    public static final String SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/notepad/";

    /**
     * 创建目录（已存在时不做任何事）
     */
    public static File createDirFile(String path) {
        File dir = new File(path);
        // The result of mkdirs is ignored, so the File is returned even if the folder could not be
        // made.
        dir.mkdirs();
        return dir;
    }

    /**
     * OCR 相机写入、OCR 读取的那一张图片
     */
    public static File getSaveFile(Context context) {
        // The name is fixed, so every call returns the same file and each new picture replaces the
        // old one.
        return new File(createDirFile(SAVE_FILE_PATH), "pic.jpg");
    }

    public static void delFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 去掉扩展名：/a/b.pcm 得 /a/b
     */
    public static String removeExtension(String path) {
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, so "/a.b/c" stays whole. With no dot,
        // lastIndexOf gives -1 and the path is returned unchanged.
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    public static String getPcmFileAbsolutePath(String name) {
        return createDirFile(SAVE_FILE_PATH).getAbsolutePath() + "/" + name + ".pcm";
    }

    public static String getJPGImageFileAbsolutePath(String name) {
        return createDirFile(SAVE_FILE_PATH).getAbsolutePath() + "/" + name + ".jpg";
    }
}
