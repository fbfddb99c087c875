/*
 * Keeps simple app settings in one private SharedPreferences file and offers static save and read
 * helpers for strings, ints and booleans, plus removal of one key and clearing of the whole file.
 * Every write goes through an Editor and commit(), which writes synchronously on the calling
 * thread. The search history is kept as a JSON array string under the key HISTORY_SEARCH_TAG and
 * is built on readString and saveString. Strings are trimmed both when saved and when read back.
 */
package com.quavovik.notepad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class SPHelper {
    /**
     * Every method opens the preferences by this one name, so all keys share a single store and
     * clearAll wipes all of them together.
     */
    private static String SP_NAME = "SSQY_NOTEPAD";

    /**
     * 是否存在此key的缓存
     */
    public static boolean hasString(Context context, String key) {
        // Any exception while opening the file is caught and reported as absent. contains is true
        // for a key of any stored type, not only a string.
        try {
            SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            return preferences != null &&
                    preferences.contains(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存搜索标签历史记录
     */
    public static void saveHistorySearchTag(Context context, String value) {
        try {
            // Newest entry comes first: with stored ["a","b"] and value "b", the list becomes
            // ["a"] after removal and then ["b","a"].
            List<String> tags = new ArrayList<>();
            //读取原历史记录
            String history = readString(context, "HISTORY_SEARCH_TAG");
            // An empty or missing history starts a new one-item list.
            if(TextUtils.isEmpty(history)) {
                tags.add(value);
                saveString(context, "HISTORY_SEARCH_TAG", JSON.toJSONString(tags));
            } else {
                // A history that cannot be parsed throws here, and the catch below leaves the
                // stored value unchanged.
                tags = JSON.parseArray(history, String.class);
                //去重
                if(tags.contains(value)) {
                    tags.remove(value);
                }
                //将搜索词插到第一项
                tags.add(0, value);
                //保留20条记录
                if(tags.size() > 20) {
                    // A 21-item list keeps indexes 0 to 19, so the oldest entry at the end is
                    // dropped.
                    tags = tags.subList(0, 20);
                }
                //保存一下
                saveString(context, "HISTORY_SEARCH_TAG", JSON.toJSONString(tags));
            }
        } catch (Exception e) {
            // All failures are swallowed here, so callers get no sign that nothing was saved.
            e.printStackTrace();
        }
    }


    //====String=============
    public static void saveString(Context context, String key, String value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor mEditor = preferences.edit();
                // A null value makes trim throw, which the catch below logs, so nothing is
                // written.
                mEditor.putString(key, value.trim());
                mEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key gives "", so callers can test the result with TextUtils.isEmpty. Unlike
     * hasString, exceptions here reach the caller.
     */
    public static String readString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getString(key, "").trim();
        }
        return "";
    }

    //===========Int======================
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor mEditor = preferences.edit();
            mEditor.putInt(key, value);
            mEditor.commit();
        }
    }

    public static int readInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // getInt returns defaultValue only when the key is absent. A key stored under another
            // type makes SharedPreferences throw instead.
            return preferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }


    //==============boolean==============
    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor mEditor = preferences.edit();
            mEditor.putBoolean(key, value);
            mEditor.commit();
        }
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    //移除key
    public static void removeKey(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor mEditor = preferences.edit();
            mEditor.remove(key);
            mEditor.commit();
        }
    }

    //清除全部值
    public static void clearAll(Context context) {
        // Removes every key in the file, the search history included.
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor mEditor = preferences.edit();
            mEditor.clear();
            mEditor.commit();
        }
    }
}
