/*
 * Every accessor goes through getSharedPreferences, which opens the same private file from the
 * application context so no caller's activity is held. Each setter opens its own editor and
 * commits a single change.
 */
package com.pelberix.wifi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的配置文件（SharedPreferences），写入都用 commit()。
 */
public class PreferencesHelper {

    static final String PREFS_NAME = "pelberix_wifi";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
        // commit writes on the calling thread and blocks until done; its boolean result is
        // dropped, so a failed write goes unreported.
        getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void putIntValue(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static void putLongValue(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static void remove(Context context, String key) {
        // A null key is ignored rather than passed to the editor.
        if (key == null) {
            return;
        }
        getSharedPreferences(context).edit().remove(key).commit();
    }
}
