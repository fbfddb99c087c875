/*
 * Static helpers that read and write one private SharedPreferences file named by SP_NAME, looking
 * it up from the given Context on every call. Each write takes an editor and calls commit, which
 * writes to disk before returning. Strings are trimmed both when saved and when read; only
 * hasString and saveString catch exceptions, the other methods let them reach the caller.
 */
package com.quavovik.notepad.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class NotepadSPHelper {
    private static final String SP_NAME = "notepad_sp_name";
    /**
     * 是否存在String
     */
    public static boolean hasString(Context context, String key) {
        // True for a value of any type under the key; false when an exception is caught.
        boolean result = false;
        try {
            SharedPreferences mPrefer = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            if (mPrefer != null) {
                result = mPrefer.contains(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null value makes trim() throw NullPointerException, which is caught, so nothing is stored.
     */
    public static void saveString(Context context, String key, String value) {
        try {
            SharedPreferences sharedPrefer = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            if (null != sharedPrefer) {
                SharedPreferences.Editor mEditor = sharedPrefer.edit();
                mEditor.putString(key, value.trim());
                mEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gives an empty string for a missing key; a non-string value under the key throws
     * ClassCastException to the caller.
     */
    public static String readString(Context context, String key) {
        String result = "";
        SharedPreferences sharedPrefer = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (null != sharedPrefer) {
            result = sharedPrefer.getString(key, "").trim();
        }
        return result;
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sharedPrefer = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (null != sharedPrefer) {
            SharedPreferences.Editor mEditor = sharedPrefer.edit();
            mEditor.putInt(key, value);
            mEditor.commit();
        }

    }

    /**
     * Returns defaultValue when the key is absent. A key stored with another type makes getInt
     * throw ClassCastException, which is not caught here.
     */
    public static int readInt(Context context, String key, int defaultValue) {
        int result = defaultValue;

        SharedPreferences sharedPrefer = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (null != sharedPrefer) {
            result = sharedPrefer.getInt(key, defaultValue);
        }
        return result;
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPrefer = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (null != sharedPrefer) {
            SharedPreferences.Editor mEditor = sharedPrefer.edit();
            mEditor.putBoolean(key, value);
            mEditor.commit();
        }
    }

    /**
     * A non-boolean value under the key throws ClassCastException, which is not caught.
     */
    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        boolean result = defaultValue;

        SharedPreferences sharedPrefer = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (null != sharedPrefer) {
            result = sharedPrefer.getBoolean(key, defaultValue);
        }
        return result;
    }
    
    /**
     * 删除相应key
     */
    public static void removeKey(Context context,String key){
        // Removing a key that is absent leaves the file unchanged.
        SharedPreferences preRemove = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if(null != preRemove){
            SharedPreferences.Editor mEditor = preRemove.edit();
            mEditor.remove(key);
            mEditor.commit();
        }
    }

    /**
     * Empties only this notepad file; preferences stored under other names are untouched.
     */
    public static void clearAll(Context context){
        SharedPreferences preRemove = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if(null != preRemove){
            SharedPreferences.Editor mEditor = preRemove.edit();
            mEditor.clear();
            mEditor.commit();
        }
    }
}
