/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed accessor
 * from the runtime type of the value or default. put writes through ApplyCompat, which uses apply
 * when the Editor class has it and commit otherwise.
 */
package com.dalnolin.jiuxue.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * sharedpreference封装类
 *
 */
public final class PrefUtils {

    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(
                "sp_name", Context.MODE_PRIVATE);//sharedpreference名称
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        ApplyCompat.apply(editor);
    }

    public static <T> T get(Context context, String key, T defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(
                "sp_name", Context.MODE_PRIVATE);
        // The default's type decides which getter runs. Reading an int key with a Long default
        // throws ClassCastException, and a null or unsupported default returns null.
        if (defaultValue instanceof String) {
            return (T) sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return (T) (Integer) sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return (T) (Boolean) sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return (T) (Float) sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return (T) (Long) sp.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    /**
     * 兼容不同版本 提交改变的方法
     */
    static final class ApplyCompat {

        /**
         * Looked up once when the class loads; null means the method is absent.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                // If the reflective call fails, control falls through to commit, so the edit is
                // still written, synchronously.
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }
}
