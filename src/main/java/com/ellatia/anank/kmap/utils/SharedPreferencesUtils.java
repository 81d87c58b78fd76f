/*
 * Stores and reads SharedPreferences values by their runtime type. Integer, Boolean, Float and
 * Long map to their typed calls; anything else, Double included, is stored and read as a String.
 */
package com.ellatia.anank.kmap.utils;

import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具：按值的类型选择对应的存取方法。
 */
public class SharedPreferencesUtils {

    /**
     * 保存一个值并立即 apply。
     */
    public static void put(SharedPreferences.Editor editor, String key, Object object) {
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Fallback for every other type; a null object is stored as the text "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, so the call returns before the save finishes.
        editor.apply();
    }

    /**
     * 读取一个值，类型由默认值决定；没有该键时返回默认值。
     */
    public static Object get(SharedPreferences sp, String key, Object defaultObject) {
        // The default's type decides which getter runs; if the key holds another type, the typed
        // getter throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default falls through to here and returns null when the key is absent.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
