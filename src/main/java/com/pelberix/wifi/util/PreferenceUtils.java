/*
 * Long-only shortcuts over PreferencesHelper: the write commits synchronously, and the read
 * returns defValue when the key is absent.
 */
package com.pelberix.wifi.util;

import android.content.Context;

/**
 * 读写 long 值，与 PreferencesHelper 用同一个配置文件。
 */
public class PreferenceUtils {

    public static void putLong(Context context, String key, long value) {
        PreferencesHelper.putLongValue(context, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return PreferencesHelper.getSharedPreferences(context).getLong(key, defValue);
    }
}
