/*
 * Key strings for values kept in shared preferences; three mark first-time steps of the private
 * notepad, one holds its password.
 */
package com.quavovik.notepad.utils;

public class NotepadSPConstant {

    /**
     * 第一次操作隐私密码
     */
    public static final String KEY_FIRST_PRIVATE_PASSWORD = "key_first_private_password";
    /**
     * 第一次进入私密空间
     */
    public static final String KEY_FIRST_PRIVATE_NOTEPAD = "key_first_private_notepad";
    /**
     * 第一次填写密码提示问题和答案
     */
    public static final String KEY_FIRST_SETTING_PRIVATE_NOTEPAD = "key_first_setting_private_notepad";
    /**
     * 保存用户登陆密码的Key
     * */
    public static final String KEY_PRIVATE_PASSWORD = "key_private_password";


}
