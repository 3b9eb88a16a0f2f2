/*
 * Thin wrappers over android.util.Log at four levels; String.valueOf turns a null message into the
 * text "null" before Log sees it, while tag is passed on unchanged.
 */
package com.pelberix.wifi.util;

import android.util.Log;

/**
 * 日志输出，转给 android.util.Log；msg 可以为 null。
 */
public class Dbug {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
